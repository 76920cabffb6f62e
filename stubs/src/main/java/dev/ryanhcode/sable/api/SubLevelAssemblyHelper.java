// Stand-in for Sable's SubLevelAssemblyHelper: moves blocks out of the level into a new sub-level's plot.
package dev.ryanhcode.sable.api;

import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.SubLevelPlot;
import dev.ryanhcode.sable.sublevel.storage.holding.SubLevelHoldingChunkMap;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public final class SubLevelAssemblyHelper {

    /**
     * Copies the non-air blocks into a new plot, keeping their places relative to the anchor, then clears
     * them where they were. The plot's bounds come from the blocks moved, so the bounds hint is not needed.
     *
     * @return the new sub-level, or null when there was nothing to move
     */
    @Nullable
    public static ServerSubLevel assembleBlocks(ServerLevel level, BlockPos anchor, Iterable<BlockPos> blocks,
                                                BoundingBox3ic bounds) {
        Map<BlockPos, BlockState> moving = new LinkedHashMap<>();
        for (BlockPos pos : blocks) {
            BlockState state = level.getBlockState(pos);
            if (!state.isAir()) moving.put(pos.immutable(), state);
        }
        if (moving.isEmpty()) return null;

        SubLevelHoldingChunkMap holding = SubLevelHoldingChunkMap.get(level);
        SubLevelPlot plot = holding.newPlot(anchor);
        moving.forEach((pos, state) -> {
            level.setBlock(plot.toPlot(pos), state, 3);
            plot.include(plot.toPlot(pos));
        });
        moving.keySet().forEach(pos -> level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3));

        ServerSubLevel sub = new ServerSubLevel(level, plot);
        holding.add(sub);
        return sub;
    }

    private SubLevelAssemblyHelper() {}
}
