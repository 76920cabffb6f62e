package dev.sylatro.fell;

import com.dtteam.dynamictrees.DynamicTrees;
import com.dtteam.dynamictrees.block.branch.BranchBlock;
import com.dtteam.dynamictrees.block.branch.ThickBranchBlock;
import com.dtteam.dynamictrees.block.branch.TrunkShellBlock;
import com.dtteam.dynamictrees.entity.FallingTreeEntity;
import com.dtteam.dynamictrees.systems.nodemapper.NetVolumeNode;
import com.dtteam.dynamictrees.tree.species.Species;
import com.dtteam.dynamictrees.utility.CoordUtils;
import com.dtteam.dynamictrees.utility.ItemUtils;
import com.farcr.treephysics.api.manager.ServerTreeManager;

import dev.sylatro.DTPConfig;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LevelEvent;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Breaking a branch block of a tree that already sits in its own sub-level: drops that
 * block's wood, removes it (and its trunk shells), and hands the sub-level to
 * {@link TreeSplit} when the cut may have disconnected it.
 * <p>
 * The species for the wood drop is read from the sub-level's tag ({@link SubLevelSpecies#of}).
 * For branches thicker than the family's primary thickness, sub-block remainders of wood are
 * banked in {@link SubLevelUserData#pendingWood} until they add up to whole blocks.
 */
public final class SubLevelHarvest {

    /**
     * Drop this block's wood and remove it from the sub-level.
     * Returns {@code true} when the break was handled here.
     *
     * @param entity the entity credited with the break, may be {@code null}.
     */
    public static boolean breakBranch(BranchBlock branch, BlockState state, Level level, BlockPos pos,
                                      LivingEntity entity) {
        // Returning false leaves the break to the caller's normal path, also on the client side.
        if (!DTPConfig.ENABLED.get() || !(level instanceof ServerLevel serverLevel)) return false;

        SubLevel sub = Sable.HELPER.getContaining(level, pos);
        if (sub == null) return false;

        // Empty when no entity is credited; the item feeds the fortune bonus, the drops and the
        // axe damage.
        ItemStack heldItem = entity == null ? ItemStack.EMPTY : entity.getMainHandItem();

        int radius = branch.getRadius(state);
        NetVolumeNode.Volume volume = volumeOf(branch, radius);
        // Each fortune level adds 25%: fortune 3 multiplies the volume by 1.75.
        volume.multiplyVolume(1.0f + 0.25f * ItemUtils.getEnchantmentLevel(Enchantments.FORTUNE, heldItem, level.registryAccess()));

        Species species = SubLevelSpecies.of(sub, branch);
        List<ItemStack> woodDrops = woodFrom(serverLevel, sub, species, branch, radius, volume, heldItem);

        // Check connectivity before the cut block goes.
        boolean mayDisconnect = TreeSplit.couldDisconnect(serverLevel, pos, state);

        // Block-break particles and sound, then remove the block.
        level.levelEvent(null, LevelEvent.PARTICLES_DESTROY_BLOCK, pos, Block.getId(state));
        DynamicTrees.DestroyMode prev = BranchBlock.destroyMode;
        BranchBlock.destroyMode = DynamicTrees.DestroyMode.IGNORE;
        // Removal runs with Dynamic Trees' branch destruction shielded, and the finally restores
        // the previous mode even if removal throws.
        try {
            level.removeBlock(pos, false);
            removeTrunkShells(level, pos, state, radius);
        } finally {
            BranchBlock.destroyMode = prev;
        }

        // Drop only the cut section's wood.
        for (ItemStack st : woodDrops) FallingTreeEntity.spawnItemAsEntity(level, pos, st);

        // A split is only attempted when the check before removal allowed for it.
        if (mayDisconnect) {
            TreeSplit.split(serverLevel, sub);
        }

        // Runs after any split, so an emptied sub-level is retired either way.
        TreeSplit.retireIfEmpty(serverLevel, sub);

        // Tick down the tree's log count.
        ServerTreeManager.get(serverLevel).decrementLogs(sub);

        branch.damageAxe(entity, heldItem, radius, volume, true);

        return true;
    }

    /**
     * Remove the trunk shells around a {@link ThickBranchBlock} core with a radius above 8.
     */
    static void removeTrunkShells(Level level, BlockPos corePos, BlockState coreState, int radius) {
        // Same rule as shell placement when felling: only thick cores with radius above 8 have
        // shells.
        if (!(coreState.getBlock() instanceof ThickBranchBlock) || radius <= 8) return;

        for (CoordUtils.Surround shell : CoordUtils.Surround.values()) {
            BlockPos shellPos = corePos.offset(shell.getOffset());
            // Only shell blocks are removed; anything else around the core stays.
            if (level.getBlockState(shellPos).getBlock() instanceof TrunkShellBlock) {
                level.removeBlock(shellPos, false);
            }
        }
    }

    /**
     * Wood drops for the cut block. Branches within the family's primary thickness drop their
     * volume directly; thicker ones add their volume to the sub-level's banked wood and drop
     * only the whole blocks (multiples of 4096 voxels), keeping the remainder banked.
     */
    static List<ItemStack> woodFrom(ServerLevel level, SubLevel sub, Species species,
                                    BranchBlock branch, int radius, NetVolumeNode.Volume volume, ItemStack heldItem) {
        // Without a server sub-level there is no tag to bank into, so the volume drops in full.
        if (radius <= branch.getFamily().getPrimaryThickness() || !(sub instanceof ServerSubLevel server)) {
            return species.getBranchesDrops(level, volume, heldItem);
        }
        // Pay out whole blocks of 4096 voxels; bank the remainder.
        int total = SubLevelUserData.pendingWood(server) + (int) volume.getVolume();
        // Example: 1000 banked plus radius 10 (100 * 64 = 6400) gives 7400; 4096 drops and 3304
        // stays banked.
        int voxels = (total / 4096) * 4096;
        SubLevelUserData.setPendingWood(server, total - voxels);
        // Less than one whole block: everything stays banked and nothing drops.
        if (voxels <= 0) return List.of();
        NetVolumeNode.Volume pruned = new NetVolumeNode.Volume();
        pruned.addVolume(voxels, branch.getFamily().getBranchBlockIndex(branch));
        return species.getBranchesDrops(level, pruned, heldItem);
    }

    /**
     * The net volume of a single branch block of the given radius.
     */
    static NetVolumeNode.Volume volumeOf(BranchBlock branch, int radius) {
        NetVolumeNode.Volume vol = new NetVolumeNode.Volume();
        // Radius 1 gives 64 voxels, radius 8 gives 4096, one whole block.
        vol.addVolume(radius * radius * 64, branch.getFamily().getBranchBlockIndex(branch));
        return vol;
    }

    private SubLevelHarvest() {}
}
