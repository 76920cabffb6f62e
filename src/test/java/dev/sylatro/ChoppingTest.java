/*
 * Checks what chopping does to a tree that has already fallen. It also checks removal of a block
 * that is not a chop, both inside a fallen tree and in the open world. Each test boots its own
 * TestHost in a temporary world, fells or builds a sub-level, chops positions given in plot
 * coordinates, then asserts on the bank of pending wood, the item drops, the tool's damage and how
 * many sub-levels are loaded. A log's wood is a radius² × 64 voxel volume. The numbers here imply
 * that one dropped log equals 4096 voxels of bank and one stick equals 512.
 */
package dev.sylatro;

import static dev.sylatro.TestHost.ROOT;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dtteam.dynamictrees.tree.family.Family;
import com.farcr.treephysics.api.manager.ServerTreeManager;

import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.SubLevelPlot;
import dev.sylatro.fell.SubLevelUserData;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChoppingTest {
    @TempDir
    Path world;

    /** A 10-high oak of base radius 8 felled two blocks up: its fallen trunk runs radius 6, 6, 5, 4, 3, 3, 2, 1. */
    static ServerSubLevel fellBigTree(TestHost host) {
        // The oak is planted with thick false, and the chop is at height 2. That leaves the trunk
        // from height 3 up inside the new sub-level, whose radii the javadoc lists.
        host.plant(ROOT, 10, 8, false);
        host.chop(ROOT.above(2));
        // This is the first and only loaded sub-level, because the host had no tree before this
        // call.
        return host.subLevels().get(0);
    }

    @Test
    void choppingAFallenTreeBanksThickWoodIntoWholeLogs() throws Exception {
        try (TestHost host = new TestHost(world)) {
            ServerSubLevel tree = fellBigTree(host);
            SubLevelPlot plot = tree.getPlot();
            ServerTreeManager trees = ServerTreeManager.get(host.level);
            // These are the log count and axe damage before any chop, so the later asserts can
            // compare deltas.
            int logs = trees.getLogs(tree);
            int damage = host.player.getMainHandItem().getDamageValue();

            // Chops are addressed through plot.toPlot because the fallen blocks now live at plot
            // coordinates, not at their world positions.
            assertTrue(host.chop(plot.toPlot(ROOT.above(3)))); // radius 6: 2304 voxels, all banked
            assertTrue(host.level.getBlockState(plot.toPlot(ROOT.above(3))).isAir());
            assertEquals(0, host.dropped("oak_log"));
            assertEquals(2304, SubLevelUserData.pendingWood(tree));
            // Each chop takes exactly one log from Tree Physics' count and costs the axe one point
            // of durability.
            assertEquals(logs - 1, trees.getLogs(tree));
            assertEquals(damage + 1, host.player.getMainHandItem().getDamageValue());
            assertEquals(0, host.fallingTrees());

            // The bank reaches 2304 + 2304 = 4608. One 4096-voxel log drops and 4608 − 4096 = 512
            // stays banked.
            host.chop(plot.toPlot(ROOT.above(4))); // another 2304: one log out, 512 kept
            assertEquals(1, host.dropped("oak_log"));
            assertEquals(512, SubLevelUserData.pendingWood(tree));

            ItemStack axe = new ItemStack(Items.IRON_AXE);
            // Fortune II scales the banked volume by 1.5. The bank goes from 512 + 2400 to 2912.
            axe.enchant(Enchantments.FORTUNE, 2);
            host.player.setMainHandItem(axe);
            host.chop(plot.toPlot(ROOT.above(5))); // radius 5 with Fortune II: 1600 × 1.5 = 2400 banked
            assertEquals(2912, SubLevelUserData.pendingWood(tree));

            host.chop(plot.toPlot(ROOT.above(9).offset(2, 0, 0))); // a twig drops its own volume: the bank stays
            assertEquals(2912, SubLevelUserData.pendingWood(tree));
            assertEquals(1, host.subLevels().size());
        }
    }

    @Test
    void cuttingAFallenTreeApartSplitsIt() throws Exception {
        try (TestHost host = new TestHost(world)) {
            // Leaves are not kept, so the pieces that split off hold only branch blocks and their
            // block counts are exact.
            DTPConfig.KEEP_LEAVES.set(false);
            ServerSubLevel tree = fellBigTree(host);
            SubLevelPlot plot = tree.getPlot();
            int blocks = tree.blockCount();

            host.chop(plot.toPlot(ROOT.above(5))); // the two trunk blocks below the cut come apart
            assertEquals(2, host.subLevels().size());
            ServerSubLevel piece = host.subLevels().get(1);
            assertEquals(2, piece.blockCount());
            // The tree loses three blocks: the chopped one plus the two now in the new piece.
            assertEquals(blocks - 3, tree.blockCount());
            assertEquals("dynamictrees:oak", piece.getUserDataTag().getString("sylatro:species"));

            host.chop(plot.toPlot(ROOT.above(9).offset(1, 0, 0))); // an arm: its lone twig is debris
            assertTrue(host.level.getBlockState(plot.toPlot(ROOT.above(9).offset(2, 0, 0))).isAir());
            assertEquals(2, host.subLevels().size());

            SubLevelPlot piecePlot = piece.getPlot();
            // Each stream scans every world position for the first one inside the piece's plot and
            // chops it. Two chops empty the two-block piece.
            host.level.blockPositions().stream().filter(piecePlot::holds).findFirst().ifPresent(host::chop);
            host.level.blockPositions().stream().filter(piecePlot::holds).findFirst().ifPresent(host::chop);
            assertTrue(piece.isRemoved()); // emptied, so retired
        }
    }

    @Test
    void aCutThatWouldMakeMoreThan32PiecesLeavesTheTreeWhole() throws Exception {
        try (TestHost host = new TestHost(world)) {
            List<BlockPos> blocks = new ArrayList<>();
            // These three touching logs split into two pieces when the middle one is cut.
            for (int x = 0; x < 3; x++) blocks.add(new BlockPos(x, 70, 0)); // a line, cut in its middle
            // These logs are spaced two apart on x so that none touch, and each becomes a piece of
            // its own.
            for (int i = 0; i < 31; i++) blocks.add(new BlockPos(2 * i, 70, 4)); // loose logs, a piece each
            blocks.forEach(p -> host.level.setBlock(p, Family.OAK.getBranch().getStateForRadius(2), 3));
            // All 34 blocks go into one sub-level, anchored at the middle log of the line.
            ServerSubLevel tree = SubLevelAssemblyHelper.assembleBlocks(host.level, blocks.get(1), blocks, BoundingBox3i.from(blocks));

            // The cut yields 2 + 31 = 33 pieces, over the limit. The tree stays one sub-level,
            // with 34 − 1 = 33 blocks.
            host.chop(tree.getPlot().toPlot(blocks.get(1))); // 33 pieces
            assertEquals(1, host.subLevels().size());
            assertEquals(33, tree.blockCount());

            // Removing one loose log and restoring the cut block brings the next cut to 2 + 30 =
            // 32 pieces.
            host.level.removeBlock(tree.getPlot().toPlot(new BlockPos(0, 70, 4)), false);
            host.level.setBlock(tree.getPlot().toPlot(blocks.get(1)), Family.OAK.getBranch().getStateForRadius(2), 3);
            host.chop(tree.getPlot().toPlot(blocks.get(1))); // 32 pieces
            // At exactly 32 pieces the split goes ahead, and every piece is its own sub-level.
            assertEquals(32, host.subLevels().size());
        }
    }

    @Test
    void sloppyBreaksTakeWhatHungOnlyInTheOpenWorld() throws Exception {
        try (TestHost host = new TestHost(world)) {
            ServerSubLevel tree = host.fell(ROOT.offset(20, 0, 0));
            int blocks = tree.blockCount();
            // A plain removeBlock inside a fallen tree takes only that block.
            host.level.removeBlock(tree.getPlot().toPlot(ROOT.offset(20, 6, 0)), false);
            assertEquals(blocks - 1, tree.blockCount());

            host.plant(ROOT, 8, 6, false);
            // In the open world the same removal on a standing trunk also clears what hung above
            // it. The blocks below stay, and sticks drop.
            host.level.removeBlock(ROOT.above(4), false);
            assertTrue(host.level.getBlockState(ROOT.above(5)).isAir());
            assertTrue(host.level.getBlockState(ROOT.above(8).above()).isAir());
            assertFalse(host.level.getBlockState(ROOT.above(3)).isAir());
            assertTrue(host.dropped("stick") > 0);
        }
    }
}
