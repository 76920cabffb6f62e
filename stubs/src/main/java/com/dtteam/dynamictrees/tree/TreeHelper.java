// Stand-in for Dynamic Trees' TreeHelper: tells a rooty soil block from other blocks.
package com.dtteam.dynamictrees.tree;

import com.dtteam.dynamictrees.block.rooty.RootyBlock;

import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public final class TreeHelper {
    /** The state's block when it is rooty soil, else null. */
    @Nullable
    public static RootyBlock getRooty(BlockState state) {
        return state.getBlock() instanceof RootyBlock rooty ? rooty : null;
    }

    private TreeHelper() {}
}
