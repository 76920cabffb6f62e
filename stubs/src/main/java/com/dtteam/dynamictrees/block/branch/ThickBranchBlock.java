// Stand-in for Dynamic Trees' ThickBranchBlock: a branch of radius 1..24; past 8 it is a core with trunk shells around it.
package com.dtteam.dynamictrees.block.branch;

import com.dtteam.dynamictrees.tree.family.Family;

import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class ThickBranchBlock extends BasicBranchBlock {
    public static final IntegerProperty RADIUS_THICK = IntegerProperty.create("radius", 1, 24);

    private final TrunkShellBlock trunkShell;

    public ThickBranchBlock(String name, Family family) {
        super(name, family, RADIUS_THICK);
        this.trunkShell = new TrunkShellBlock(name + "_shell");
    }

    public TrunkShellBlock getTrunkShell() { return trunkShell; }
}
