package dev.sylatro.fell;

import com.dtteam.dynamictrees.block.branch.BranchBlock;

import dev.sylatro.DTPConfig;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * The spoils of felling, handed out gradually.
 *
 * <p>Each sub-level carries a rate sheet in its user data — items of each kind per block, in a
 * trunk pool and a limb pool. Rates are in items/block times {@link #SCALE} so that fractional
 * rates survive integer division; each entry keeps the undrawn remainder between draws.
 */
public final class WoodPayout {

    /**
     * This is the key of the rate sheet in the sub-level's user data, and also the key copy
     * carries over.
     */
    private static final String KEY = "sylatro:payout";

    private static final String TRUNK = "trunk";
    private static final String LIMB = "limb";
    private static final String ID = "id";
    private static final String RATE = "rate";
    private static final String ACC = "acc";

    /**
     * For example, 5 logs over 2 blocks gives rate 250000. The first draw yields 2 and keeps
     * 50000; the second yields 3 and keeps 0.
     */
    private static final int SCALE = 100000;

    /**
     * Builds the rate sheet from a felling's drops and the blocks of the sub-level: block items go
     * to the trunk pool, everything else to the limb pool, each spread over its block count.
     * {@code dropOne} counts one extra trunk block.
     */
    public static void assign(ServerSubLevel subLevel, @Nullable List<ItemStack> payload,
                              Map<BlockPos, BlockState> snapshot, boolean dropOne) {
        // Without drops no sheet is written, so draw later returns null.
        if (payload == null || payload.isEmpty())
            return;

        int threshold = DTPConfig.TRUNK_MIN_RADIUS.get();
        int trunkBlocks = dropOne ? 1 : 0;
        int limbBlocks = 0;
        for (BlockState state : snapshot.values()) {
            if (state.getBlock() instanceof BranchBlock branch) {
                // Only branch blocks are counted. Radius at or above the threshold counts as
                // trunk.
                if (branch.getRadius(state) >= threshold)
                    trunkBlocks++;
                else
                    limbBlocks++;
            }
        }

        // With no branch blocks and no dropOne, no sheet is written.
        if (trunkBlocks + limbBlocks <= 0)
            return;

        Map<Item, Integer> trunkStock = new LinkedHashMap<>();
        Map<Item, Integer> limbStock = new LinkedHashMap<>();

        for (ItemStack stack : payload) {
            if (stack == null || stack.isEmpty())
                continue;

            // Block items belong to the trunk pool and all other items to the limb pool. If a pool
            // has no blocks, its items go to the other pool.
            boolean trunkItem = stack.getItem() instanceof BlockItem;
            boolean useTrunkSource = trunkItem ? trunkBlocks > 0 : limbBlocks > 0;
            Map<Item, Integer> bucket = useTrunkSource
                    ? (trunkItem ? trunkStock : limbStock)
                    : (trunkItem ? limbStock : trunkStock);

            bucket.merge(stack.getItem(), stack.getCount(), Integer::sum);
        }

        CompoundTag payout = new CompoundTag();
        // A pool with no blocks of its own is divided by the other pool's count; it holds no items
        // then anyway.
        payout.put(TRUNK, rates(trunkStock, trunkBlocks > 0 ? trunkBlocks : limbBlocks));
        payout.put(LIMB, rates(limbStock, limbBlocks > 0 ? limbBlocks : trunkBlocks));

        // This replaces any earlier sheet on the sub-level.
        SubLevelUserData.put(subLevel, tag -> tag.put(KEY, payout));
    }

    /** One scaled per-block rate entry for each item in the pool. */
    private static ListTag rates(Map<Item, Integer> stock, int blocks) {
        ListTag list = new ListTag();
        if (blocks <= 0)
            return list;

        stock.forEach((item, count) -> {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
            // Items without a registry id, and non-positive counts, get no entry.
            if (id == null || count <= 0)
                return;

            CompoundTag entry = new CompoundTag();
            entry.putString(ID, id.toString());
            // Long arithmetic avoids overflowing int once count exceeds 21474.
            entry.putLong(RATE, (long) count * SCALE / blocks); /* Multiply by 100000 / base block count. */

            entry.putLong(ACC, 0); /* Remainder carried between draws. */
            list.add(entry);
        });

        return list;
    }

    /**
     * Draws one block's worth of payout from the chosen pool, carrying the remainders forward, and
     * returns the resulting drops. Returns null when the sub-level is not a server sub-level or
     * has no rate sheet. {@code trunkOnly} indicates which pool to take from when drawing.
     */
    @Nullable
    public static List<ItemStack> draw(SubLevel subLevel, boolean trunkOnly) {
        if (!(subLevel instanceof ServerSubLevel serverSubLevel))
            return null;

        CompoundTag root = serverSubLevel.getUserDataTag();
        if (root == null || !root.contains(KEY))
            return null;

        // The stored tag is changed only by the write-back at the end.
        CompoundTag payout = root.getCompound(KEY).copy();
        // A missing pool reads as an empty list, so the draw returns no drops.
        ListTag list = payout.getList(trunkOnly ? TRUNK : LIMB, Tag.TAG_COMPOUND);

        List<ItemStack> drops = new ArrayList<>();
        for (int i = 0 ; i < list.size() ; i++) {
            CompoundTag entry = list.getCompound(i);
            // After each draw the stored remainder stays below SCALE.
            long accumulated = entry.getLong(ACC) + entry.getLong(RATE);
            long whole = accumulated / SCALE;

            entry.putLong(ACC, accumulated - whole * SCALE);
            // The remainder is saved even when this draw yields nothing.
            if (whole <= 0)
                continue;

            // An id that no longer resolves still advances its remainder but drops nothing.
            Item item = BuiltInRegistries.ITEM.getOptional(ResourceLocation.parse(entry.getString(ID))).orElse(null);
            if (item != null)
                drops.add(new ItemStack(item, (int) Math.min(whole, Integer.MAX_VALUE)));
        }

        // Only the pool that was drawn is rewritten.
        payout.put(trunkOnly ? TRUNK : LIMB, list);
        SubLevelUserData.put(serverSubLevel, tag -> tag.put(KEY, payout));

        return drops;
    }

    /**
     * Uses the same threshold assign uses to split blocks between pools.
     */
    public static boolean isTrunk(int radius) {
        return radius >= DTPConfig.TRUNK_MIN_RADIUS.get();
    }

    /**
     * Carries the whole sheet, remainders included; does nothing when no sheet exists.
     */
    static void copy(CompoundTag from, CompoundTag to) {
        if (from.contains(KEY))
            to.put(KEY, from.getCompound(KEY).copy());
    }

    private WoodPayout() {}
}
