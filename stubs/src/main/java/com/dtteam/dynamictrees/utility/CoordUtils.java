// Stand-in for Dynamic Trees' CoordUtils: the eight horizontal neighbours of a block.
package com.dtteam.dynamictrees.utility;

import net.minecraft.core.Vec3i;

public final class CoordUtils {
    /** Each neighbour around a block in the horizontal plane; the opposite one lies four places on. */
    public enum Surround {
        N(0, -1), NW(-1, -1), W(-1, 0), SW(-1, 1), S(0, 1), SE(1, 1), E(1, 0), NE(1, -1);

        private final Vec3i offset;

        Surround(int x, int z) {
            this.offset = new Vec3i(x, 0, z);
        }

        public Vec3i getOffset() { return offset; }

        public Surround getOpposite() {
            return values()[(ordinal() + 4) % 8];
        }
    }

    private CoordUtils() {}
}
