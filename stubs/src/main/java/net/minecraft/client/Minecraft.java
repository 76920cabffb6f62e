// Stand-in for Minecraft's client: the level in view, the level renderer, client ticks and logging out.
package net.minecraft.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public ClientLevel level;
    public final LevelRenderer levelRenderer = new LevelRenderer();

    public static Minecraft getInstance() { return INSTANCE; }

    /** Single player: views the integrated server's level; every block in it is drawn on the next tick. */
    public void joinWorld(ServerLevel server) {
        level = new ClientLevel(server);
        levelRenderer.clear();
        level.addBlockListener(levelRenderer::blockChanged);
        level.blockPositions().forEach(levelRenderer::blockChanged);
    }

    /** One client tick: the end-of-tick event, then the blocks marked dirty are rebuilt. */
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        if (level != null) levelRenderer.rebuildDirty(level);
    }

    public void logout() {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        level = null;
        levelRenderer.clear();
    }
}
