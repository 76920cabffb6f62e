// Stand-in for Dynamic Trees' DynamicLeavesBlock: a family's leaves, DISTANCE counting from the twig that holds them.
package com.dtteam.dynamictrees.block.leaves;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;

public class DynamicLeavesBlock extends LeavesBlock {
    private final LeavesProperties properties;

    public DynamicLeavesBlock(String name, LeavesProperties properties) {
        super(name);
        this.properties = properties;
    }

    public LeavesProperties getLeavesProperties() { return properties; }

    /** One leaf block in eight drops a stick, drawn from the level's seeded random. */
    @Override
    public List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos) {
        return level.getRandom().nextInt(8) == 0 ? List.of(new ItemStack(Items.STICK)) : List.of();
    }
}
