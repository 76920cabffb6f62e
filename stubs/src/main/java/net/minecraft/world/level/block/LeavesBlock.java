// Stand-in for Minecraft's LeavesBlock: leaves with a distance and a persistent flag.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class LeavesBlock extends Block {
    public static final IntegerProperty DISTANCE = IntegerProperty.create("distance", 1, 7);
    public static final BooleanProperty PERSISTENT = BooleanProperty.create("persistent");

    public LeavesBlock(String name) {
        super(name, 0.2F, DISTANCE, PERSISTENT);
    }
}
