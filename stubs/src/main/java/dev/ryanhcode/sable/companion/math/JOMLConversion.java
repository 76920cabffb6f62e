// Stand-in for Sable's JOML conversions.
package dev.ryanhcode.sable.companion.math;

import net.minecraft.core.Vec3i;

import org.joml.Vector3d;

public final class JOMLConversion {
    public static Vector3d toJOML(Vec3i v) {
        return new Vector3d(v.getX(), v.getY(), v.getZ());
    }

    private JOMLConversion() {}
}
