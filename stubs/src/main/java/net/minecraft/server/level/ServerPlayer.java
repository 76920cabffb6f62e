// Stand-in for Minecraft's ServerPlayer: a player on the server, breaking blocks through its game mode.
package net.minecraft.server.level;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends Player {
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);

    public ServerPlayer(ServerLevel level, Vec3 position) {
        super(level, position);
    }

    public ServerLevel serverLevel() { return (ServerLevel) level; }
}
