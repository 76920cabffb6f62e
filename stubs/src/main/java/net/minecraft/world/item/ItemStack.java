// Stand-in for Minecraft's ItemStack: an item, a count, damage taken and enchantment levels.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.enchantment.Enchantment;

/**
 * Unlike Minecraft's, the count is fixed, damage is stored without clamping to the item's range,
 * and enchantment levels are looked up by key, giving 0 when absent.
 */
public class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);

    private final Item item;
    private final int count;
    private final Map<ResourceKey<Enchantment>, Integer> enchantments = new HashMap<>();
    private int damage;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() { return item == null || count <= 0; }
    public Item getItem() { return item; }
    public int getCount() { return count; }
    public int getDamageValue() { return damage; }
    public void setDamageValue(int damage) { this.damage = damage; }

    public void enchant(ResourceKey<Enchantment> enchantment, int level) { enchantments.put(enchantment, level); }
    public int getEnchantmentLevel(ResourceKey<Enchantment> enchantment) { return enchantments.getOrDefault(enchantment, 0); }

    @Override
    public String toString() {
        return isEmpty() ? "empty" : count + " " + item;
    }
}
