// Stand-in for Sable's sub-level helper: finds the sub-level whose plot region holds a position.
package dev.ryanhcode.sable.api;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.storage.holding.SubLevelHoldingChunkMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class SubLevelHelper {

    /** The live sub-level whose plot region holds pos, or null in the open world. */
    @Nullable
    public SubLevel getContaining(Level level, BlockPos pos) {
        if (!(level instanceof ServerLevel server)) return null;
        for (ServerSubLevel sub : SubLevelHoldingChunkMap.get(server).getLoaded()) {
            if (!sub.isRemoved() && sub.getPlot().holds(pos)) return sub;
        }
        return null;
    }
}
