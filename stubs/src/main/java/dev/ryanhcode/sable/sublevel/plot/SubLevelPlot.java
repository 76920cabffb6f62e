// Stand-in for Sable's plot: a region of the level far from everything else that holds one sub-level's blocks.
package dev.ryanhcode.sable.sublevel.plot;

import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;

import net.minecraft.core.BlockPos;

public class SubLevelPlot {
    /** Plots are columns SIZE wide, side by side along x, starting at FIRST_X. */
    public static final int SIZE = 2048;
    private static final int FIRST_X = 16_000_000;

    private final int minX;
    private final BlockPos anchor;
    private BoundingBox3i bounds = BoundingBox3i.EMPTY;

    /** The index-th plot, with the given world anchor mapped onto its centre. */
    public SubLevelPlot(int index, BlockPos anchor) {
        this.minX = FIRST_X + index * SIZE;
        this.anchor = anchor.immutable();
    }

    public boolean holds(BlockPos pos) {
        return pos.getX() >= minX && pos.getX() < minX + SIZE && pos.getZ() >= 0 && pos.getZ() < SIZE;
    }

    /** Where a world position lands in this plot: the anchor goes to the plot's centre. */
    public BlockPos toPlot(BlockPos pos) {
        return new BlockPos(pos.getX() - anchor.getX() + minX + SIZE / 2, pos.getY(),
                pos.getZ() - anchor.getZ() + SIZE / 2);
    }

    public void include(BlockPos pos) {
        bounds = bounds.equals(BoundingBox3i.EMPTY) ? new BoundingBox3i(pos, pos) : bounds.expandTo(pos);
    }

    /** The box of every block ever placed in the plot; EMPTY when none was. */
    public BoundingBox3ic getBoundingBox() { return bounds; }
}
