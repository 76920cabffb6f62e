// Stand-in for Minecraft's Block: a named block type with a hardness, states and the hooks the host calls.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class Block {
    private static final List<BlockState> STATE_IDS = new ArrayList<>();

    private final String name;
    private final float hardness;
    private final BlockState defaultState;
    private Item item;

    /** The default state takes each property's first allowed value. */
    public Block(String name, float hardness, Property<?>... properties) {
        this.name = name;
        this.hardness = hardness;
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> property : properties) values.put(property, property.getPossibleValues().get(0));
        this.defaultState = new BlockState(this, values);
    }

    public BlockState defaultBlockState() { return defaultState; }

    public Item asItem() {
        if (item == null) item = new Item(name);
        return item;
    }

    public float getHardness(BlockState state, BlockGetter level, BlockPos pos) {
        return hardness;
    }

    /** Called when the block at pos is replaced by a different block. */
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
    }

    public List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos) {
        return List.of(new ItemStack(asItem()));
    }

    /** A player's break after it was allowed: the block is destroyed with its drops. */
    public boolean onDestroyedByPlayer(BlockState state, Level level, BlockPos pos, Player player) {
        return level.destroyBlock(pos, true);
    }

    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        if (!level.isClientSide && !stack.isEmpty())
            level.addFreshEntity(new ItemEntity(level, pos.getCenter(), stack));
    }

    public static synchronized int getId(BlockState state) {
        int id = STATE_IDS.indexOf(state);
        if (id < 0) {
            STATE_IDS.add(state);
            id = STATE_IDS.size() - 1;
        }
        return id;
    }

    @Override
    public String toString() {
        return name;
    }
}
