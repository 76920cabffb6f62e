// Stand-in for Dynamic Trees' BranchBlock: a branch of a family's tree, its felling (futureBreak) and its sloppy break.
package com.dtteam.dynamictrees.block.branch;

import com.dtteam.dynamictrees.DynamicTrees;
import com.dtteam.dynamictrees.api.network.BranchDestructionData;
import com.dtteam.dynamictrees.block.leaves.DynamicLeavesBlock;
import com.dtteam.dynamictrees.entity.FallingTreeEntity;
import com.dtteam.dynamictrees.model.modeldata.ModelConnections;
import com.dtteam.dynamictrees.systems.nodemapper.NetVolumeNode;
import com.dtteam.dynamictrees.tree.TreeHelper;
import com.dtteam.dynamictrees.tree.family.Family;
import com.dtteam.dynamictrees.tree.species.Species;
import com.dtteam.dynamictrees.utility.CoordUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

import org.jetbrains.annotations.Nullable;

public abstract class BranchBlock extends Block {
    /** What removing a branch does to the rest of its tree; SLOPPY unless a caller changes it around its work. */
    public static DynamicTrees.DestroyMode destroyMode = DynamicTrees.DestroyMode.SLOPPY;

    /** An item stack dropped at a position relative to the cut. */
    public static class ItemStackPos {
        public final ItemStack stack;
        public final BlockPos pos;

        public ItemStackPos(ItemStack stack, BlockPos pos) {
            this.stack = stack;
            this.pos = pos;
        }
    }

    private final Family family;

    protected BranchBlock(String name, Family family, Property<?>... properties) {
        super(name, 2.0F, properties);
        this.family = family;
    }

    /** The radius of this block's state; 0 for a state of another block. */
    public abstract int getRadius(BlockState state);

    public Family getFamily() { return family; }

    /** The radius of the same-family branch joined on each side, by Direction.get3DDataValue(); 0 where none. */
    public ModelConnections getConnectionData(BlockGetter level, BlockPos pos, BlockState state) {
        int[] radii = new int[6];
        for (Direction dir : Direction.values()) {
            BlockState next = level.getBlockState(pos.relative(dir));
            if (next.getBlock() instanceof BranchBlock branch && branch.family == family)
                radii[dir.get3DDataValue()] = branch.getRadius(next);
        }
        return new ModelConnections(radii);
    }

    /** A twig (no thicker than the family's primary thickness) holds the family's leaves it touches. */
    public boolean connectToLeaves(BlockGetter level, BlockPos leavesPos, Direction from, int radius) {
        return radius <= family.getPrimaryThickness()
                && level.getBlockState(leavesPos).getBlock() instanceof DynamicLeavesBlock leaves
                && leaves.getLeavesProperties().getFamily() == family;
    }

    /** Wears the held item by a point a whole log of wood felled, at least one. */
    public void damageAxe(LivingEntity entity, ItemStack heldItem, int radius, NetVolumeNode.Volume woodVolume,
                          boolean forBlockBreak) {
        if (entity == null || heldItem.isEmpty()) return;
        heldItem.setDamageValue(heldItem.getDamageValue() + Math.max(1, (int) (woodVolume.getVolume() / 4096)));
    }

    @Override
    public boolean onDestroyedByPlayer(BlockState state, Level level, BlockPos pos, Player player) {
        futureBreak(state, level, pos, player);
        return true;
    }

