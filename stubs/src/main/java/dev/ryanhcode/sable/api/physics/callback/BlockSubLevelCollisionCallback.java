// Stand-in for Sable's block collision callback: told of a sub-level block's contact during a physics step.
package dev.ryanhcode.sable.api.physics.callback;

import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;

public interface BlockSubLevelCollisionCallback {

    /** What the callback made of the contact. */
    enum CollisionResult { NONE }

    CollisionResult sable$onCollision(BlockPos pos, @Nullable BlockPos otherHitBlockPos, Vector3d hitPos, double impactVelocity);
}
