// Stand-in for Sable's fragile-block callback: the physics engine is not rebuilt, so a contact changes nothing here.
package dev.ryanhcode.sable.physics.callback;

import dev.ryanhcode.sable.api.physics.callback.BlockSubLevelCollisionCallback;

import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;

public class FragileBlockCallback implements BlockSubLevelCollisionCallback {

    @Override
    public CollisionResult sable$onCollision(BlockPos pos, @Nullable BlockPos otherHitBlockPos, Vector3d hitPos,
                                            double impactVelocity) {
        return CollisionResult.NONE;
    }
}
