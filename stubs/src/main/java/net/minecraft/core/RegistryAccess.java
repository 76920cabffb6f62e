// Stand-in for Minecraft's RegistryAccess: the stand-in world keeps no data-driven registries.
package net.minecraft.core;

public class RegistryAccess {
    public static final RegistryAccess EMPTY = new RegistryAccess();
}
