// Stand-in for Minecraft's Enchantments: the keys the mod reads.
package net.minecraft.world.item.enchantment;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class Enchantments {
    public static final ResourceKey<Enchantment> FORTUNE = new ResourceKey<>(ResourceLocation.parse("fortune"));

    private Enchantments() {}
}
