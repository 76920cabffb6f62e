package dev.sylatro.fell;

import com.dtteam.dynamictrees.block.branch.BranchBlock;
import com.dtteam.dynamictrees.tree.TreeHelper;

import dev.sylatro.DTPConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Detects the base block of a standing tree: a branch block sitting directly on a rooty
 * block with at least one other branch block next to it (any side but below).
 */
public final class TreeBase {

    /** Whether the block at {@code pos} is the base of a standing tree, when protection is enabled. */
    public static boolean isStandingBase(BlockGetter level, BlockPos pos, BlockState state) {
        // Disabled protection or a non-branch block is never a base.
        if (!DTPConfig.PROTECT_TREE_BASE.get() || !(state.getBlock() instanceof BranchBlock)) return false;

        // The block below must be a rooty block.
        if (TreeHelper.getRooty(level.getBlockState(pos.below())) == null) return false;

        // Standing when another branch block is attached on any side but below.
        for (Direction dir : Direction.values()) {
            // Below is the rooty block itself, not a branch.
            if (dir == Direction.DOWN) continue;
            if (level.getBlockState(pos.relative(dir)).getBlock() instanceof BranchBlock) return true;
        }
        // A lone branch on roots, like a stump, is not a standing base.
        return false;
    }

    private TreeBase() {}
}
