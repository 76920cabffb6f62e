/*
 * Runs after assembleBlocks returns and looks up the sub-level, if any, that holds the anchor
 * position. When that is a server sub-level other than the newly assembled one,
 * SubLevelUserData.copy passes its data to the new piece. Pieces assembled from ordinary world
 * blocks, and failed assemblies, are left alone.
 */
package dev.sylatro.mixin;

import dev.sylatro.fell.SubLevelUserData;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * When a piece is assembled out of an existing sub-level, the user data of the sub-level it came
 * from is copied onto the new piece.
 */
@Mixin(SubLevelAssemblyHelper.class)
public class SubLevelAssemblyHelperMixin {

    @Inject(method = "assembleBlocks", at = @At("RETURN"))
    private static void sylatro$carrySpeciesToSplit(ServerLevel level, BlockPos anchor,
                                                               Iterable<BlockPos> blocks, BoundingBox3ic bounds,
                                                               CallbackInfoReturnable<ServerSubLevel> cir) {
        // The hook reads the return value at RETURN, so it sees the finished piece.
        ServerSubLevel split = cir.getReturnValue();
        // A null result means nothing was assembled, so there is nothing to copy onto.
        if (split == null) return;

        SubLevel origin = Sable.HELPER.getContaining(level, anchor);
        // The from != split check stops a sub-level's data from being copied onto itself when the
        // anchor lookup finds the new piece.
        if (origin instanceof ServerSubLevel from && from != split) SubLevelUserData.copy(from, split);
    }
}
