// Stand-in for Minecraft's Items: the vanilla items the stand-in world drops.
package net.minecraft.world.item;

public final class Items {
    public static final Item STICK = new Item("stick");
    public static final Item IRON_AXE = new Item("iron_axe");

    private Items() {}
}
