package dev.sylatro;

import com.mojang.logging.LogUtils;

import dev.sylatro.fell.DTPRuntime;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;

import org.slf4j.Logger;

/**
 * Entry point for the bridge between Dynamic Trees and Sable/Tree Physics.
 */
@Mod(SylaTro.MOD_ID)
public final class SylaTro {
    public static final String MOD_ID = "sylatro";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Registers the config and client wiring, and only hooks into felling when Dynamic Trees,
     * Sable and Tree Physics are all loaded.
     */
    public SylaTro(IEventBus modBus, ModContainer container) {
        // A SERVER config is held per world and sent to clients when they join. It must be
        // registered before DTPClient.register so the config screen can find it.
        container.registerConfig(ModConfig.Type.SERVER, DTPConfig.SPEC);

        // Keeps the client-only classes, such as client tick events and the config screen, off a
        // dedicated server.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            DTPClient.register(modBus, container);
        }

        final ModList mods = ModList.get();
        // A missing mod list counts as not loaded. The required mods match those that
        // SylaTroMixinPlugin checks.
        final boolean active = mods != null && mods.isLoaded(ModIds.DYNAMIC_TREES)
                && mods.isLoaded(ModIds.SABLE) && mods.isLoaded(ModIds.TREE_PHYSICS);

        LOGGER.info("[Dynamic Tree Physics] loaded — Dynamic Trees felling {}.",
                active ? "ACTIVE (trees become Sable sub-levels)" : "dormant (needs Dynamic Trees, Sable and Tree Physics)");

        if (active) {
            DTPRuntime.register();
        }
    }
}
