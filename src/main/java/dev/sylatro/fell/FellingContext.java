package dev.sylatro.fell;

import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Carries the entity that broke a tree to code that runs later on the same thread; taking it clears it.
 */
public final class FellingContext {

	private static final ThreadLocal<LivingEntity> BREAKER = new ThreadLocal<>();

	public static void setBreaker(@Nullable final LivingEntity breaker) {
		// Passing null leaves nothing to take, the same as clearing.
		BREAKER.set(breaker);
	}

	@Nullable
	public static LivingEntity takeBreaker() {
		final LivingEntity breaker = BREAKER.get();
		// Cleared so a later take on this thread gets null rather than a stale breaker, and the
		// thread no longer holds the entity.
		BREAKER.remove();
		return breaker;
	}

	private FellingContext() {}
}
