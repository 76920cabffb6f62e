package dev.sylatro.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.neoforged.neoforge.client.model.data.ModelProperty;

/**
 * Darkens the foot of a tree's model, strongest at the bottom of the block and thinning out upward.
 */
public final class BaseShading {

	/** The strength 0..1 of the darkening for a block's model. */
	public static final ModelProperty<Float> SHADE = new ModelProperty<>();

	/** The deepest the darkening goes at the bottom of the block — 1 is black. */
	private static final float DEPTH = 0.35F;

	/** The model-space height over which the darkening fades out. */
	private static final float FADE = 1F;

	private BaseShading() {}

	/**
	 * Returns copies of the quads with their vertex colours darkened by height, or the given list itself when it
	 * is empty or {@code strength} is not positive.
	 */
	public static List<BakedQuad> darken(final List<BakedQuad> quads, final float strength) {
		// The input list itself is returned here, not a copy.
		if (quads.isEmpty() || strength <= 0F)
			return quads;

		final List<BakedQuad> shaded = new ArrayList<>(quads.size());
		for (final BakedQuad quad : quads) {
			// The cloned array leaves the original quad's vertex data unchanged.
			final int[] vertices = quad.getVertices().clone();

			// Eight ints per vertex: 0 x, 1 y, 2 z, 3 packed ABGR colour, 4 u, 5 v, 6 lightmap, 7 normal.
			for (int v = 0; v < 4; v++) {
				final int base = v * 8;
				final float y = Float.intBitsToFloat(vertices[base + 1]);

				// Smoothstep so there is no edge at the top of the shading.
				float t = 1F - y / FADE;
				t = Math.max(0F, Math.min(1F, t));
				t = t * t * (3F - 2F * t);

				// At full strength, y = 0 gives t = 1 and light 0.65; y = 0.5 gives t = 0.5 and
				// light 0.825; y of FADE or more gives light 1.
				final float light = 1F - DEPTH * t * strength;

				final int abgr = vertices[base + 3];
				// Alpha is kept as is; only the three colour channels are scaled.
				final int a = abgr & 0xFF000000;
				final int b = scale((abgr >>> 16) & 0xFF, light);
				final int g = scale((abgr >>> 8) & 0xFF, light);
				final int r = scale(abgr & 0xFF, light);
				vertices[base + 3] = a | (b << 16) | (g << 8) | r;
			}

			shaded.add(new BakedQuad(vertices, quad.getTintIndex(), quad.getDirection(), quad.getSprite(), quad.isShade()));
		}
		return shaded;
	}

	private static int scale(final int value, final float light) {
		// Clamped so a rounded channel stays within one byte.
		return Math.max(0, Math.min(255, Math.round(value * light)));
	}
}
