/*
 * Checks what happens when a Dynamic Trees trunk is chopped. The tree above the cut becomes one
 * Sable sub-level, pushed away from the player, while its root and stump stay in the world. The
 * tests also cover where wood and leaf drops land, when the push is skipped, when felling falls
 * back to Dynamic Trees' falling-tree entity, the protected standing base, and Tree Physics' own
 * break handler. DTPConfig values are set in place before the call they affect. Drop counts follow
 * the rule the asserts imply: a block's wood is radius² × 64 voxels, and each 512 voxels give one
 * stick.
 */
package dev.sylatro;

import static dev.sylatro.TestHost.ROOT;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dtteam.dynamictrees.block.branch.BranchBlock;
import com.farcr.treephysics.api.manager.ServerTreeManager;
import com.farcr.treephysics.event.CommonEvents;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3d;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FellingTest {
    @TempDir
    Path world;

    @Test
    void choppingATrunkFellsTheTreeIntoOnePushedSubLevel() throws Exception {
        try (TestHost host = new TestHost(world)) {
            host.plant(ROOT, 8, 6, false);
            BlockPos cut = ROOT.above(4);
            // chop returns true when the break went through.
            assertTrue(host.chop(cut));

            assertEquals(1, host.subLevels().size());
            ServerSubLevel tree = host.subLevels().get(0);
            assertEquals("dynamictrees:oak tree", tree.getName());
            assertEquals("dynamictrees:oak", tree.getUserDataTag().getString("sylatro:species"));
            // the trunk above the cut (4) and the four two-block arms, with the leaves around the twigs
            assertEquals(12, ServerTreeManager.get(host.level).getLogs(tree));
            // The block just above the cut is now a branch inside the sub-level's plot.
            assertTrue(tree.blockCount() > 12 && host.level.getBlockState(tree.getPlot().toPlot(cut.above())).getBlock() instanceof BranchBlock);
            // The four positions left outside the plot are the root and the stump blocks at
            // heights 1 to 3.
            assertEquals(4, host.level.blockPositions().stream().filter(p -> !tree.getPlot().holds(p)).count()); // root and stump
            // No Dynamic Trees falling-tree entity is spawned alongside the sub-level.
            assertEquals(0, host.fallingTrees());
            // only the cut block's wood (radius 4: 1024 voxels, two sticks) drops, at the cut
            assertEquals(2, host.dropped("stick"));
            // Every drop sits exactly at the cut block's centre.
            assertTrue(host.drops().stream().allMatch(d -> d.position().subtract(cut.getCenter()).lengthSqr() == 0));

            // pushed away from the player (who stands east), turned by at most 25 degrees, at Tree Physics' force
            Vector3d push = tree.latestLinearVelocity;
            // The push has length 2.0, within 1e-9.
            assertEquals(2.0, push.length(), 1e-9);
            assertTrue(push.angle(new Vector3d(-1, 0, 0)) <= Math.toRadians(25) + 1e-9);
            assertEquals(1.0, tree.latestAngularVelocity.length(), 1e-9);
            // The spin axis has length 1 and is perpendicular to the push, so the tree turns about
            // an axis across its direction of travel.
            assertEquals(0, push.dot(tree.latestAngularVelocity), 1e-9);
        }
    }

    @Test
    void stumpDropsFollowTheirSettings() throws Exception {
        try (TestHost host = new TestHost(world)) {
            DTPConfig.DROP_WOOD_AT_STUMP.set(true);
            host.fell(ROOT);
            // the cut's 2 sticks, then the felled wood: (4² + 3² + 2² + 2² + 1 + 8 arm blocks) · 64 voxels, 5 sticks
            assertEquals(7, host.dropped("stick"));
            assertTrue(host.drops().stream().allMatch(d -> d.position().subtract(ROOT.above(4).getCenter()).lengthSqr() == 0));

            DTPConfig.DROP_WOOD_AT_STUMP.set(false);
            DTPConfig.DROP_LEAVES_AT_STUMP.set(true);
            BlockPos other = ROOT.offset(20, 0, 0);
            host.fell(other);
            // With only leaf drops sent to the stump, at least one drop lies above height 5 of the
            // second tree.
            assertTrue(host.drops().stream().anyMatch(d -> d.position().y > other.above(5).getY()), "leaf drops where the leaves hung");
        }
    }

    @Test
    void noPushAtMultiplierZeroWithoutBreakerOrForASideCut() throws Exception {
        try (TestHost host = new TestHost(world)) {
            BlockPos armRoot = ROOT.offset(20, 0, 0);
            host.plant(armRoot, 8, 6, false);
            host.chop(armRoot.above(7).offset(1, 0, 0)); // an arm, cut from its side
            // A side cut on an arm gives a sub-level with zero linear velocity.
            assertEquals(0, host.subLevels().get(0).latestLinearVelocity.length());

            BlockPos unbroken = ROOT.offset(40, 0, 0);
            host.plant(unbroken, 8, 6, false);
            BlockState state = host.level.getBlockState(unbroken.above(4));
            ((BranchBlock) state.getBlock()).futureBreak(state, host.level, unbroken.above(4), null);
            assertEquals(0, host.subLevels().get(1).latestLinearVelocity.length());

            DTPConfig.IMPULSE_MULTIPLIER.set(0.0);
            assertEquals(0, host.fell(ROOT).latestLinearVelocity.length());
            // All three trees are felled as sub-levels, even the one with no push.
            assertEquals(3, host.subLevels().size());
        }
    }

    @Test
    void disabledOrOversizedTreesFallAsDynamicTreesEntities() throws Exception {
        try (TestHost host = new TestHost(world)) {
            DTPConfig.ENABLED.set(false);
            host.plant(ROOT, 8, 6, false);
            host.chop(ROOT.above(4));
            // With felling disabled, Dynamic Trees' own falling-tree entity takes over.
            assertEquals(1, host.fallingTrees());

            DTPConfig.ENABLED.set(true);
            // The limit is 16 blocks, so the 8-high tree, with more than 12 logs plus leaves above
            // the cut, is too big for a sub-level.
            DTPConfig.MAX_BLOCKS.set(16);
            host.plant(ROOT.offset(20, 0, 0), 8, 6, false);
            host.chop(ROOT.offset(20, 4, 0));
            assertEquals(2, host.fallingTrees());
            assertEquals(0, host.subLevels().size());
            // The count is 2 trees × (root + 3 stump blocks) = 8 positions. The entity path leaves
            // no copy of the felled blocks.
            assertEquals(8, host.level.blockPositions().size()); // two roots and stumps, no copies
        }
    }

    @Test
    void aLoneStumpOrDebrisDropsInPlace() throws Exception {
        try (TestHost host = new TestHost(world)) {
            host.fell(ROOT);
            host.chop(ROOT.above(3));
            host.chop(ROOT.above(2));
            int sticks = host.dropped("stick");
            // The stump's 2304 voxels give 2304 / 512 = 4.5, so 4 sticks.
            assertTrue(host.chop(ROOT.above())); // the stump, radius 6: 2304 voxels
            assertEquals(sticks + 4, host.dropped("stick"));

            DTPConfig.KEEP_LEAVES.set(false);
            BlockPos other = ROOT.offset(20, 0, 0);
            host.plant(other, 8, 6, false);
            // With leaves not kept, the single twig past the cut becomes debris and drops in
            // place. No new sub-level appears.
            host.chop(other.above(7).offset(1, 0, 0)); // the arm: one radius-1 twig beyond the cut
            assertEquals(1, host.subLevels().size());
            assertTrue(host.level.getBlockState(other.above(7).offset(2, 0, 0)).isAir());
            assertEquals(0, host.fallingTrees());
        }
    }

    @Test
    void theStandingBaseIsProtectedUntilTheTreeAboveIsGone() throws Exception {
        try (TestHost host = new TestHost(world)) {
            host.plant(ROOT, 8, 6, false);
            BlockPos base = ROOT.above();
            // A destroy speed of -1 makes the block unbreakable, so the chop fails.
            assertEquals(-1F, host.level.getBlockState(base).getDestroySpeed(host.level, base));
            assertFalse(host.chop(base));

            host.chop(ROOT.above(2));
            DTPConfig.BRANCH_HARDNESS_MULTIPLIER.set(2.0);
            // oak log 2.0 × radius² / 64 × multiplier
            assertEquals(2.0F * 36 / 64 * 2, host.level.getBlockState(base).getDestroySpeed(host.level, base), 1e-6);
            assertTrue(host.chop(base));

            DTPConfig.PROTECT_TREE_BASE.set(false);
            BlockPos other = ROOT.offset(20, 1, 0);
            host.plant(other.below(), 8, 6, false);
            // With protection off, the base of a tree still standing already has the normal
            // hardness.
            assertEquals(2.0F * 36 / 64 * 2, host.level.getBlockState(other).getDestroySpeed(host.level, other), 1e-6);
        }
    }

    @Test
    void treePhysicsFellsLogsButLeavesDynamicTreesBranchesAlone() throws Exception {
        try (TestHost host = new TestHost(world)) {
            host.plant(ROOT, 8, 6, false);
            int blocks = host.level.blockPositions().size();
            // Tree Physics' break handler, called directly on a Dynamic Trees branch, changes
            // nothing.
            CommonEvents.playerBreakBlock(host.level, host.player, ROOT.above(4));
            assertEquals(0, host.subLevels().size());
            assertEquals(blocks, host.level.blockPositions().size());

            BlockPos logs = ROOT.offset(20, 0, 0);
            // Four plain oak logs stand as a column that Tree Physics handles.
            for (int y = 0; y < 4; y++) host.level.setBlock(logs.above(y), Blocks.OAK_LOG.defaultBlockState(), 3);
            host.chop(logs);
            assertEquals(3, ServerTreeManager.get(host.level).getLogs(host.subLevels().get(0)));
            // Chopping the bottom log drops it and fells the other three.
            assertEquals(1, host.dropped("oak_log"));
        }
    }
}
