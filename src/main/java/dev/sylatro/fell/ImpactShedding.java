package dev.sylatro.fell;

import com.dtteam.dynamictrees.DynamicTrees;
import com.dtteam.dynamictrees.block.branch.BranchBlock;
import com.dtteam.dynamictrees.block.branch.TrunkShellBlock;
import com.dtteam.dynamictrees.block.leaves.DynamicLeavesBlock;
import com.dtteam.dynamictrees.entity.FallingTreeEntity;
import com.dtteam.dynamictrees.systems.nodemapper.NetVolumeNode;
import com.dtteam.dynamictrees.tree.species.Species;

import dev.sylatro.DTPConfig;
import dev.sylatro.SylaTro;
import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LevelEvent;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Sheds a fallen tree's leaves and wood when it strikes something hard enough.
 *
 * <p>Impacts are reported while the physics system is stepping; they are queued there and applied on the server
 * tick by {@link #tick}.
 */
public final class ImpactShedding {

	/** Impacts waiting to be applied on the next server tick. */
	private static final Queue<Impact> IMPACTS = new ConcurrentLinkedQueue<>();

	/** The most queued impacts taken in one server tick; the rest are discarded. */
	private static final int PER_TICK = 192;

	/** The largest distance, in blocks along each axis, around a hit branch in which leaves may be shed. */
	private static final int LEAF_REACH = 3;

	/** Linear and angular speed below which a sub-level counts as at rest. */
	private static final double SETTLED = 0.75;

	private record Impact(ServerSubLevel subLevel, BlockPos pos) {}

	/**
	 * Queues an impact of a branch block in a sub-level, if it is fast enough and the sub-level is still moving.
	 *
	 * @param pos      the block of the sub-level that reported the contact
	 * @param otherPos the block it touched; null against a non-block body. Contacts with timber are ignored
	 */
	public static void onImpact(final BlockPos pos, @Nullable final BlockPos otherPos, final double impactVelocity) {
		// The cheap config and speed checks run before any block or sub-level lookup.
		if (!DTPConfig.ENABLED.get() || DTPConfig.IMPACT_BREAK_PERCENT.get() <= 0
				|| impactVelocity < DTPConfig.IMPACT_MIN_CRASH_SPEED.get())
			return;

		// Only available while a physics system is stepping.
		final SubLevelPhysicsSystem system = SubLevelPhysicsSystem.getCurrentlySteppingSystem();
		if (system == null)
			return;

		final ServerLevel level = system.getLevel();
		// Only contacts reported by branch blocks count; leaves and other blocks of the tree are
		// ignored.
		if (!(level.getBlockState(pos).getBlock() instanceof BranchBlock))
			return;

		if (otherPos != null && isTimber(level.getBlockState(otherPos)))
			return;

		final SubLevel subLevel = Sable.HELPER.getContaining(level, pos);
		// The queue is capped at 768; further impacts are dropped until the next tick drains it.
		if (!(subLevel instanceof ServerSubLevel serverSubLevel) || IMPACTS.size() >= 768)
			return;

		if (isAtRest(serverSubLevel))
			return;

		// Stored immutable because the position is read a tick later.
		IMPACTS.add(new Impact(serverSubLevel, pos.immutable()));
	}

	/** A branch thicker than the flimsy radius, or a trunk shell. */
	private static boolean isTimber(final BlockState state) {
		final Block block = state.getBlock();
		if (block instanceof BranchBlock branch)
			return branch.getRadius(state) > DTPConfig.FLIMSY_BRANCH_RADIUS.get();
		return block instanceof TrunkShellBlock;
	}

	/** Both the latest linear and angular velocity are below {@link #SETTLED}. */
	private static boolean isAtRest(final ServerSubLevel subLevel) {
		return subLevel.latestLinearVelocity.length() < SETTLED
				&& subLevel.latestAngularVelocity.length() < SETTLED;
	}

	public static void tick() {
		if (IMPACTS.isEmpty())
			return;

		// Group this tick's impacts by sub-level, keeping the order they arrived in.
		final Map<ServerSubLevel, List<BlockPos>> byTree = new LinkedHashMap<>();
		Impact impact;
		// At most PER_TICK impacts are taken, and those of removed sub-levels are skipped.
		for (int i = 0; i < PER_TICK && (impact = IMPACTS.poll()) != null; i++) {
			if (!impact.subLevel().isRemoved())
				byTree.computeIfAbsent(impact.subLevel(), key -> new ArrayList<>()).add(impact.pos());
		}
		// Whatever is left over is discarded, so a backlog never carries into the next tick.
		IMPACTS.clear();

		byTree.forEach((subLevel, points) -> {
			try {
				// Each tree is handled on its own, so one failure does not stop the rest.
				shed(subLevel.getLevel(), subLevel, points);
			} catch (final Throwable t) {
				SylaTro.LOGGER.error("[Dynamic Tree Physics] failed to break up a tree on impact.", t);
			}
		});
	}

	private static void shed(final ServerLevel level, final ServerSubLevel subLevel, final List<BlockPos> points) {
		final double percent = DTPConfig.IMPACT_BREAK_PERCENT.get() / 100.0;
		if (percent <= 0)
			return;

		// The leaf search widens with the break chance, up to LEAF_REACH.
		final int reach = Math.max(1, (int) Math.round(percent * LEAF_REACH));

		boolean brokeSomething = false;
		Species species = null;

		// Breaking blocks here must not trigger Dynamic Trees' own destroy handling.
		final DynamicTrees.DestroyMode previousMode = BranchBlock.destroyMode;
		// Restored in the finally block, so the mode is put back even if breaking a block throws.
		BranchBlock.destroyMode = DynamicTrees.DestroyMode.IGNORE;
		try {
			for (final BlockPos hit : points) {
				final BlockState state = level.getBlockState(hit);
				if (!(state.getBlock() instanceof BranchBlock branch))
					continue;
				// The species is resolved once, from the first branch hit, and used for all wood
				// broken in this sub-level.
				if (species == null)
					species = SubLevelSpecies.of(subLevel, branch);

				for (final BlockPos leafPos : BlockPos.betweenClosed(
						hit.offset(-reach, -reach, -reach), hit.offset(reach, reach, reach))) {
					// Leaves use no toughness, so each breaks with exactly the configured chance.
					if (level.getBlockState(leafPos).getBlock() instanceof DynamicLeavesBlock && breaks(level, percent, 0)) {
						// The positions from betweenClosed are one reused mutable cursor, so an
						// immutable copy is passed on.
						level.destroyBlock(leafPos.immutable(), true);
						brokeSomething = true;
					}
				}

				if (breaks(level, percent, toughness(branch.getRadius(state)))) {
					breakWood(level, subLevel, species, hit);
					brokeSomething = true;
				}
			}
		} finally {
			BranchBlock.destroyMode = previousMode;
		}

		if (brokeSomething) {
			// Split first, so any parts left disconnected by the broken wood become separate
			// sub-levels before the emptiness check.
			TreeSplit.split(level, subLevel);
			TreeSplit.retireIfEmpty(level, subLevel);
		}
	}

	/**
	 * How much a branch of this radius resists breaking, from 0 at the flimsy radius or below up to 0.95 at a
	 * radius of 16.
	 */
	private static double toughness(final int radius) {
		final int threshold = DTPConfig.FLIMSY_BRANCH_RADIUS.get();
		if (radius <= threshold)
			return 0;

		// Floored at 1 so a threshold of 16 or more cannot divide by zero or a negative range. For
		// example, threshold 4 and radius 10 give 6 / 12 * 0.95 = 0.475.
		final double range = Math.max(1, 16 - threshold);
		return Math.min((radius - threshold) / range, 1) * 0.95;
	}

	private static boolean breaks(final ServerLevel level, final double percent, final double toughness) {
		// A branch at least as tough as the break chance never breaks.
		if (percent <= toughness)
			return false;
		// The chance is rescaled over what toughness leaves. For example, percent 0.5 and
		// toughness 0.475 give 0.025 / 0.525, about 0.048.
		return level.getRandom().nextDouble() < (percent - toughness) / (1.0 - toughness);
	}

	/**
	 * Breaks one branch block of the sub-level, removes its trunk shells and drops its wood as items.
	 */
	private static void breakWood(final ServerLevel level, final SubLevel subLevel, final Species species, final BlockPos pos) {
		final BlockState state = level.getBlockState(pos);
		if (!(state.getBlock() instanceof BranchBlock branch))
			return;

		// The state and radius are read before the block is removed, because trunk-shell removal
		// needs both afterwards.
		final int radius = branch.getRadius(state);
		final NetVolumeNode.Volume volume = SubLevelHarvest.volumeOf(branch, radius);
		final List<ItemStack> drops = SubLevelHarvest.woodFrom(level, subLevel, species, branch, radius, volume, ItemStack.EMPTY);

		level.levelEvent(null, LevelEvent.PARTICLES_DESTROY_BLOCK, pos, Block.getId(state));
		level.removeBlock(pos, false);
		SubLevelHarvest.removeTrunkShells(level, pos, state, radius);

		for (final ItemStack drop : drops)
			FallingTreeEntity.spawnItemAsEntity(level, pos, drop);
	}

	private ImpactShedding() {}
}
