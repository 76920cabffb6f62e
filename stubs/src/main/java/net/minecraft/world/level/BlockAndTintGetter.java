// Stand-in for Minecraft's BlockAndTintGetter: what a model reads its neighbours from.
package net.minecraft.world.level;

public interface BlockAndTintGetter extends BlockGetter {
}
