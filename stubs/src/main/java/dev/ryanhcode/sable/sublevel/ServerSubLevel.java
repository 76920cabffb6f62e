// Stand-in for Sable's ServerSubLevel: the server side of a sub-level, with its user data, name and motion.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.api.physics.mass.MassData;
import dev.ryanhcode.sable.sublevel.plot.SubLevelPlot;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;

import org.joml.Vector3d;

public class ServerSubLevel extends SubLevel {
    public final Vector3d latestLinearVelocity = new Vector3d();
    public final Vector3d latestAngularVelocity = new Vector3d();

    private final ServerLevel level;
    private CompoundTag userData;
    private String name;
    private boolean removed;

    public ServerSubLevel(ServerLevel level, SubLevelPlot plot) {
        super(plot);
        this.level = level;
    }

    public ServerLevel getLevel() { return level; }

    /** A copy of the user-data tag, or null when none was set. */
    public CompoundTag getUserDataTag() { return userData == null ? null : userData.copy(); }
    public void setUserDataTag(CompoundTag tag) { this.userData = tag == null ? null : tag.copy(); }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public boolean isRemoved() { return removed; }
    public void markRemoved() { this.removed = true; }

    /** The blocks still in the plot, one unit of mass each. */
    public int blockCount() {
        int count = 0;
        var box = getPlot().getBoundingBox();
        for (int x = box.minX(); x <= box.maxX(); x++)
            for (int y = box.minY(); y <= box.maxY(); y++)
                for (int z = box.minZ(); z <= box.maxZ(); z++)
                    if (!level.getBlockState(new BlockPos(x, y, z)).isAir()) count++;
        return count;
    }

    public MassData getMassTracker() {
        return new MassData(blockCount());
    }

    @Override
    public String toString() {
        return (name == null ? "sub-level" : name) + (removed ? " (removed)" : "");
    }
}
