// Stand-in for Minecraft's ClientLevel: in single player, a client view of the integrated server's blocks.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ServerLevel server) {
        super(server);
    }
}
