// Stand-in for Minecraft's LivingEntity: an entity with eyes and a main hand.
package net.minecraft.world.entity;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Eye height stays fixed, unlike Minecraft, where pose changes it.
 */
public abstract class LivingEntity extends Entity {
    private final double eyeHeight;
    private ItemStack mainHand = ItemStack.EMPTY;

    protected LivingEntity(Level level, Vec3 position, double eyeHeight) {
        super(level, position);
        this.eyeHeight = eyeHeight;
    }

    public Vec3 getEyePosition() { return position().add(0, eyeHeight, 0); }
    public ItemStack getMainHandItem() { return mainHand; }
    public void setMainHandItem(ItemStack stack) { this.mainHand = stack; }
}
