// Stand-in for Sable's integer box, both ends inclusive.
package dev.ryanhcode.sable.companion.math;

import net.minecraft.core.BlockPos;

public record BoundingBox3i(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) implements BoundingBox3ic {
    /** A box holding nothing. */
    public static final BoundingBox3i EMPTY = new BoundingBox3i(0, 0, 0, -1, -1, -1);

    public BoundingBox3i(BlockPos a, BlockPos b) {
        this(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ()),
                Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()), Math.max(a.getZ(), b.getZ()));
    }

    /** The smallest box holding every position; EMPTY for none. */
    public static BoundingBox3i from(Iterable<BlockPos> positions) {
        BoundingBox3i box = EMPTY;
        for (BlockPos pos : positions) box = box.equals(EMPTY) ? new BoundingBox3i(pos, pos) : box.expandTo(pos);
        return box;
    }

    public BoundingBox3i expandTo(BlockPos p) {
        return new BoundingBox3i(Math.min(minX, p.getX()), Math.min(minY, p.getY()), Math.min(minZ, p.getZ()),
                Math.max(maxX, p.getX()), Math.max(maxY, p.getY()), Math.max(maxZ, p.getZ()));
    }
}
