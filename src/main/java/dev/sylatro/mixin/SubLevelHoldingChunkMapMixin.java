package dev.sylatro.mixin;

import dev.sylatro.SylaTro;
import dev.sylatro.fell.FallenTrees;
import dev.sylatro.fell.TreeSplit;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.storage.holding.SubLevelHoldingChunkMap;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Sweeps fallen trees before a save, and skips unloading any sub-level whose rigid
 * body is gone (retiring it if it is empty). Sub-levels that still have a valid body
 * unload as normal.
 */
@Mixin(SubLevelHoldingChunkMap.class)
public class SubLevelHoldingChunkMapMixin {

    /**
     * Runs at HEAD, so fallen trees are swept before any sub-level is written out.
     */
    @Inject(method = "saveAll", at = @At("HEAD"))
    private void sylatro$retireBeforeSave(CallbackInfo ci) {
        FallenTrees.sweepBeforeSave();
    }

    @Inject(method = "moveToUnloaded", at = @At("HEAD"), cancellable = true)
    private void sylatro$skipUnloadOfBodilessSubLevel(ServerSubLevel subLevel, ChunkPos chunkPos, CallbackInfo ci) {
        try {
            ServerLevel level = subLevel.getLevel();
            // Without a level or physics system the body can't be checked, so Sable's unload goes
            // ahead unchanged.
            if (level == null) {
                return;
            }
            SubLevelPhysicsSystem physics = SubLevelPhysicsSystem.get(level);
            if (physics == null) {
                return;
            }
            RigidBodyHandle body = physics.getPhysicsHandle(subLevel);
            if (body != null && body.isValid()) {
                return;
            }
            // Bodiless sub-level: retire it if it's empty, and skip Sable's unload either way.
            TreeSplit.retireIfEmpty(level, subLevel);
            // Cancelling at HEAD means Sable's unload never runs for this sub-level.
            ci.cancel();
        } catch (Throwable t) {
            SylaTro.LOGGER.error("[Dynamic Tree Physics] failed to check a sub-level being unloaded; letting Sable handle it.", t);
        }
    }
}
