// Stand-in for Dynamic Trees' ItemUtils: reads an enchantment's level on an item stack.
package com.dtteam.dynamictrees.utility;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;

public final class ItemUtils {
    public static int getEnchantmentLevel(ResourceKey<Enchantment> enchantment, ItemStack stack, RegistryAccess registries) {
        return stack.getEnchantmentLevel(enchantment);
    }

    private ItemUtils() {}
}