    /** Its own wood: the species' drops for radius² · 64 voxels. */
    @Override
    public List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos) {
        int radius = getRadius(state);
        NetVolumeNode.Volume volume = new NetVolumeNode.Volume();
        volume.addVolume(radius * radius * 64, family.getBranchBlockIndex(this));
        return family.getCommonSpecies().getBranchesDrops(level, volume, ItemStack.EMPTY);
    }

    /**
     * Fells what grows from the cut: the cut block, the branch networks next to it that do not reach the
     * rooty block without it, and the leaves their twigs hold. They are removed, their wood is handed to
     * the falling tree, and the axe is worn.
     */
    public void futureBreak(BlockState state, Level level, BlockPos cutPos, LivingEntity entity) {
        if (!(level instanceof ServerLevel server)) return;
        Set<BlockPos> seen = new HashSet<>(Set.of(cutPos));
        Set<BlockPos> felled = new LinkedHashSet<>(List.of(cutPos));
        Direction cutDir = Direction.DOWN;
        BlockPos basePos = cutPos;
        for (Direction dir : Direction.values()) {
            Set<BlockPos> network = new LinkedHashSet<>();
            BlockPos root = network(level, cutPos.relative(dir), seen, network);
            if (root == null) {
                felled.addAll(network);
            } else {
                cutDir = dir;
                basePos = root;
            }
        }
        Map<BlockPos, BlockState> branches = states(level, felled);
        Map<BlockPos, BlockState> leaves = states(level, heldLeaves(level, felled));
        List<ItemStackPos> leavesDrops = new ArrayList<>();
        leaves.forEach((pos, leaf) -> {
            for (ItemStack stack : leaf.getBlock().getDrops(leaf, server, pos))
                leavesDrops.add(new ItemStackPos(stack, pos.subtract(cutPos)));
        });
        Species species = family.getCommonSpecies();
        BranchDestructionData data = new BranchDestructionData(species, cutPos, basePos, cutDir, branches, leaves, leavesDrops);

        NetVolumeNode.Volume volume = new NetVolumeNode.Volume();
        DynamicTrees.DestroyMode previous = destroyMode;
        destroyMode = DynamicTrees.DestroyMode.HARVEST;
        try {
            branches.forEach((pos, branchState) -> {
                BranchBlock branch = (BranchBlock) branchState.getBlock();
                int radius = branch.getRadius(branchState);
                volume.addVolume(radius * radius * 64, family.getBranchBlockIndex(branch));
                level.removeBlock(pos, false);
                removeTrunkShells(level, pos, branchState);
            });
            for (BlockPos pos : leaves.keySet()) level.removeBlock(pos, false);
        } finally {
            destroyMode = previous;
        }

        ItemStack held = entity == null ? ItemStack.EMPTY : entity.getMainHandItem();
        List<ItemStack> woodDrops = species.getBranchesDrops(level, volume, held);
        FallingTreeEntity.dropTree(level, data, woodDrops, FallingTreeEntity.DestroyType.HARVEST);
        damageAxe(entity, held, getRadius(state), volume, true);
    }

    /** In SLOPPY mode, what hung on the removed branch breaks with its drops. */
    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (destroyMode == DynamicTrees.DestroyMode.SLOPPY) breakHanging(level, pos);
    }

    /** Breaks, with drops, the branch networks next to pos that reach no rooty block, and the leaves they hold. */
    private void breakHanging(Level level, BlockPos pos) {
        Set<BlockPos> seen = new HashSet<>();
        Set<BlockPos> hanging = new LinkedHashSet<>();
        for (Direction dir : Direction.values()) {
            Set<BlockPos> network = new LinkedHashSet<>();
            if (network(level, pos.relative(dir), seen, network) == null) hanging.addAll(network);
        }
        if (hanging.isEmpty()) return;
        Set<BlockPos> leaves = heldLeaves(level, hanging);
        DynamicTrees.DestroyMode previous = destroyMode;
        destroyMode = DynamicTrees.DestroyMode.IGNORE;
        try {
            for (BlockPos branchPos : hanging) {
                BlockState branchState = level.getBlockState(branchPos);
                level.destroyBlock(branchPos, true);
                removeTrunkShells(level, branchPos, branchState);
            }
            for (BlockPos leafPos : leaves) level.destroyBlock(leafPos, true);
        } finally {
            destroyMode = previous;
        }
    }

    /**
     * Adds to network the family's branches joined to start (none when start is no such branch or was
     * seen); returns one of them standing on a rooty block, or null when the network reaches none.
     */
    @Nullable
    private BlockPos network(BlockGetter level, BlockPos start, Set<BlockPos> seen, Set<BlockPos> network) {
        BlockPos root = null;
        Deque<BlockPos> queue = new ArrayDeque<>();
        if (isFamilyBranch(level, start) && seen.add(start)) queue.add(start);
        while (!queue.isEmpty()) {
            BlockPos pos = queue.poll();
            network.add(pos);
            if (TreeHelper.getRooty(level.getBlockState(pos.below())) != null) root = pos;
            for (Direction dir : Direction.values()) {
                BlockPos next = pos.relative(dir);
                if (isFamilyBranch(level, next) && seen.add(next)) queue.add(next);
            }
        }
        return root;
    }

    private boolean isFamilyBranch(BlockGetter level, BlockPos pos) {
        return level.getBlockState(pos).getBlock() instanceof BranchBlock branch && branch.family == family;
    }

    /** The leaves the twigs among branches hold, and the same leaves joined to those. */
    private Set<BlockPos> heldLeaves(BlockGetter level, Collection<BlockPos> branches) {
        Set<BlockPos> leaves = new LinkedHashSet<>();
        Deque<BlockPos> queue = new ArrayDeque<>();
        for (BlockPos pos : branches) {
            BlockState state = level.getBlockState(pos);
            int radius = ((BranchBlock) state.getBlock()).getRadius(state);
            for (Direction dir : Direction.values()) {
                BlockPos next = pos.relative(dir);
                if (connectToLeaves(level, next, dir, radius) && leaves.add(next)) queue.add(next);
            }
        }
        while (!queue.isEmpty()) {
            BlockPos pos = queue.poll();
            Block leaf = level.getBlockState(pos).getBlock();
            for (Direction dir : Direction.values()) {
                BlockPos next = pos.relative(dir);
                if (level.getBlockState(next).getBlock() == leaf && leaves.add(next)) queue.add(next);
            }
        }
        return leaves;
    }

    private static Map<BlockPos, BlockState> states(BlockGetter level, Collection<BlockPos> positions) {
        Map<BlockPos, BlockState> states = new LinkedHashMap<>();
        for (BlockPos pos : positions) states.put(pos, level.getBlockState(pos));
        return states;
    }

    /** Removes the shells pointing at a thick core (radius above 8) that was at corePos. */
    private static void removeTrunkShells(Level level, BlockPos corePos, BlockState coreState) {
        if (!(coreState.getBlock() instanceof ThickBranchBlock thick) || thick.getRadius(coreState) <= 8) return;
        for (CoordUtils.Surround around : CoordUtils.Surround.values()) {
            BlockPos shellPos = corePos.offset(around.getOffset());
            BlockState shell = level.getBlockState(shellPos);
            if (shell.is(thick.getTrunkShell()) && shell.getValue(TrunkShellBlock.CORE_DIR) == around.getOpposite())
                level.removeBlock(shellPos, false);
        }
    }
}
