// Stand-in for Minecraft's BlockModelShaper: which baked model draws each block.
package net.minecraft.client.renderer.block;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public final class BlockModelShaper {
    private static final Map<Block, BakedModel> MODELS = new ConcurrentHashMap<>();

    public static void register(Block block, BakedModel model) {
        MODELS.put(block, model);
    }

    /** The model for the state's block, or null for a block drawn without one here. */
    @Nullable
    public static BakedModel getBlockModel(BlockState state) {
        return MODELS.get(state.getBlock());
    }

    private BlockModelShaper() {}
}
