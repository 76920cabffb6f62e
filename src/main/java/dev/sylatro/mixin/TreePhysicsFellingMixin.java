/*
 * Cancels Tree Physics' playerBreakBlock handler at its start whenever, on a server level, the
 * broken position holds a DynamicTrees BranchBlock. Client calls and all other blocks pass through
 * unchanged.
 */
package dev.sylatro.mixin;

import com.dtteam.dynamictrees.block.branch.BranchBlock;
import com.farcr.treephysics.event.CommonEvents;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** On the server, Tree Physics skips its own felling for DynamicTrees branches. */
@Mixin(CommonEvents.class)
public class TreePhysicsFellingMixin {

    @Inject(method = "playerBreakBlock", at = @At("HEAD"), cancellable = true)
    private static void sylatro$dynamicTreesFellsItsOwn(Level level, Player player, BlockPos pos,
                                                                   CallbackInfo ci) {
        // The block is read from the level at pos rather than passed in, so the check matches only
        // while the branch is still in place.
        if (!level.isClientSide && level.getBlockState(pos).getBlock() instanceof BranchBlock)
            ci.cancel();
    }
}
