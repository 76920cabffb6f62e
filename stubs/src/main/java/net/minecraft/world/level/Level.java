// Stand-in for Minecraft's Level: block states held in a map (air elsewhere), entities, a seeded random.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LevelEvent;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Unlike Minecraft's, setBlock ignores its flags and has no build height limit, so any position
 * can hold a block, and the listeners hear of each real change at once rather than through chunk
 * updates and packets; a client view built from the server level shares its very map, so both see
 * a change at the same moment.
 */
public abstract class Level implements BlockAndTintGetter {
    public final boolean isClientSide;
    private final Map<BlockPos, BlockState> blocks;
    private final List<Entity> entities = new ArrayList<>();
    private final List<Consumer<BlockPos>> blockListeners;
    private final RandomSource random;

    protected Level(boolean isClientSide, long seed) {
        this.isClientSide = isClientSide;
        this.blocks = new HashMap<>();
        this.blockListeners = new ArrayList<>();
        this.random = RandomSource.create(seed);
    }

    /** A client view sharing the blocks (and their change listeners) of an integrated server's level. */
    protected Level(Level server) {
        this.isClientSide = true;
        this.blocks = server.blocks;
        this.blockListeners = server.blockListeners;
        this.random = RandomSource.create(0L);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos.immutable(), Blocks.AIR.defaultBlockState());
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags, false);
    }

    private boolean setBlock(BlockPos pos, BlockState state, int flags, boolean moved) {
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old.equals(state)) return false;
        if (state.isAir()) blocks.remove(pos);
        else blocks.put(pos, state);
        if (old.getBlock() != state.getBlock()) old.getBlock().onRemove(old, this, pos, state, moved);
        for (Consumer<BlockPos> listener : List.copyOf(blockListeners)) listener.accept(pos);
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3, isMoving);
    }

    /** Breaks the block, dropping its items when asked. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (dropBlock && this instanceof ServerLevel server) {
            for (ItemStack stack : state.getBlock().getDrops(state, server, pos)) Block.popResource(this, pos, stack);
        }
        levelEvent(null, LevelEvent.PARTICLES_DESTROY_BLOCK, pos, Block.getId(state));
        return removeBlock(pos, false);
    }

    /** Particles and sounds: the stand-in has neither, so nothing is shown. */
    public void levelEvent(Player player, int type, BlockPos pos, int data) {
    }

    public boolean addFreshEntity(Entity entity) {
        return entities.add(entity);
    }

    public List<Entity> getAllEntities() { return entities; }

    public RandomSource getRandom() { return random; }

    public RegistryAccess registryAccess() { return RegistryAccess.EMPTY; }

    /** Host: every position holding a block. */
    public java.util.Set<BlockPos> blockPositions() { return java.util.Set.copyOf(blocks.keySet()); }

    /** Host hook: called with each position whose block changed. */
    public void addBlockListener(Consumer<BlockPos> listener) { blockListeners.add(listener); }
}
