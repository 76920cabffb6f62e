// Stand-in for Tree Physics' event handlers: its own felling when a player breaks a log.
package com.farcr.treephysics.event;

import com.farcr.treephysics.api.manager.ServerTreeManager;
import com.farcr.treephysics.api.util.TreeUtil;

import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class CommonEvents {

    /** Breaking a log fells the column of logs standing on it: they become one tree sub-level. */
    public static void playerBreakBlock(Level level, Player player, BlockPos pos) {
        if (!(level instanceof ServerLevel server) || !TreeUtil.isLog(level.getBlockState(pos))) return;
        List<BlockPos> column = new ArrayList<>();
        for (BlockPos p = pos.above(); TreeUtil.isLog(level.getBlockState(p)); p = p.above()) column.add(p);
        if (column.isEmpty()) return;
        ServerSubLevel tree = SubLevelAssemblyHelper.assembleBlocks(server, pos.above(), column, BoundingBox3i.from(column));
        if (tree != null) ServerTreeManager.get(server).setTree(tree);
    }

    private CommonEvents() {}
}
