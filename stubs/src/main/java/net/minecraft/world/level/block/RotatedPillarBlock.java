// Stand-in for Minecraft's RotatedPillarBlock: the block type of logs.
package net.minecraft.world.level.block;

public class RotatedPillarBlock extends Block {
    public RotatedPillarBlock(String name, float hardness) {
        super(name, hardness);
    }
}
