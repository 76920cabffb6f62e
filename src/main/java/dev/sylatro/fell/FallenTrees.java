package dev.sylatro.fell;

import dev.sylatro.SylaTro;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Watches the sub-levels of fallen trees and stops watching each once it has been removed or retired as empty.
 */
public final class FallenTrees {

	private static final Set<ServerSubLevel> TRACKED = ConcurrentHashMap.newKeySet();

	/** How often to look, in server ticks. */
	private static final int SWEEP_INTERVAL = 40;

	private static final int MAX_TRACKED = 4096;

	private static int countdown = SWEEP_INTERVAL;

	public static void track(final ServerSubLevel subLevel) {
		// Beyond MAX_TRACKED, new sub-levels are not watched at all.
		if (TRACKED.size() < MAX_TRACKED)
			TRACKED.add(subLevel);
	}

	public static void sweep() {
		// The countdown only runs while something is tracked, and a full sweep happens every
		// SWEEP_INTERVAL ticks after that.
		if (TRACKED.isEmpty() || --countdown > 0)
			return;
		countdown = SWEEP_INTERVAL;
		sweepBeforeSave();
	}

	/** Checks every tracked tree at once, whatever the countdown, as a save is about to be written. */
	public static void sweepBeforeSave() {
		// The concurrent key set's iterator supports remove and tolerates track calls during the
		// sweep.
		final Iterator<ServerSubLevel> trees = TRACKED.iterator();
		while (trees.hasNext()) {
			final ServerSubLevel tree = trees.next();
			try {
				if (tree.isRemoved() || TreeSplit.retireIfEmpty(tree.getLevel(), tree))
					trees.remove();
			} catch (final Throwable t) {
				// A tree that cannot be checked is dropped rather than retried every sweep.
				trees.remove();
				SylaTro.LOGGER.error("[Dynamic Tree Physics] failed to check a fallen tree; it will no longer be watched.", t);
			}
		}
	}

	public static void forgetAll() {
		TRACKED.clear();
	}

	private FallenTrees() {}
}
