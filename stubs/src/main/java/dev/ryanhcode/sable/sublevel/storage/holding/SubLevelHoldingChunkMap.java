// Stand-in for Sable's holding chunk map: keeps a level's sub-levels, loaded or unloaded, and saves them.
package dev.ryanhcode.sable.sublevel.storage.holding;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.SubLevelPlot;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

public class SubLevelHoldingChunkMap {
    private static final Map<ServerLevel, SubLevelHoldingChunkMap> MAPS = new WeakHashMap<>();

    private final List<ServerSubLevel> loaded = new ArrayList<>();
    private final List<ServerSubLevel> unloaded = new ArrayList<>();
    private final List<String> saved = new ArrayList<>();
    private int plots;

    public static synchronized SubLevelHoldingChunkMap get(ServerLevel level) {
        return MAPS.computeIfAbsent(level, l -> new SubLevelHoldingChunkMap());
    }

    public SubLevelPlot newPlot(BlockPos anchor) {
        return new SubLevelPlot(plots++, anchor);
    }

    public void add(ServerSubLevel subLevel) { loaded.add(subLevel); }

    public List<ServerSubLevel> getLoaded() { return List.copyOf(loaded); }

    public List<ServerSubLevel> getUnloaded() { return List.copyOf(unloaded); }

    /** The host's save: drops removed sub-levels and writes the rest, recording what it wrote. */
    public void saveAll() {
        loaded.removeIf(ServerSubLevel::isRemoved);
        saved.clear();
        for (ServerSubLevel sub : loaded) saved.add(sub + ": " + sub.blockCount() + " blocks");
    }

    /** What the last save wrote, one line a sub-level. */
    public List<String> getSaved() { return List.copyOf(saved); }

    /** A sub-level leaving the loaded area. */
    public void moveToUnloaded(ServerSubLevel subLevel, ChunkPos chunkPos) {
        if (loaded.remove(subLevel)) unloaded.add(subLevel);
    }
}
