package dev.sylatro.fell;

import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Registers the server-side work that runs for fallen trees.
 */
public final class DTPRuntime {

	public static void register() {
		// After each server tick: apply queued impacts, then check the tracked fallen trees.
		NeoForge.EVENT_BUS.addListener(ServerTickEvent.Post.class, event -> {
			// Impacts are applied before the sweep, so the sweep sees the trees split this tick.
			ImpactShedding.tick();
			FallenTrees.sweep();
		});

		// Stops sub-levels of a stopped server from being held or checked by the next server
		// started in the same process.
		NeoForge.EVENT_BUS.addListener(ServerStoppedEvent.class, event -> FallenTrees.forgetAll());
	}

	private DTPRuntime() {}
}
