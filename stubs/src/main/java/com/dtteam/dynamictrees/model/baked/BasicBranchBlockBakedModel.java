// Stand-in for Dynamic Trees' BasicBranchBlockBakedModel: a branch drawn as a box as wide as its radius.
package com.dtteam.dynamictrees.model.baked;

import com.dtteam.dynamictrees.block.branch.BranchBlock;
import com.dtteam.dynamictrees.model.modeldata.ModelConnections;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

public class BasicBranchBlockBakedModel implements BakedModel {
    protected final String family;

    public BasicBranchBlockBakedModel(String family) {
        this.family = family;
    }

    /** Carries the branch's connections to its neighbours. */
    @Override
    public ModelData getModelData(BlockAndTintGetter level, BlockPos pos, BlockState state, ModelData tileData) {
        if (!(state.getBlock() instanceof BranchBlock branch)) return tileData;
        return tileData.derive().with(ModelConnections.CONNECTIONS_PROPERTY, branch.getConnectionData(level, pos, state)).build();
    }

    /** The six faces of a box of half-width radius/16 around the block's centre, y 0..1; all given for side null. */
    @Override
    public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource rand, ModelData data, RenderType renderType) {
        int radius = state.getBlock() instanceof BranchBlock branch ? branch.getRadius(state) : 0;
        if (side != null || radius == 0) return List.of();
        TextureAtlasSprite bark = sprite("_bark");
        List<BakedQuad> quads = new ArrayList<>();
        for (Direction face : Direction.values()) quads.add(quad(face, radius / 16F, 0F, 1F, bark));
        return quads;
    }

    protected TextureAtlasSprite sprite(String suffix) {
        return new TextureAtlasSprite(ResourceLocation.fromNamespaceAndPath("dynamictrees", "block/" + family + suffix));
    }

    /**
     * One face of the box of half-width h around the block's centre column, from y0 to y1: four vertices of
     * eight ints (x, y, z as float bits, colour 0xFFFFFFFF, u, v as float bits, light 0, normal 0).
     */
    protected static BakedQuad quad(Direction face, float h, float y0, float y1, TextureAtlasSprite sprite) {
        float[] min = {0.5F - h, y0, 0.5F - h};
        float[] max = {0.5F + h, y1, 0.5F + h};
        int axis = face.getAxis().ordinal(), a = (axis + 1) % 3, b = (axis + 2) % 3;
        boolean positive = face.getNormal().getX() + face.getNormal().getY() + face.getNormal().getZ() > 0;
        float[][] corners = {{0, 0}, {0, 1}, {1, 1}, {1, 0}};
        int[] vertices = new int[32];
        for (int v = 0; v < 4; v++) {
            float[] p = new float[3];
            p[axis] = positive ? max[axis] : min[axis];
            p[a] = corners[v][0] == 0 ? min[a] : max[a];
            p[b] = corners[v][1] == 0 ? min[b] : max[b];
            for (int i = 0; i < 3; i++) vertices[v * 8 + i] = Float.floatToIntBits(p[i]);
            vertices[v * 8 + 3] = 0xFFFFFFFF;
            vertices[v * 8 + 4] = Float.floatToIntBits(corners[v][0]);
            vertices[v * 8 + 5] = Float.floatToIntBits(corners[v][1]);
        }
        return new BakedQuad(vertices, -1, face, sprite, true);
    }
}
