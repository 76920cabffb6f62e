// Stand-in for Minecraft's Screen: the base of a GUI screen.
package net.minecraft.client.gui.screens;

public abstract class Screen {
}
