// Stand-in for Dynamic Trees' Family: the one oak family, its blocks, common species and primitive log.
package com.dtteam.dynamictrees.tree.family;

import com.dtteam.dynamictrees.block.branch.BasicBranchBlock;
import com.dtteam.dynamictrees.block.branch.BranchBlock;
import com.dtteam.dynamictrees.block.branch.ThickBranchBlock;
import com.dtteam.dynamictrees.block.leaves.DynamicLeavesBlock;
import com.dtteam.dynamictrees.block.leaves.LeavesProperties;
import com.dtteam.dynamictrees.block.rooty.RootyBlock;
import com.dtteam.dynamictrees.model.baked.BasicBranchBlockBakedModel;
import com.dtteam.dynamictrees.model.baked.ThickBranchBlockBakedModel;
import com.dtteam.dynamictrees.tree.species.Species;

import java.util.Optional;

import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class Family {
    /**
     * This stub builds its single oak family directly in a static constant, whereas Dynamic Trees
     * registers its families in a registry loaded from data packs rather than as fields.
     */
    public static final Family OAK = new Family("oak", Blocks.OAK_LOG);

    static {
        BlockModelShaper.register(OAK.branch, new BasicBranchBlockBakedModel(OAK.name));
        BlockModelShaper.register(OAK.thickBranch, new ThickBranchBlockBakedModel(OAK.name));
    }

    private final String name;
    private final Block primitiveLog;
    private final BasicBranchBlock branch;
    private final ThickBranchBlock thickBranch;
    private final DynamicLeavesBlock leaves;
    private final RootyBlock rooty;
    private final Species commonSpecies;

    private Family(String name, Block primitiveLog) {
        this.name = name;
        this.primitiveLog = primitiveLog;
        this.branch = new BasicBranchBlock(name + "_branch", this);
        this.thickBranch = new ThickBranchBlock(name + "_branch_thick", this);
        this.leaves = new DynamicLeavesBlock(name + "_leaves", new LeavesProperties(this));
        this.rooty = new RootyBlock("rooty_dirt");
        this.commonSpecies = new Species(ResourceLocation.fromNamespaceAndPath("dynamictrees", name), this);
    }

    /** Branches up to this radius are twigs, which hold leaves. */
    public int getPrimaryThickness() { return 1; }

    /** 0 for the basic branch block, 1 for the thick one. */
    public int getBranchBlockIndex(BranchBlock branch) {
        return branch == thickBranch ? 1 : 0;
    }

    public Species getCommonSpecies() { return commonSpecies; }

    public Optional<Block> getPrimitiveLog() { return Optional.of(primitiveLog); }

    public BasicBranchBlock getBranch() { return branch; }
    public ThickBranchBlock getThickBranch() { return thickBranch; }
    public DynamicLeavesBlock getLeaves() { return leaves; }
    public RootyBlock getRooty() { return rooty; }

    @Override
    public String toString() {
        return name;
    }
}
