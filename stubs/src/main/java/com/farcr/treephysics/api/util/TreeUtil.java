// Stand-in for Tree Physics' TreeUtil: walks a sub-level's plot.
package com.farcr.treephysics.api.util;

import com.dtteam.dynamictrees.block.branch.BranchBlock;

import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class TreeUtil {
    /** Every position in the sub-level's plot bounds; none for a plot never built in. */
    public static Iterable<BlockPos> plotIterator(SubLevel subLevel) {
        BoundingBox3ic box = subLevel.getPlot().getBoundingBox();
        if (box.equals(BoundingBox3i.EMPTY)) return List.of();
        return BlockPos.betweenClosed(new BlockPos(box.minX(), box.minY(), box.minZ()),
                new BlockPos(box.maxX(), box.maxY(), box.maxZ()));
    }

    /** Logs are what Tree Physics fells and counts: pillar logs, and Dynamic Trees' branches. */
    public static boolean isLog(BlockState state) {
        return state.getBlock() instanceof RotatedPillarBlock || state.getBlock() instanceof BranchBlock;
    }

    private TreeUtil() {}
}
