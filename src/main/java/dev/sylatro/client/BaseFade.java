package dev.sylatro.client;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.Nullable;

/**
 * Fades out the shading at a block once it is no longer wanted, instead of dropping it at once.
 *
 * <p>A block that stops being shaded keeps a strength that falls from 1 to 0 over {@link #DURATION} client
 * ticks, and its chunk section is marked dirty each tick while it fades so the change is redrawn.
 */
public final class BaseFade {

	/** Ticks a fade takes. */
	private static final int DURATION = 20;

	/** Blocks whose shading is currently drawn at full strength. */
	private static final Set<BlockPos> SHADED = ConcurrentHashMap.newKeySet();
	/** Blocks mid-fade, and the client tick each began — strength decays from 1 to 0 over {@link #DURATION}. */
	private static final Map<BlockPos, Integer> FADING = new ConcurrentHashMap<>();

	private static int now;

	private BaseFade() {}

	/**
	 * The strength to shade this block with (0..1), or {@code null} for none — {@code shouldShade} is whether it
	 * should be shaded now. Also records the answer, so a block that stops being shaded begins to fade.
	 */
	@Nullable
	public static Float strength(final BlockPos pos, final boolean shouldShade) {
		// Mutable positions may be passed in, and a key that changes after insertion could no
		// longer be found, so an immutable copy is stored.
		final BlockPos key = pos.immutable();

		if (shouldShade) {
			FADING.remove(key);
			SHADED.add(key);
			return 1F;
		}

		final Integer fadeStart = FADING.get(key);
		if (fadeStart != null) {
			// Strength falls linearly with ticks since the fade began, e.g. 5 of 20 ticks gives 1
			// - 5/20 = 0.75; at 20 or more it reaches 0 and no shade is drawn.
			final float toGo = 1F - (now - fadeStart) / (float) DURATION;
			return toGo <= 0F ? null : toGo;
		}

		// Only the first query after shading stops starts a fade, at full strength; a block never
		// shaded gets null.
		if (SHADED.remove(key)) {
			FADING.put(key, now);
			return 1F;
		}

		return null;
	}

	/** Advances the fades one client tick and retires the finished ones. */
	public static void tick() {
		now++;
		// With nothing fading there is nothing to redraw.
		if (FADING.isEmpty()) {
			// Drop stale shade once the set has grown large.
			if (SHADED.size() > 4096)
				SHADED.clear();
			return;
		}

		final Minecraft mc = Minecraft.getInstance();
		// Without a level there is nothing to redraw, so all state is dropped.
		if (mc.level == null) {
			forgetAll();
			return;
		}

		// Keep the fading blocks redrawing every tick so the fade is visible, not only its first frame.
		final Iterator<Map.Entry<BlockPos, Integer>> fading = FADING.entrySet().iterator();
		while (fading.hasNext()) {
			final Map.Entry<BlockPos, Integer> entry = fading.next();
			final BlockPos pos = entry.getKey();
			mc.levelRenderer.setBlocksDirty(pos.getX(), pos.getY(), pos.getZ(), pos.getX(), pos.getY(), pos.getZ());
			// Removed only once more than DURATION ticks have passed, so the tick where strength
			// first reads 0 is still marked dirty and redrawn without shade.
			if (now - entry.getValue() > DURATION)
				fading.remove();
		}
	}

	/** Forgets all shade and fade state. */
	public static void forgetAll() {
		SHADED.clear();
		FADING.clear();
	}
}
