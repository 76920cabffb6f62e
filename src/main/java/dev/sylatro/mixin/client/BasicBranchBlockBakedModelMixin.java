/*
 * Two hooks on the branch baked model work together. The getModelData hook asks BaseFade for a
 * shade strength, from the position and TreeBase.isStandingBase, and stores it under
 * BaseShading.SHADE in a derived copy of the model data. The getQuads hook later reads that key
 * from the data it is given and passes the quads to BaseShading.darken. A null strength at either
 * step leaves the original data or quads untouched, so unmarked branches render as before.
 */
package dev.sylatro.mixin.client;

import com.dtteam.dynamictrees.model.baked.BasicBranchBlockBakedModel;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import dev.sylatro.client.BaseFade;
import dev.sylatro.client.BaseShading;
import dev.sylatro.fell.TreeBase;

import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Whether a branch belongs to a tree's standing base depends on its neighbours, so it is decided
 * when the model data is gathered and carried in {@code ModelData} to the quads, which
 * {@link BaseShading} then darkens.
 */
@Mixin(BasicBranchBlockBakedModel.class)
public class BasicBranchBlockBakedModelMixin {

    @ModifyReturnValue(method = "getModelData", at = @At("RETURN"))
    private ModelData sylatro$markTreeBase(ModelData data, BlockAndTintGetter level, BlockPos pos,
                                                      BlockState state, ModelData tileData) {
        Float strength = BaseFade.strength(pos, TreeBase.isStandingBase(level, pos, state));
        // derive() builds new model data from the returned data, so entries set by the original
        // getModelData are kept alongside SHADE.
        return strength == null ? data : data.derive().with(BaseShading.SHADE, strength).build();
    }

    @ModifyReturnValue(method = "getQuads", at = @At("RETURN"))
    private List<BakedQuad> sylatro$shadeBase(List<BakedQuad> quads, BlockState state, @Nullable Direction side,
                                                         RandomSource rand, ModelData data, @Nullable RenderType renderType) {
        // The key is present only when getModelData stored a strength, so a missing key means the
        // branch is not shaded.
        Float strength = data.get(BaseShading.SHADE);
        return strength == null ? quads : BaseShading.darken(quads, strength);
    }
}
