// Stand-in for Tree Physics' ServerTreeManager: the log count of each tree sub-level.
package com.farcr.treephysics.api.manager;

import com.farcr.treephysics.api.util.TreeUtil;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public class ServerTreeManager {
    private static final Map<ServerLevel, ServerTreeManager> MANAGERS = new WeakHashMap<>();

    private final Map<SubLevel, Integer> logs = new HashMap<>();

    public static synchronized ServerTreeManager get(ServerLevel level) {
        return MANAGERS.computeIfAbsent(level, l -> new ServerTreeManager());
    }

    /** Registers the sub-level as a tree, counting the logs in its plot. */
    public void setTree(ServerSubLevel subLevel) {
        int count = 0;
        for (BlockPos pos : TreeUtil.plotIterator(subLevel))
            if (TreeUtil.isLog(subLevel.getLevel().getBlockState(pos))) count++;
        logs.put(subLevel, count);
    }

    public void decrementLogs(SubLevel subLevel) {
        logs.computeIfPresent(subLevel, (sub, count) -> Math.max(0, count - 1));
    }

    /** The tree's log count, or -1 for a sub-level that is no tree. */
    public int getLogs(SubLevel subLevel) {
        return logs.getOrDefault(subLevel, -1);
    }
}
