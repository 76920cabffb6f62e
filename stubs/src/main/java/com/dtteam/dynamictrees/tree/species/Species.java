// Stand-in for Dynamic Trees' Species: a kind of tree of a family, its wood drops, and (for the host) a planter.
package com.dtteam.dynamictrees.tree.species;

import com.dtteam.dynamictrees.api.network.BranchDestructionData;
import com.dtteam.dynamictrees.block.branch.TrunkShellBlock;
import com.dtteam.dynamictrees.block.leaves.DynamicLeavesBlock;
import com.dtteam.dynamictrees.systems.nodemapper.NetVolumeNode;
import com.dtteam.dynamictrees.tree.family.Family;
import com.dtteam.dynamictrees.utility.CoordUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class Species {
    /** No species: no family, drops nothing. */
    public static final Species NULL_SPECIES = new Species(ResourceLocation.fromNamespaceAndPath("dynamictrees", "null"), null);

    private final ResourceLocation name;
    private final Family family;

    public Species(ResourceLocation name, Family family) {
        this.name = name;
        this.family = family;
    }

    public ResourceLocation getRegistryName() { return name; }

    public Family getFamily() { return family; }

    /** The species registered under name; NULL_SPECIES when there is none. */
    public static Species findSpecies(ResourceLocation name) {
        Species oak = Family.OAK.getCommonSpecies();
        return oak.name.equals(name) ? oak : NULL_SPECIES;
    }

    /** 4096 voxels make a primitive log; what is left over makes sticks, 512 voxels each. */
    public List<ItemStack> getBranchesDrops(Level level, NetVolumeNode.Volume volume, ItemStack tool) {
        List<ItemStack> drops = new ArrayList<>();
        if (family == null) return drops;
        int voxels = (int) volume.getVolume();
        if (voxels >= 4096) drops.add(new ItemStack(family.getPrimitiveLog().orElseThrow().asItem(), voxels / 4096));
        if (voxels % 4096 >= 512) drops.add(new ItemStack(Items.STICK, voxels % 4096 / 512));
        return drops;
    }

    /** The leaves to keep when felled, by position relative to basePos; null: this species has no clusters. */
    @Nullable
    public HashMap<BlockPos, BlockState> getFellingLeavesClusters(BranchDestructionData data) {
        return null;
    }

    /**
     * Host hook: plants a tree on a rooty block at rootPos. The trunk stands height blocks tall, tapering
     * from baseRadius to 1 at the top (radius above 8 only when thick: a thick core with eight shells);
     * four radius-1 arms two blocks long leave the block below the top; leaves of DISTANCE 1 and 2 surround
     * the top and the arm ends in the air cells.
     */
    public void plant(ServerLevel level, BlockPos rootPos, int height, int baseRadius, boolean thick) {
        level.setBlock(rootPos, family.getRooty().defaultBlockState(), 3);
        int base = Mth.clamp(baseRadius, 1, thick ? 24 : 8);
        for (int i = 0; i < height; i++) {
            int radius = height == 1 ? base : Math.round(base + (1 - base) * i / (float) (height - 1));
            placeBranch(level, rootPos.above(i + 1), radius);
        }
        List<BlockPos> twigs = new ArrayList<>(List.of(rootPos.above(height)));
        if (height >= 3) {
            BlockPos fork = rootPos.above(height - 1);
            for (Direction dir : List.of(Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST)) {
                BlockPos arm = fork.relative(dir), twig = arm.relative(dir);
                if (!level.getBlockState(arm).isAir() || !level.getBlockState(twig).isAir()) continue;
                placeBranch(level, arm, 1);
                placeBranch(level, twig, 1);
                twigs.add(twig);
            }
        }
        DynamicLeavesBlock leaves = family.getLeaves();
        for (BlockPos twig : twigs) {
            for (BlockPos pos : BlockPos.betweenClosed(twig.offset(-2, -2, -2), twig.offset(2, 2, 2))) {
                int distance = Math.abs(pos.getX() - twig.getX()) + Math.abs(pos.getY() - twig.getY())
                        + Math.abs(pos.getZ() - twig.getZ());
                if (distance < 1 || distance > 2) continue;
                BlockState here = level.getBlockState(pos);
                if (here.isAir() || here.is(leaves) && here.getValue(DynamicLeavesBlock.DISTANCE) > distance)
                    level.setBlock(pos, leaves.defaultBlockState().setValue(DynamicLeavesBlock.DISTANCE, distance), 3);
            }
        }
    }

    private void placeBranch(ServerLevel level, BlockPos pos, int radius) {
        if (radius <= 8) {
            level.setBlock(pos, family.getBranch().getStateForRadius(radius), 3);
            return;
        }
        level.setBlock(pos, family.getThickBranch().getStateForRadius(radius), 3);
        TrunkShellBlock shell = family.getThickBranch().getTrunkShell();
        for (CoordUtils.Surround around : CoordUtils.Surround.values())
            level.setBlock(pos.offset(around.getOffset()),
                    shell.defaultBlockState().setValue(TrunkShellBlock.CORE_DIR, around.getOpposite()), 3);
    }

    @Override
    public String toString() {
        return name.toString();
    }
}
