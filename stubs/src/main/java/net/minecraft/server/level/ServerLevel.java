// Stand-in for Minecraft's ServerLevel: the in-memory server world.
package net.minecraft.server.level;

import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    public ServerLevel(long seed) {
        super(false, seed);
    }
}
