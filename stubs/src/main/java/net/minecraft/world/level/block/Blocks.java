// Stand-in for Minecraft's Blocks: the few vanilla blocks the stand-in world uses.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Only three blocks, unlike Minecraft's Blocks, which holds every vanilla block.
 */
public final class Blocks {
    public static final Block AIR = new Block("air", 0F) {
        @Override
        public List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos) {
            return List.of();
        }
    };
    public static final Block OAK_LOG = new RotatedPillarBlock("oak_log", 2.0F);
    public static final Block DIRT = new Block("dirt", 0.5F);

    private Blocks() {}
}
