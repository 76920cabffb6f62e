// Stand-in for Dynamic Trees' BasicBranchBlock: a branch of radius 1..8 (in sixteenths of a block, half-width).
package com.dtteam.dynamictrees.block.branch;

import com.dtteam.dynamictrees.tree.family.Family;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class BasicBranchBlock extends BranchBlock {
    public static final IntegerProperty RADIUS = IntegerProperty.create("radius", 1, 8);

    private final IntegerProperty radius;

    public BasicBranchBlock(String name, Family family) {
        this(name, family, RADIUS);
    }

    protected BasicBranchBlock(String name, Family family, IntegerProperty radius) {
        super(name, family, radius);
        this.radius = radius;
    }

    @Override
    public int getRadius(BlockState state) {
        return state.getBlock() == this ? state.getValue(radius) : 0;
    }

    /** Host hook for planting: this block at the given radius. */
    public BlockState getStateForRadius(int r) {
        return defaultBlockState().setValue(radius, r);
    }

    /** Dynamic Trees' own curve: the primitive log's hardness times the radius. */
    @Override
    public float getHardness(BlockState state, BlockGetter level, BlockPos pos) {
        Block log = getFamily().getPrimitiveLog().orElse(Blocks.AIR);
        return log.defaultBlockState().getDestroySpeed(level, pos) * getRadius(state);
    }
}
