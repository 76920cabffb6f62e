// Stand-in for Minecraft's ServerPlayerGameMode: a player breaking a block.
package net.minecraft.server.level;

import com.farcr.treephysics.event.CommonEvents;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class ServerPlayerGameMode {
    private final ServerPlayer player;

    ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /**
     * Refused for air and for a block whose hardness is below 0; otherwise the block-break event's
     * listener (Tree Physics' felling) runs, then the block's own breaking.
     */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.serverLevel();
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || state.getDestroySpeed(level, pos) < 0) return false;
        CommonEvents.playerBreakBlock(level, player, pos);
        return state.getBlock().onDestroyedByPlayer(state, level, pos, player);
    }
}
