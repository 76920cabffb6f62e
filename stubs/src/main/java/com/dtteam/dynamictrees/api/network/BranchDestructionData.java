// Stand-in for Dynamic Trees' BranchDestructionData: what a felling took away, positions relative to basePos.
package com.dtteam.dynamictrees.api.network;

import com.dtteam.dynamictrees.block.branch.BranchBlock;
import com.dtteam.dynamictrees.block.leaves.DynamicLeavesBlock;
import com.dtteam.dynamictrees.tree.species.Species;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

public class BranchDestructionData {
    public final Species species;
    public final BlockPos cutPos;
    /** The rooted base of the tree the cut was made in (the cut itself when nothing reaches a root). */
    public final BlockPos basePos;
    /** From the cut toward the stump side; DOWN when no side still reaches the root. */
    public final Direction cutDir;
    /** Leaf drops, positions relative to the cut. */
    public final List<BranchBlock.ItemStackPos> leavesDrops;

    private final List<BlockState> branchStates = new ArrayList<>();
    private final List<BlockPos> branchRelPos = new ArrayList<>();
    private final List<BlockState> leavesStates = new ArrayList<>();
    private final List<BlockPos> leavesRelPos = new ArrayList<>();

    /** Host hook: branches and leaves are given by world position, as they stood before removal. */
    public BranchDestructionData(Species species, BlockPos cutPos, BlockPos basePos, Direction cutDir,
                                 Map<BlockPos, BlockState> branches, Map<BlockPos, BlockState> leaves,
                                 List<BranchBlock.ItemStackPos> leavesDrops) {
        this.species = species;
        this.cutPos = cutPos;
        this.basePos = basePos;
        this.cutDir = cutDir;
        this.leavesDrops = leavesDrops;
        branches.forEach((pos, state) -> {
            branchStates.add(state);
            branchRelPos.add(pos.subtract(basePos));
        });
        leaves.forEach((pos, state) -> {
            leavesStates.add(state);
            leavesRelPos.add(pos.subtract(basePos));
        });
    }

    public int getNumBranches() { return branchStates.size(); }
    public BlockState getBranchBlockState(int index) { return branchStates.get(index); }
    public BlockPos getBranchRelPos(int index) { return branchRelPos.get(index); }

    public int getBranchRadius(int index) {
        BlockState state = branchStates.get(index);
        return ((BranchBlock) state.getBlock()).getRadius(state);
    }

    public int getNumLeaves() { return leavesStates.size(); }
    public BlockState getLeavesBlockState(int index) { return leavesStates.get(index); }
    public BlockPos getLeavesRelPos(int index) { return leavesRelPos.get(index); }

    /** The leaf's hydration: its DISTANCE from the twig that held it. */
    public int getLeavesHydro(int index) {
        return leavesStates.get(index).getValue(DynamicLeavesBlock.DISTANCE);
    }

    @Override
    public String toString() {
        return species.getRegistryName() + " cut at " + cutPos + " toward " + cutDir + ", base " + basePos + ": "
                + branchStates.size() + " branches, " + leavesStates.size() + " leaves, " + leavesDrops.size() + " leaf drops";
    }
}
