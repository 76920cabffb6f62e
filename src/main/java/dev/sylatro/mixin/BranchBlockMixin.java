package dev.sylatro.mixin;

import com.dtteam.dynamictrees.DynamicTrees;
import com.dtteam.dynamictrees.block.branch.BranchBlock;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import dev.sylatro.fell.FellingContext;
import dev.sylatro.fell.SubLevelHarvest;
import dev.ryanhcode.sable.Sable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Breaking branches, in two ways: we take over breaking them in sub-levels, and we stop
 * {@code SLOPPY} destroy mode from acting inside sub-levels.
 */
@Mixin(BranchBlock.class)
public abstract class BranchBlockMixin {

    /**
     * Runs before DynamicTrees' own futureBreak so a branch inside a sub-level can be handled here
     * instead.
     */
    @Inject(method = "futureBreak", at = @At("HEAD"), cancellable = true)
    private void sylatro$breakOneBranch(BlockState state, Level level, BlockPos cutPos,
                                                   LivingEntity player, CallbackInfo ci) {
        // A true result means SubLevelHarvest has already broken the branch, so DynamicTrees'
        // normal felling must not run as well.
        if (SubLevelHarvest.breakBranch((BranchBlock) (Object) this, state, level, cutPos, player)) {
            ci.cancel();
        } else {
            FellingContext.setBreaker(player); // the tree still comes down; say who cut it
        }
    }

    /**
     * On the server, a {@code SLOPPY} break of a branch inside a sub-level is treated as
     * {@code IGNORE}.
     */
    @ModifyExpressionValue(method = "onRemove", at = @At(value = "FIELD", opcode = Opcodes.GETSTATIC,
            target = "Lcom/dtteam/dynamictrees/block/branch/BranchBlock;destroyMode:Lcom/dtteam/dynamictrees/DynamicTrees$DestroyMode;"))
    private DynamicTrees.DestroyMode sylatro$noSloppyBreaksInSubLevels(DynamicTrees.DestroyMode mode,
                                                                                  BlockState state, Level level,
                                                                                  BlockPos pos, BlockState newState,
                                                                                  boolean movedByPiston) {
        // Only the server changes the mode, and only for a branch whose position lies inside a
        // sub-level. The client and branches in the plain world keep whatever mode DynamicTrees
        // set. Modes other than SLOPPY always pass through.
        if (mode == DynamicTrees.DestroyMode.SLOPPY && !level.isClientSide
                && Sable.HELPER.getContaining(level, pos) != null) return DynamicTrees.DestroyMode.IGNORE;
        return mode;
    }
}
