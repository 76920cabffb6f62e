// Stand-in for Minecraft's LevelRenderer: rebuilds the model of each block marked dirty, as the chunk renderer does.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

public class LevelRenderer {
    private final Set<BlockPos> dirty = new LinkedHashSet<>();
    private final Map<BlockPos, List<BakedQuad>> drawn = new HashMap<>();
    private final List<BlockPos> rebuilt = new ArrayList<>();

    public void setBlocksDirty(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        BlockPos.betweenClosed(new BlockPos(minX, minY, minZ), new BlockPos(maxX, maxY, maxZ)).forEach(dirty::add);
    }

    /** A changed block is redrawn, and so are its neighbours, whose models may join it. */
    public void blockChanged(BlockPos pos) {
        dirty.add(pos);
        for (Direction d : Direction.values()) dirty.add(pos.relative(d));
    }

    /** Rebuilds each dirty block: its model data, then its quads for no side and for each side. */
    public void rebuildDirty(Level level) {
        rebuilt.clear();
        for (BlockPos pos : dirty) {
            BlockState state = level.getBlockState(pos);
            BakedModel model = BlockModelShaper.getBlockModel(state);
            rebuilt.add(pos);
            if (model == null) {
                drawn.remove(pos);
                continue;
            }
            ModelData data = model.getModelData(level, pos, state, ModelData.EMPTY);
            RandomSource rand = RandomSource.create(pos.asLong());
            List<BakedQuad> quads = new ArrayList<>(model.getQuads(state, null, rand, data, RenderType.solid()));
            for (Direction side : Direction.values()) quads.addAll(model.getQuads(state, side, rand, data, RenderType.solid()));
            drawn.put(pos, quads);
        }
        dirty.clear();
    }

    /** The quads last built for the block at pos (none for air or a block without a model). */
    public List<BakedQuad> getDrawn(BlockPos pos) {
        return drawn.getOrDefault(pos, List.of());
    }

    /** The blocks the last rebuild went over. */
    public List<BlockPos> getRebuilt() { return List.copyOf(rebuilt); }

    public void clear() {
        dirty.clear();
        drawn.clear();
        rebuilt.clear();
    }
}
