package dev.sylatro.fell;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;

/**
 * Per-sub-level data stored on the sub-level's user-data tag: the banked remainder of wood
 * (in voxels) not yet dropped, and the species key.
 */
public final class SubLevelUserData {

    private static final String PENDING_WOOD = "sylatro:pending_wood";

    /** Same key as used by {@link SubLevelSpecies}. */
    static final String SPECIES = "sylatro:species";

    /** Wood, in voxels, banked by a sub-level's cuts but not yet dropped. */
    public static int pendingWood(ServerSubLevel sub) {
        CompoundTag tag = sub.getUserDataTag();
        // A missing key reads as 0, so an unstamped sub-level has nothing banked.
        return tag == null ? 0 : tag.getInt(PENDING_WOOD);
    }

    public static void setPendingWood(ServerSubLevel sub, int voxels) {
        // Negative amounts are stored as 0.
        put(sub, tag -> tag.putInt(PENDING_WOOD, Math.max(0, voxels)));
    }

    /**
     * Copy the species stamp onto another sub-level. Banked wood is not copied.
     */
    public static void copy(ServerSubLevel from, ServerSubLevel to) {
        CompoundTag tag = from.getUserDataTag();
        // A source without a species leaves the target tag untouched.
        if (tag == null || !tag.contains(SPECIES)) return;
        put(to, fresh -> fresh.putString(SPECIES, tag.getString(SPECIES)));
    }

    static void put(ServerSubLevel sub, Consumer<CompoundTag> write) {
        CompoundTag tag = sub.getUserDataTag();
        // The tag is always written back, so the update works whether the getter returns a live
        // tag or a fresh one.
        if (tag == null) tag = new CompoundTag();
        write.accept(tag);
        sub.setUserDataTag(tag);
    }

    private SubLevelUserData() {}
}
