// Stand-in for Dynamic Trees' ThickBranchBlockBakedModel: past radius 8, a trunk drawn from part models per radius 9..24.
package com.dtteam.dynamictrees.model.baked;

import com.dtteam.dynamictrees.block.branch.BranchBlock;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

public class ThickBranchBlockBakedModel extends BasicBranchBlockBakedModel {
    /** Each indexed by radius - 9: the side bark, the core's rings, the top rings cap, the top bark cap, the bottom rings cap. */
    private final BakedModel[] trunksBark = new BakedModel[16];
    private final BakedModel[] trunksRings = new BakedModel[16];
    private final BakedModel[] trunksTopRings = new BakedModel[16];
    private final BakedModel[] trunksTopBark = new BakedModel[16];
    private final BakedModel[] trunksBotRings = new BakedModel[16];

    public ThickBranchBlockBakedModel(String family) {
        super(family);
        for (int radius = 9; radius <= 24; radius++) {
            float h = radius / 16F;
            int i = radius - 9;
            trunksBark[i] = new FaceModel(List.of(quad(Direction.NORTH, h, 0F, 1F, sprite("_bark_" + radius)),
                    quad(Direction.SOUTH, h, 0F, 1F, sprite("_bark_" + radius)),
                    quad(Direction.WEST, h, 0F, 1F, sprite("_bark_" + radius)),
                    quad(Direction.EAST, h, 0F, 1F, sprite("_bark_" + radius))));
            trunksRings[i] = caps(0.5F, "_rings_" + radius);
            trunksTopRings[i] = caps(h, "_top_rings_" + radius);
            trunksTopBark[i] = caps(h, "_top_bark_" + radius);
            trunksBotRings[i] = new FaceModel(List.of(quad(Direction.DOWN, h, 0F, 1F, sprite("_bot_rings_" + radius))));
        }
    }

    /** Radius 8 or less is a plain branch; past it, side bark, rings, top rings and top bark, each for this side. */
    @Override
    public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource rand, ModelData data, RenderType renderType) {
        int radius = state.getBlock() instanceof BranchBlock branch ? branch.getRadius(state) : 0;
        if (radius <= 8) return super.getQuads(state, side, rand, data, renderType);
        int i = Mth.clamp(radius, 9, 24) - 9;
        List<BakedQuad> quads = new ArrayList<>(trunksBark[i].getQuads(state, side, rand, data, renderType));
        quads.addAll(trunksRings[i].getQuads(state, side, rand, data, renderType));
        quads.addAll(trunksTopRings[i].getQuads(state, side, rand, data, renderType));
        quads.addAll(trunksTopBark[i].getQuads(state, side, rand, data, renderType));
        return quads;
    }

    /** A cap of half-width h on both vertical faces, UP and DOWN. */
    private FaceModel caps(float h, String suffix) {
        return new FaceModel(List.of(quad(Direction.UP, h, 0F, 1F, sprite(suffix)), quad(Direction.DOWN, h, 0F, 1F, sprite(suffix))));
    }

    /** A part model: fixed quads, each given for the side it faces. */
    private record FaceModel(List<BakedQuad> quads) implements BakedModel {
        @Override
        public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource rand, ModelData data, RenderType renderType) {
            return quads.stream().filter(quad -> quad.getDirection() == side).toList();
        }
    }
}
