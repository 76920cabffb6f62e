package dev.sylatro.mixin.client;

import com.dtteam.dynamictrees.block.branch.BranchBlock;
import com.dtteam.dynamictrees.model.baked.ThickBranchBlockBakedModel;
import com.dtteam.dynamictrees.model.modeldata.ModelConnections;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Draws the thick-trunk bottom ring on the downward face of a thick branch, in place
 * of two of the model's {@code getQuads} calls.
 */
@Mixin(ThickBranchBlockBakedModel.class)
public abstract class ThickBranchBlockBakedModelMixin {

    /**
     * Indexed by radius minus 9, so the lookups here use slots 0 to 15 for radii 9 to 24.
     */
    @Shadow @Final private BakedModel[] trunksBotRings;

    /**
     * Third model call in {@code getQuads}: on the downward face, use the bottom ring
     * for this branch's radius when there is one.
     */
    @WrapOperation(
            method = "getQuads",
            at = @At(value = "INVOKE", ordinal = 2, target = "Lnet/minecraft/client/resources/model/BakedModel;getQuads(Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/core/Direction;Lnet/minecraft/util/RandomSource;Lnet/neoforged/neoforge/client/model/data/ModelData;Lnet/minecraft/client/renderer/RenderType;)Ljava/util/List;"))
    private List<BakedQuad> sylatro$bottomRingCap(
            BakedModel topRings, BlockState state, @Nullable Direction face, RandomSource rand,
            ModelData data, @Nullable RenderType renderType, Operation<List<BakedQuad>> original) {
        // Only the downward face changes; a null face and all other faces keep the original
        // top-ring quads.
        BakedModel bottom = face == Direction.DOWN ? bottomRings(state) : null;
        return bottom != null ? bottom.getQuads(state, face, rand, data, renderType)
                : original.call(topRings, state, face, rand, data, renderType);
    }

    /**
     * Fourth model call in {@code getQuads}: on the downward face with nothing
     * connected below, use the bottom ring for this branch's radius instead.
     */
    @WrapOperation(
            method = "getQuads",
            at = @At(value = "INVOKE", ordinal = 3, target = "Lnet/minecraft/client/resources/model/BakedModel;getQuads(Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/core/Direction;Lnet/minecraft/util/RandomSource;Lnet/neoforged/neoforge/client/model/data/ModelData;Lnet/minecraft/client/renderer/RenderType;)Ljava/util/List;"))
    private List<BakedQuad> sylatro$bottomBarkCap(
            BakedModel topBark, BlockState state, @Nullable Direction face, RandomSource rand,
            ModelData data, @Nullable RenderType renderType, Operation<List<BakedQuad>> original) {
        // Unlike the ring call, this swap also needs no connection below, so a branch joined
        // downward keeps its original bark.
        BakedModel bottom = face == Direction.DOWN && nothingBelow(data) ? bottomRings(state) : null;
        return bottom != null ? bottom.getQuads(state, face, rand, data, renderType)
                : original.call(topBark, state, face, rand, data, renderType);
    }

    /** The bottom-ring model for this branch's radius, or null for non-branches and radius 8 or less. */
    @Nullable
    private BakedModel bottomRings(BlockState state) {
        // Non-branch states have no branch radius, so they always fall back to the original model.
        if (!(state.getBlock() instanceof BranchBlock branch)) {
            return null;
        }
        // For example, radius 12 reads slot 3, and radius 30 is clamped to 24 and reads slot 15.
        int radius = branch.getRadius(state);
        // Radius 8 and under gets no ring cap; anything above 24 uses the radius-24 ring.
        return radius <= 8 ? null : trunksBotRings[Mth.clamp(radius, 9, 24) - 9];
    }

    /**
     * Whether the model data records no connection below the modelled block.
     */
    private static boolean nothingBelow(ModelData data) {
        ModelConnections connections = data.get(ModelConnections.CONNECTIONS_PROPERTY);
        // Missing connection data counts as something below, so the caller keeps the original
        // model. A zero radius in the DOWN slot means nothing is joined there.
        return connections != null && connections.getAllRadii()[Direction.DOWN.get3DDataValue()] == 0;
    }
}
