// Stand-in for Minecraft's server: one in-memory level, ticked, saved and stopped by the host.
package net.minecraft.server;

import dev.ryanhcode.sable.sublevel.storage.holding.SubLevelHoldingChunkMap;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import java.nio.file.Path;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final ServerLevel overworld;

    private MinecraftServer(long seed) {
        this.overworld = new ServerLevel(seed);
    }

    /** Starts a world kept in worldDir: its SERVER configs load first. */
    public static MinecraftServer start(Path worldDir, long seed) {
        ModLoader.loadConfigs(ModConfig.Type.SERVER, worldDir);
        return new MinecraftServer(seed);
    }

    public ServerLevel overworld() { return overworld; }

    /** One tick: the level's physics step (Sable's part of the level tick), then the end-of-tick event. */
    public void tickServer() {
        SubLevelPhysicsSystem.get(overworld).step();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post());
    }

    public void saveAll() {
        SubLevelHoldingChunkMap.get(overworld).saveAll();
    }

    /** Saves, says the server stopped, and unloads the world's configs. */
    public void stop() {
        saveAll();
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent());
        ModLoader.unloadConfigs(ModConfig.Type.SERVER);
    }
}
