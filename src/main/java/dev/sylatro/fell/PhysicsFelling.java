package dev.sylatro.fell;

import com.dtteam.dynamictrees.DynamicTrees;
import com.dtteam.dynamictrees.api.network.BranchDestructionData;
import com.dtteam.dynamictrees.block.branch.BranchBlock;
import com.dtteam.dynamictrees.block.branch.ThickBranchBlock;
import com.dtteam.dynamictrees.block.branch.TrunkShellBlock;
import com.dtteam.dynamictrees.block.leaves.DynamicLeavesBlock;
import com.dtteam.dynamictrees.entity.FallingTreeEntity;
import com.dtteam.dynamictrees.systems.nodemapper.NetVolumeNode;
import com.dtteam.dynamictrees.tree.species.Species;
import com.dtteam.dynamictrees.utility.CoordUtils;
import com.farcr.treephysics.api.manager.ServerTreeManager;
import com.farcr.treephysics.index.TreePhysicsConfig;

import dev.sylatro.DTPConfig;
import dev.sylatro.SylaTro;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.JOMLConversion;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

/**
 * Turns a felled Dynamic Trees tree into a sub-level the physics can topple.
 * <p>
 * The tree's blocks are taken from the {@link BranchDestructionData} payload rather than
 * from the world, placed back as copies, and assembled into a single sub-level. Trees that
 * are too large fall back to the default falling-tree entity; trees that are only debris
 * drop their wood in place.
 */
public final class PhysicsFelling {

    private static final int SILENT = 20;

    /**
     * Try to fell a tree by capturing it into a sub-level the physics can topple.
     *
     * @return {@code true} if the felling was handled here (either a sub-level was launched or
     *         the wood was dropped in place); {@code false} if the caller should fall through
     *         to the default Dynamic Trees falling-tree entity.
     */
    public static boolean fell(ServerLevel level, BranchDestructionData data, List<ItemStack> woodDrops,
                               FallingTreeEntity.DestroyType destroyType) {
        // Returning false hands the felling to Dynamic Trees' own falling-tree entity; a disabled
        // mod or an empty payload never touches the world here.
        if (!DTPConfig.ENABLED.get() || data.getNumBranches() == 0) return false;

        BlockPos cutPos = data.cutPos;
        if (Sable.HELPER.getContaining(level, cutPos) != null) return false; // already inside a sub-level

        Species species = data.species;
        // Build the snapshot from the destruction data, not from the world.
        Map<BlockPos, BlockState> blocks = collect(level, data, species);

        // Keep only what's connected to the cut.
        TreeSplit.pruneDetached(blocks);
        // Oversized trees are rejected before anything is placed, so the default falling entity
        // sees an untouched world.
        if (blocks.size() > DTPConfig.MAX_BLOCKS.get()) {
            return false;
        }
        if (blocks.isEmpty() || TreeSplit.isDebris(blocks)) {
            // Nothing worth toppling. Drop the wood in place rather than spawning a sub-level.
            dropInPlace(level, blocks, species);
            // The cut block is never in the map, so its wood is dropped separately even when
            // nothing else is.
            dropCutBlock(level, data, species);
            return true;
        }

        // Shield Dynamic Trees' branch destruction while the copies are placed and assembled.
        DynamicTrees.DestroyMode prevMode = BranchBlock.destroyMode;
        BranchBlock.destroyMode = DynamicTrees.DestroyMode.IGNORE;

        // Place the captured tree in the world and assemble it into a sub-level.
        ServerSubLevel subLevel;
        // Every exit from this block, whether a normal exit, a return false or a throw, passes the
        // finally, so destroyMode is always restored.
        try {
            for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
                level.setBlock(e.getKey(), e.getValue(), SILENT);
            }

            subLevel = SubLevelAssemblyHelper.assembleBlocks(
                    level,
                    cutPos,
                    blocks.keySet(),
                    new BoundingBox3i(cutPos, cutPos));

            if (subLevel == null) {
                // Clear the copies just placed so the default falling entity does not find a
                // duplicate tree in the world.
                for (BlockPos p : blocks.keySet()) level.setBlock(p, Blocks.AIR.defaultBlockState(), SILENT);
                return false;
            }
        } catch (Throwable t) {
            SylaTro.LOGGER.error("[Dynamic Tree Physics] failed to assemble a felled tree at {}; falling back to Dynamic Trees' falling-tree entity.", cutPos, t);
            // Same clean-up as a null assembly: the copies placed before the failure are cleared
            // before falling back.
            for (BlockPos p : blocks.keySet()) level.setBlock(p, Blocks.AIR.defaultBlockState(), SILENT);
            return false;
        } finally {
            // One restore covering both the placement loop and the assembly.
            BranchBlock.destroyMode = prevMode;
        }

