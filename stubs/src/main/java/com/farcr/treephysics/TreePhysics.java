// Stand-in for Tree Physics' mod class: registers its config.
package com.farcr.treephysics;

import com.farcr.treephysics.index.TreePhysicsConfig;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;

@Mod("treephysics")
public final class TreePhysics {
    public TreePhysics(IEventBus modBus, ModContainer container) {
        container.registerConfig(ModConfig.Type.SERVER, TreePhysicsConfig.SPEC);
    }
}
