package dev.sylatro.mixin;

import com.dtteam.dynamictrees.block.branch.BasicBranchBlock;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import dev.sylatro.DTPConfig;
import dev.sylatro.fell.TreeBase;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** Branch hardness follows the primitive log's hardness and the branch's thickness; a standing base cannot be broken. */
@Mixin(BasicBranchBlock.class)
public class BasicBranchBlockMixin {

    /**
     * Runs on DynamicTrees' own hardness and replaces it. In Minecraft a hardness of -1 makes a
     * block unbreakable, which is how the standing base is protected.
     */
    @ModifyReturnValue(method = "getHardness", at = @At("RETURN"))
    private float sylatro$chopSpeedByThickness(float dynamicTreesHardness, BlockState state,
                                                          BlockGetter level, BlockPos pos) {
        if (TreeBase.isStandingBase(level, pos, state)) return -1F; // the rooted base: unchoppable

        // Hardness grows with the branch's cross-section (radius squared).
        BasicBranchBlock branch = (BasicBranchBlock) (Object) this;
        int radius = branch.getRadius(level.getBlockState(pos));
        // A family with no primitive log falls back to air, whose destroy speed is 0, so the
        // branch breaks instantly.
        float base = branch.getFamily().getPrimitiveLog().orElse(Blocks.AIR).defaultBlockState()
                .getDestroySpeed(level, pos);
        // Radius 8 gives exactly the log's hardness times the multiplier. A base of 2 at radius 4
        // gives 2 × 16 / 64 = 0.5 before the multiplier.
        return (float) (base * (radius * radius) / 64F * DTPConfig.BRANCH_HARDNESS_MULTIPLIER.get());
    }
}
