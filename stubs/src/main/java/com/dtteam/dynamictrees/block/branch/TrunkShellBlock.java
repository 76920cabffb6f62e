// Stand-in for Dynamic Trees' TrunkShellBlock: one of the eight blocks filling out a thick trunk around its core.
package com.dtteam.dynamictrees.block.branch;

import com.dtteam.dynamictrees.utility.CoordUtils;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class TrunkShellBlock extends Block {
    /** The way from this shell to the core it surrounds. */
    public static final EnumProperty<CoordUtils.Surround> CORE_DIR = EnumProperty.create("coredir", CoordUtils.Surround.class);

    public TrunkShellBlock(String name) {
        super(name, 2.0F, CORE_DIR);
    }

    /** The direction to its core (its muse). */
    public CoordUtils.Surround getMuseDir(BlockState state, BlockPos pos) {
        return state.getValue(CORE_DIR);
    }

    /** A shell is part of its core's wood, which drops with the core; the shell itself drops nothing. */
    @Override
    public List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos) {
        return List.of();
    }
}
