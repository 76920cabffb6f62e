package dev.sylatro;

/** Mod ids of the mods this one bridges. */
public final class ModIds {
    /**
     * These must match each mod's declared id exactly; both load checks depend on them.
     */
    public static final String DYNAMIC_TREES = "dynamictrees";
    public static final String SABLE = "sable";
    public static final String TREE_PHYSICS = "treephysics";

    private ModIds() {}
}
