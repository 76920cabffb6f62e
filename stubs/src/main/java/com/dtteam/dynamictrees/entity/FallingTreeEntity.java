// Stand-in for Dynamic Trees' FallingTreeEntity: the felled tree coming down, which drops its wood at the cut.
package com.dtteam.dynamictrees.entity;

import com.dtteam.dynamictrees.api.network.BranchDestructionData;
import com.dtteam.dynamictrees.block.branch.BranchBlock;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class FallingTreeEntity extends Entity {
    public enum DestroyType { HARVEST }

    private final BranchDestructionData destroyData;
    private final List<ItemStack> payload;
    private final DestroyType destroyType;

    public FallingTreeEntity(Level level, BranchDestructionData destroyData, List<ItemStack> payload, DestroyType destroyType) {
        super(level, destroyData.cutPos.getCenter());
        this.destroyData = destroyData;
        this.payload = payload;
        this.destroyType = destroyType;
    }

    /**
     * Adds the falling tree to the level; having no fall to show here, it drops its wood at the cut and
     * the leaf drops where the leaves were at once.
     */
    public static FallingTreeEntity dropTree(Level level, BranchDestructionData destroyData, List<ItemStack> woodDropList,
                                             DestroyType destroyType) {
        FallingTreeEntity entity = new FallingTreeEntity(level, destroyData, woodDropList, destroyType);
        level.addFreshEntity(entity);
        for (ItemStack stack : woodDropList) spawnItemAsEntity(level, destroyData.cutPos, stack);
        for (BranchBlock.ItemStackPos drop : destroyData.leavesDrops)
            spawnItemAsEntity(level, destroyData.cutPos.offset(drop.pos), drop.stack);
        return entity;
    }

    public static void spawnItemAsEntity(Level level, BlockPos pos, ItemStack stack) {
        Block.popResource(level, pos, stack);
    }

    @Override
    public String toString() {
        return "falling tree (" + destroyType + ") at " + position() + ": " + destroyData + "; wood " + payload;
    }
}
