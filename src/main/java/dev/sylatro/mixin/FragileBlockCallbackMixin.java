/*
 * Hooks the start of FragileBlockCallback's collision handler so ImpactShedding sees each impact
 * before the callback's own handling runs.
 */
package dev.sylatro.mixin;

import dev.sylatro.fell.ImpactShedding;
import dev.ryanhcode.sable.api.physics.callback.BlockSubLevelCollisionCallback;
import dev.ryanhcode.sable.physics.callback.FragileBlockCallback;

import net.minecraft.core.BlockPos;

import org.joml.Vector3d;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Passes the positions and speed of each fragile-block collision on to {@link ImpactShedding}. */
@Mixin(FragileBlockCallback.class)
public class FragileBlockCallbackMixin {

    /**
     * The hook is not cancellable, so the callback always goes on to compute its own
     * CollisionResult.
     */
    @Inject(method = "sable$onCollision", at = @At("HEAD"))
    private void sylatro$catchImpact(BlockPos pos, BlockPos otherHitBlockPos, Vector3d hitPos,
                                                double impactVelocity, CallbackInfoReturnable<BlockSubLevelCollisionCallback.CollisionResult> cir) {
        // Only the two block positions and the impact speed are forwarded; hitPos is not.
        ImpactShedding.onImpact(pos, otherHitBlockPos, impactVelocity);
    }
}
