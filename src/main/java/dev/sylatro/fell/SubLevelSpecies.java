package dev.sylatro.fell;

import com.dtteam.dynamictrees.block.branch.BranchBlock;
import com.dtteam.dynamictrees.tree.species.Species;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * The {@link Species} of a tree sub-level, stored on the sub-level's user-data tag.
 */
public final class SubLevelSpecies {

    /** The key that SubLevelUserData.copy() reads. */
    private static final String KEY = SubLevelUserData.SPECIES;

    /** Stamp {@code species} on a sub-level. */
    public static void set(ServerSubLevel sub, Species species) {
        // Nothing is stamped for null or the null species, so of() falls back to the host family.
        if (species == null || species == Species.NULL_SPECIES) return;
        ResourceLocation name = species.getRegistryName();
        if (name == null) return;
        SubLevelUserData.put(sub, tag -> tag.putString(KEY, name.toString()));
    }

    /**
     * Resolve a sub-level's species: the stored tag if present, else the host
     * branch's family common species. Never returns null.
     */
    public static Species of(@Nullable SubLevel sub, @Nullable BranchBlock host) {
        if (sub instanceof ServerSubLevel server) {
            CompoundTag tag = server.getUserDataTag();
            if (tag != null && tag.contains(KEY)) {
                Species species = Species.findSpecies(ResourceLocation.parse(tag.getString(KEY)));
                // A stored name that no longer resolves also falls back to the host family.
                if (species != Species.NULL_SPECIES) {
                    return species;
                }
            }
        }
        // With neither a stamp nor a host, the null species is returned instead of null.
        return host != null ? host.getFamily().getCommonSpecies() : Species.NULL_SPECIES;
    }

    private SubLevelSpecies() {}
}
