// Stand-in for Minecraft's Enchantment: only a registry type here; levels sit on the item stack.
package net.minecraft.world.item.enchantment;

public final class Enchantment {
    private Enchantment() {}
}
