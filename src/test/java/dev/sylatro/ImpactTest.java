/*
 * Checks how felled trees react to contacts reported to Sable's physics system. It also checks how
 * empty tree sub-levels are retired. Contacts go through SubLevelPhysicsSystem.reportContact and
 * take effect on the next server tick, which is why each report is followed by host.tick(1).
 * Breakage depends on the contact speed, on DTPConfig's crash speed, break percent and flimsy
 * radius, on what the tree hit and on whether the tree is moving. Retirement runs on a 40-tick
 * cycle and before each save, and only for trees the current server felled.
 */
package dev.sylatro;

import static dev.sylatro.TestHost.ROOT;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dtteam.dynamictrees.block.leaves.DynamicLeavesBlock;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.SubLevelPlot;
import dev.ryanhcode.sable.sublevel.storage.holding.SubLevelHoldingChunkMap;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImpactTest {
    @TempDir
    Path world;

    /**
     * This counts the Dynamic Trees leaves among the blocks held by the given plot.
     */
    static long leaves(TestHost host, SubLevelPlot plot) {
        return host.level.blockPositions().stream().filter(plot::holds)
                .filter(p -> host.level.getBlockState(p).getBlock() instanceof DynamicLeavesBlock).count();
    }

    @Test
    void aHardContactShedsLeavesAndFlimsyWood() throws Exception {
        try (TestHost host = new TestHost(world)) {
            ServerSubLevel tree = host.fell(ROOT);
            BlockPos twig = tree.getPlot().toPlot(ROOT.above(7).offset(2, 0, 0));
            long leaves = leaves(host, tree.getPlot());
            // A null second position stands for a contact with nothing in particular, at speed
            // 5.0.
            SubLevelPhysicsSystem.get(host.level).reportContact(twig, null, 5.0);
            host.tick(1);
            assertTrue(host.level.getBlockState(twig).isAir());
            assertTrue(leaves(host, tree.getPlot()) < leaves);
            assertTrue(host.dropped("stick") > 2); // the cut's two, and what the leaves gave
        }
    }

    @Test
    void contactsThatBreakNothing() throws Exception {
        try (TestHost host = new TestHost(world)) {
            host.plant(ROOT.offset(20, 0, 0), 4, 8, false);
            BlockPos timber = ROOT.offset(20, 1, 0); // radius 8, above the flimsy radius of 5
            ServerSubLevel tree = host.fell(ROOT);
            BlockPos twig = tree.getPlot().toPlot(ROOT.above(7).offset(2, 0, 0));
            BlockPos trunk = tree.getPlot().toPlot(ROOT.above(5));
            SubLevelPhysicsSystem physics = SubLevelPhysicsSystem.get(host.level);
            int blocks = tree.blockCount();

            // This contact, against a radius-8 trunk, is the first of three in a row that must
            // break nothing. The tree's block count is checked after the third.
            physics.reportContact(twig, timber, 5.0);
            host.tick(1);
            // A minimum crash speed of 6.0 is above the reported 5.0.
            DTPConfig.IMPACT_MIN_CRASH_SPEED.set(6.0);
            physics.reportContact(twig, null, 5.0);
            host.tick(1);
            DTPConfig.IMPACT_MIN_CRASH_SPEED.set(0.0);
            // A break percent of 0 lets nothing break.
            DTPConfig.IMPACT_BREAK_PERCENT.set(0);
            physics.reportContact(twig, null, 5.0);
            host.tick(1);
            assertEquals(blocks, tree.blockCount());

            // with no branch flimsy, the radius-3 trunk is 3/16 × 0.95 = 0.18 tough: more than 15% can break
            DTPConfig.IMPACT_BREAK_PERCENT.set(15);
            DTPConfig.FLIMSY_BRANCH_RADIUS.set(0);
            physics.reportContact(trunk, null, 5.0);
            host.tick(1);
            assertFalse(host.level.getBlockState(trunk).isAir()); // too tough for 15%

            DTPConfig.IMPACT_BREAK_PERCENT.set(100);
            // With both velocities zeroed the tree is at rest. A contact then breaks nothing, even
            // at 100 percent.
            tree.latestLinearVelocity.zero();
            tree.latestAngularVelocity.zero();
            physics.reportContact(twig, null, 5.0);
            host.tick(1);
            assertFalse(host.level.getBlockState(twig).isAir()); // at rest
        }
    }

    @Test
    void emptiedTreesAreRetiredEvery40TicksAndBeforeASave() throws Exception {
        ServerSubLevel forgotten;
        try (TestHost host = new TestHost(world)) {
            ServerSubLevel first = host.fell(ROOT);
            host.empty(first);
            // This tree is removed exactly at tick 40.
            host.tick(40);
            assertTrue(first.isRemoved());

            ServerSubLevel second = host.fell(ROOT.offset(20, 0, 0));
            host.empty(second);
            // The second tree is still there after 39 ticks and is retired on the 40th. The check
            // keeps a steady 40-tick period.
            host.tick(39);
            assertFalse(second.isRemoved());
            host.tick(1);
            assertTrue(second.isRemoved());

            ServerSubLevel third = host.fell(ROOT.offset(40, 0, 0));
            host.empty(third);
            // Saving retires the emptied tree first, so no sub-level is written.
            host.server.saveAll();
            assertTrue(third.isRemoved());
            assertEquals(0, SubLevelHoldingChunkMap.get(host.level).getSaved().size());

            forgotten = host.fell(ROOT.offset(60, 0, 0));
        }
        // the server stopped, so the next one no longer watches its trees
        try (TestHost host = new TestHost(Files.createDirectories(world.resolve("next")))) {
            // The blocks of a tree from the stopped server are emptied through that tree's own
            // level.
            forgotten.getLevel().blockPositions().stream().filter(forgotten.getPlot()::holds)
                    .forEach(p -> forgotten.getLevel().removeBlock(p, false));
            host.tick(80);
            // The new server does not retire it, even after two full cycles.
            assertFalse(forgotten.isRemoved());
        }
    }

    @Test
    void aSubLevelWithoutABodyStaysLoadedAndIsRetiredIfEmpty() throws Exception {
        try (TestHost host = new TestHost(world)) {
            SubLevelHoldingChunkMap holding = SubLevelHoldingChunkMap.get(host.level);
            ServerSubLevel standing = host.fell(ROOT);
            // A tree with blocks that is moved toward unloaded storage is kept there.
            holding.moveToUnloaded(standing, new ChunkPos(ROOT));
            assertTrue(holding.getUnloaded().contains(standing));

            ServerSubLevel empty = host.fell(ROOT.offset(20, 0, 0));
            host.empty(empty);
            holding.moveToUnloaded(empty, new ChunkPos(ROOT));
            // An empty tree stays among the loaded sub-levels and is retired instead.
            assertTrue(holding.getLoaded().contains(empty));
            assertTrue(empty.isRemoved());
        }
    }
}