        // The species is stamped before the tree is registered or pushed, so later cuts on this
        // sub-level can find it.
        SubLevelSpecies.set(subLevel, species);
        subLevel.setName(species.getRegistryName() + " tree");

        // Register the sub-level as a tree with the tree manager.
        ServerTreeManager.get(level).setTree(subLevel);

        FallenTrees.track(subLevel);

        topple(level, subLevel, data, destroyType);
        // The cut block is never placed as a copy (collect() skips it), so drop its wood here.
        dropCutBlock(level, data, species);
        // Stump drops are spawned last, after the sub-level is already in motion.
        payload(level, data, woodDrops, cutPos);
        return true;
    }

    /**
     * Drop the wood of the captured branch blocks in place, at the first captured position.
     */
    private static void dropInPlace(ServerLevel level, Map<BlockPos, BlockState> blocks, Species species) {
        // Volumes are radius squared times 64 voxels: radius 8 gives 4096, one whole block.
        NetVolumeNode.Volume vol = new NetVolumeNode.Volume();
        boolean any = false;
        for (BlockState state : blocks.values()) {
            if (!(state.getBlock() instanceof BranchBlock branch)) continue;
            int r = branch.getRadius(state);
            vol.addVolume(r * r * 64, branch.getFamily().getBranchBlockIndex(branch));
            any = true;
        }
        // Without a branch the map may be empty, and iterator().next() below would throw, so
        // nothing is dropped.
        if (!any) return;
        for (ItemStack st : species.getBranchesDrops(level, vol, ItemStack.EMPTY)) {
            FallingTreeEntity.spawnItemAsEntity(level, blocks.keySet().iterator().next(), st);
        }
    }

    /**
     * Drops the wood of the cut block, using the radius recorded in the
     * {@link BranchDestructionData}.
     */
    private static void dropCutBlock(ServerLevel level, BranchDestructionData data, Species species) {
        for (int i = 0; i < data.getNumBranches(); i++) {
            BlockState state = data.getBranchBlockState(i);
            if (state == null) continue;
            // Match the entry whose absolute position is the cut; positions in the payload are
            // relative to basePos.
            if (!data.getBranchRelPos(i).offset(data.basePos).equals(data.cutPos)) continue;
            if (!(state.getBlock() instanceof BranchBlock branch)) continue;

            // The radius comes from the payload because the cut block is no longer in the world.
            int r = data.getBranchRadius(i);
            NetVolumeNode.Volume vol = new NetVolumeNode.Volume();
            vol.addVolume(r * r * 64, branch.getFamily().getBranchBlockIndex(branch));
            for (ItemStack st : species.getBranchesDrops(level, vol, ItemStack.EMPTY)) {
                FallingTreeEntity.spawnItemAsEntity(level, data.cutPos, st);
            }
            // Only the first matching entry drops, so a duplicate cut entry cannot drop twice.
            return;
        }
    }

    // ------------------------------------------------------------------ collect

    private static Map<BlockPos, BlockState> collect(ServerLevel level,
                                                     BranchDestructionData data, Species species) {
        BlockPos origin = data.basePos;
        BlockPos cutPos = data.cutPos;

        // Insertion order is branches, then shells, then leaves; placement follows it, and
        // dropInPlace drops at the first key.
        Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();

        // Branches — iterate the captured destruction data instead of re-walking the tree.
        for (int i = 0; i < data.getNumBranches(); i++) {
            BlockState state = data.getBranchBlockState(i);
            if (state == null) continue;
            BlockPos pos = data.getBranchRelPos(i).offset(origin);
            if (pos.equals(cutPos)) continue;     // cut block, dropped separately in fell()
            // Only empty cells are captured, so placing the copies never overwrites another block.
            if (!level.getBlockState(pos).isAir()) continue;
            blocks.put(pos, state);
        }

        // No branches means no shells or leaves either; the caller then treats the tree as debris.
        if (blocks.isEmpty()) return blocks;

        addTrunkShells(level, blocks);

        if (!DTPConfig.KEEP_LEAVES.get()) return blocks;

        // Prefer the species' felling leaf clusters; fall back to the raw captured leaves list.
        HashMap<BlockPos, BlockState> leafMap = species.getFellingLeavesClusters(data);
        if (leafMap != null) {
            leafMap.forEach((rel, st) -> addLeaf(level, blocks, rel.offset(origin), st));
        } else {
            for (int i = 0; i < data.getNumLeaves(); i++) {
                BlockState st = data.getLeavesBlockState(i);
                if (st == null) continue;
                // setValue rejects values a property does not allow, so out-of-range hydro values
                // keep the captured distance.
                if (st.hasProperty(DynamicLeavesBlock.DISTANCE)
                        && DynamicLeavesBlock.DISTANCE.getPossibleValues().contains(data.getLeavesHydro(i))) {
                    st = st.setValue(DynamicLeavesBlock.DISTANCE, data.getLeavesHydro(i));
                }
                addLeaf(level, blocks, data.getLeavesRelPos(i).offset(origin), st);
            }
        }

        return blocks;
    }

    /**
     * Add trunk shell blocks around every captured {@link ThickBranchBlock} with a radius above 8,
     * on free or shell-occupied cells, each pointing back at its core.
     */
    private static void addTrunkShells(ServerLevel level,
                                       Map<BlockPos, BlockState> blocks) {
        Map<BlockPos, BlockState> shells = new LinkedHashMap<>();
        for (Map.Entry<BlockPos, BlockState> entry : blocks.entrySet()) {
            // Only cores wider than one block, radius above 8, carry shells.
            if (!(entry.getValue().getBlock() instanceof ThickBranchBlock thick)
                    || thick.getRadius(entry.getValue()) <= 8) {
                continue;
            }
            for (CoordUtils.Surround around : CoordUtils.Surround.values()) {
                BlockPos shellPos = entry.getKey().offset(around.getOffset());
                // Cells already claimed by a branch or by an earlier core's shell are left to
                // their first owner.
                if (blocks.containsKey(shellPos) || shells.containsKey(shellPos)) continue;
                BlockState here = level.getBlockState(shellPos);
                if (!here.isAir() && !(here.getBlock() instanceof TrunkShellBlock)) {
                    continue; // occupied by something else
                }
                // CORE_DIR is the opposite of the offset, so each shell points back at the core it
                // surrounds.
                shells.put(shellPos, thick.getTrunkShell().defaultBlockState()
                        .setValue(TrunkShellBlock.CORE_DIR, around.getOpposite()));
            }
        }
        // Shells are merged after the loop; adding them to blocks while iterating it would throw
        // ConcurrentModificationException.
        blocks.putAll(shells);
    }

    private static void addLeaf(ServerLevel level, Map<BlockPos, BlockState> blocks,
                                BlockPos pos, BlockState state) {
        // Branches and shells win over leaves, and the first leaf at a position wins over later
        // ones.
        if (blocks.containsKey(pos)) return;
        if (!level.getBlockState(pos).isAir()) return;
        // Only states that have the persistent property are changed; other leaves keep their
        // captured state.
        if (DTPConfig.PERSISTENT_LEAVES.get() && state.hasProperty(LeavesBlock.PERSISTENT)) {
            state = state.setValue(LeavesBlock.PERSISTENT, true);
        }
        blocks.put(pos, state);
    }

    // ----------------------------------------------------------------- topple

    private static void topple(ServerLevel level, ServerSubLevel sub, BranchDestructionData data,
                               FallingTreeEntity.DestroyType destroyType) {
        // Read before the early returns, so it happens on every topple whatever the destroy type.
        LivingEntity breaker = FellingContext.takeBreaker();
        // Only a harvest cut made from below gets a push.
        if (destroyType != FallingTreeEntity.DestroyType.HARVEST || data.cutDir != Direction.DOWN) return;

        double mult = DTPConfig.IMPULSE_MULTIPLIER.get();
        if (mult <= 0) return;

        // Horizontal direction from the cut toward the breaker's eyes, snapped to a cardinal.
        // Without a breaker there is no push.
        Vector3d horizontalPush = new Vector3d();
        if (breaker != null) {
            Vec3 horizontal = breaker.getEyePosition()
                    .subtract(data.cutPos.getCenter())
                    .multiply(1, 0, 1);
            // A breaker standing straight above the cut gives no horizontal direction, and then no
            // push.
            if (horizontal.lengthSqr() > 1.0e-6) {
                // With y set to 0 the nearest direction is always one of the four horizontal ones.
                horizontalPush.set(JOMLConversion.toJOML(
                        Direction.getNearest(horizontal.x, horizontal.y, horizontal.z).getNormal()));
            }
        }
        // No breaker, or no usable direction, means the tree falls without an impulse.
        if (horizontalPush.lengthSquared() < 1.0e-6) return;

        horizontalPush.normalize();
        // Rotate randomly a little around vertical
        horizontalPush.rotateAxis(Math.toRadians(level.getRandom().nextIntBetweenInclusive(-25, 25)), 0, 1, 0);

        // Torque around the horizontal axis perpendicular to the push.
        Vector3d torque = horizontalPush.cross(0, 1, 0, new Vector3d())
                .mul(TreePhysicsConfig.IMPULSE_TORQUE.getAsDouble() * mult);

        // Linear push away from the breaker.
        Vector3d velocity = horizontalPush.negate(new Vector3d()).mul(TreePhysicsConfig.IMPULSE_FORCE.getAsDouble() * mult);
        RigidBodyHandle physicsHandle = SubLevelPhysicsSystem.get(level).getPhysicsHandle(sub);
        // Without a physics handle the sub-level is left to fall under gravity alone.
        if (physicsHandle != null)
            physicsHandle.addLinearAndAngularVelocity(velocity, torque);
    }

    // ----------------------------------------------------------------- payload

    private static void payload(ServerLevel level, BranchDestructionData data,
                                List<ItemStack> woodDrops, BlockPos cutPos) {
        // Wood — the drops handed in by the caller, spawned at the stump.
        if (DTPConfig.DROP_WOOD_AT_STUMP.get() && woodDrops != null) {
            // A null drop list is skipped instead of dropping nothing.
            for (ItemStack stack : woodDrops) {
                FallingTreeEntity.spawnItemAsEntity(level, cutPos, stack);
            }
        }
        // Leaves — pre-computed ItemStackPos entries with relative positions; offset to world.
        if (DTPConfig.DROP_LEAVES_AT_STUMP.get()) {
            for (BranchBlock.ItemStackPos drop : data.leavesDrops) {
                Block.popResource(level, cutPos.offset(drop.pos), drop.stack);
            }
        }
    }

    private PhysicsFelling() {}
}
