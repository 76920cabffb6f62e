/*
 * Hooks the start of the static dropTree so that, on a server level, PhysicsFelling.fell gets
 * first claim on the destruction data, wood drops and destroy type. A true result ends dropTree
 * early with a null return, so the original spawn code never runs. A false result, or any client
 * level, lets dropTree go on unchanged.
 */
package dev.sylatro.mixin;

import com.dtteam.dynamictrees.api.network.BranchDestructionData;
import com.dtteam.dynamictrees.entity.FallingTreeEntity;

import dev.sylatro.fell.PhysicsFelling;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Lets a felled tree become a physics sub-level instead of a falling tree entity. */
@Mixin(FallingTreeEntity.class)
public class FallingTreeEntityMixin {

    /**
     * Because of the && order, fell is never called unless the level is a ServerLevel.
     */
    @Inject(method = "dropTree", at = @At("HEAD"), cancellable = true)
    private static void sylatro$becomeSubLevel(Level level, BranchDestructionData destroyData,
                                                          List<ItemStack> woodDropList, FallingTreeEntity.DestroyType destroyType,
                                                          CallbackInfoReturnable<FallingTreeEntity> cir) {
        // When PhysicsFelling takes the tree, no falling entity is spawned.
        if (level instanceof ServerLevel serverLevel
                && PhysicsFelling.fell(serverLevel, destroyData, woodDropList, destroyType))
            cir.setReturnValue(null);
    }
}
