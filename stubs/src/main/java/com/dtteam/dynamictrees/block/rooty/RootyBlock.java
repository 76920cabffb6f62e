// Stand-in for Dynamic Trees' RootyBlock: the soil a tree stands on; a branch network resting on it is rooted.
package com.dtteam.dynamictrees.block.rooty;

import net.minecraft.world.level.block.Block;

public class RootyBlock extends Block {
    public RootyBlock(String name) {
        super(name, 0.5F);
    }
}
