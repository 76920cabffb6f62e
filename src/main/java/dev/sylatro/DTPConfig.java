/*
 * Declares the mod's server-side settings as one ModConfigSpec built in a static initializer. The
 * builder keeps a current section path: each push opens a named section, every define after it
 * lands there, and pop closes it, so the seven sections here (general, contents, drops, impulse,
 * impact, harvest, splitting) appear in this order, with keys such as general.enabled. Each define
 * returns a typed handle, kept in a public static final field and read later for the current
 * value. The finished SPEC is what SylaTro registers as a SERVER config, and range-checked values
 * carry a default plus inclusive bounds.
 */
package dev.sylatro;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The knobs that are ours to turn.
 *
 * <p>The fall itself is not in here: Tree Physics' config does that.
 */
public final class DTPConfig {

    /**
     * Handles for the general section: enabled defaults to true, and max_blocks defaults to 4096
     * with inclusive bounds of 16 and 65536.
     */
    public static final ModConfigSpec.BooleanValue ENABLED;
    public static final ModConfigSpec.IntValue MAX_BLOCKS;

    public static final ModConfigSpec.BooleanValue KEEP_LEAVES;
    public static final ModConfigSpec.BooleanValue PERSISTENT_LEAVES;

    public static final ModConfigSpec.BooleanValue DROP_WOOD_AT_STUMP;
    public static final ModConfigSpec.BooleanValue DROP_LEAVES_AT_STUMP;

    /**
     * Scale factor from 0.0 to 10.0, default 1.0; the lower bound of 0.0 is accepted, so the
     * impulse can be scaled down to nothing.
     */
    public static final ModConfigSpec.DoubleValue IMPULSE_MULTIPLIER;

    /**
     * Fragility as a whole percentage from 0 to 100 with default 100, paired with a minimum crash
     * speed from 0.0 to 64.0 whose default of 0.0 puts no floor under contact.
     */
    public static final ModConfigSpec.IntValue IMPACT_BREAK_PERCENT;
    public static final ModConfigSpec.DoubleValue IMPACT_MIN_CRASH_SPEED;
    /**
     * Radius threshold from 0 to 16 with default 5; by its description, 0 makes every branch count
     * as solid wood.
     */
    public static final ModConfigSpec.IntValue FLIMSY_BRANCH_RADIUS;

    /**
     * Largest leaf clump, 0 to 256 blocks with default 4, that comes apart into drops instead of
     * becoming its own physics object; 0 turns that off.
     */
    public static final ModConfigSpec.IntValue LOOSE_FOLIAGE_MAX;
    /**
     * Hardness factor bounded by 0.05 and 64.0 with default 1.0; the positive lower bound keeps
     * the factor from ever reaching zero.
     */
    public static final ModConfigSpec.DoubleValue BRANCH_HARDNESS_MULTIPLIER;
    public static final ModConfigSpec.BooleanValue PROTECT_TREE_BASE;

    /**
     * Assigned last in the static block, after every handle above, because the spec holds only the
     * keys defined before build is called.
     */
    public static final ModConfigSpec SPEC;

    static {
        // One builder serves the whole spec and carries the section path from call to call, so the
        // push and pop calls below must stay balanced.
        final ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        b.comment("Dynamic Tree Physics — Dynamic Trees felling, handed to Sable/Tree Physics.")
                .push("general");

        ENABLED = b.comment("Turn Dynamic Trees' felled trees into Sable sub-levels instead of falling-tree entities.")
                .translation("sylatro.configuration.enabled")
                .define("enabled", true);

        MAX_BLOCKS = b.comment("Trees bigger than this many blocks fall the vanilla Dynamic Trees way instead.")
                .translation("sylatro.configuration.max_blocks")
                .defineInRange("max_blocks", 4096, 16, 65536);

        // Closing the section before the next push keeps contents a sibling of general rather than
        // nested inside it; a missing pop would shift every later key's path.
        b.pop();

        b.comment("What the physical tree is made of.").push("contents");

        KEEP_LEAVES = b.comment("Carry the leaves into the sub-level so the tree falls with its canopy.")
                .translation("sylatro.configuration.keep_leaves")
                .define("keep_leaves", true);

        // Defaults to false; each string in the comment array becomes its own line of the comment
        // in the config file.
        PERSISTENT_LEAVES = b.comment(
                        "Mark those leaves persistent so nothing can decay them off the fallen tree.",
                        "Leave this off: Sable skips the impact shatter for persistent leaves, so turning it on costs",
                        "you the canopy bursting when the tree lands. Decay is already handled by keeping Dynamic Trees'",
                        "leaf ticking out of sub-levels, which is the proper fix.")
                .translation("sylatro.configuration.persistent_leaves")
                .define("persistent_leaves", false);

        b.pop();

        b.comment("Where the harvest goes.").push("drops");

        // Both drop switches default to false, leaving wood and leaf drops with the fallen tree
        // rather than at the cut.
        DROP_WOOD_AT_STUMP = b.comment("Drop the wood at the cut position on felling (vanilla Dynamic Trees behaviour).",
                        "Off: the wood stays in the fallen tree — chop the trunk where it lies.")
                .translation("sylatro.configuration.drop_wood_at_stump")
                .define("drop_wood_at_stump", false);

        DROP_LEAVES_AT_STUMP = b.comment("Drop the leaves' saplings/sticks at the cut position on felling.",
                        "Off: they come from breaking the leaves on the fallen tree instead.")
                .translation("sylatro.configuration.drop_leaves_at_stump")
                .define("drop_leaves_at_stump", false);

        b.pop();

        b.comment("How hard the tree is shoved over. Everything else about the fall is Tree Physics' config.")
                .push("impulse");

        // The key is multiplier under impulse, giving the path impulse.multiplier, and the
        // translation key follows that short name rather than the field name.
        IMPULSE_MULTIPLIER = b.comment("Multiplies Tree Physics' impulse_force/impulse_torque for Dynamic Trees trees.")
                .translation("sylatro.configuration.multiplier")
                .defineInRange("multiplier", 1.0, 0.0, 10.0);

        b.pop();

        b.comment(
                        "What comes off the tree as it comes down.",
                        "Every hard contact the tree makes is checked, so it loses pieces where it hits, again and",
                        "again, over the course of the fall. Dynamic Trees' leaves are walk-through blocks with no",
                        "collision shape, so the physics engine bakes no collider for them and a leaf can never",
                        "report an impact of its own; it is the wood that lands, and the foliage around it goes too.")
                .push("impact");

        // At the default of 100 every block is breakable on a hard enough contact, by its
        // description; lower settings let fewer blocks give way, foliage first and thick trunks
        // last.
        IMPACT_BREAK_PERCENT = b.comment(
                        "How fragile the tree is when it comes down hard. Applies to every crash it makes, not just the",
                        "first — a trunk that lands, rolls and slams into a rock face crashes three times — and each",
                        "one only threatens the wood that actually took the blow and the foliage right around it. The",
                        "tree comes apart over the course of the fall, where it hits, rather than all at once.",
                        "  0   = nothing ever breaks; the tree comes down in one piece.",
                        "  100 = every block is breakable, so a tree that keeps crashing loses everything it lands on.",
                        "In between it is a threshold on how tough a block can be and still give way: foliage goes",
                        "first, then twigs, and it takes a high setting before a thick trunk breaks up. Whatever does",
                        "break still drops its logs, sticks and saplings.")
                .translation("sylatro.configuration.break_percent")
                .defineInRange("break_percent", 100, 0, 100);

        // At the default of 0.0, by its description, contact of any strength can break pieces,
        // with wood-on-wood contact filtered out separately.
        IMPACT_MIN_CRASH_SPEED = b.comment(
                        "How hard a blow has to be before it breaks anything off. Below this, contact does nothing.",
                        "Most of the work is done by ignoring wood-on-wood contact rather than by this number: a trunk",
                        "lying on the ground is in permanent contact with its own timber and reports it endlessly, and",
                        "that is what is filtered out. This is only a floor under the rest.")
                .translation("sylatro.configuration.min_crash_speed")
                .defineInRange("min_crash_speed", 0.0, 0.0, 64.0);

        FLIMSY_BRANCH_RADIUS = b.comment(
                        "Branches this thin or thinner are treated as foliage rather than as wood (Dynamic Trees radii:",
                        "1 is a twig, 8 is a full log, thicker still for a big trunk).",
                        "They break as readily as leaves do, and — like leaves — they hold nothing up: a trunk coming",
                        "down through a canopy or snapping a twig has not landed on anything, and keeps breaking. Above",
                        "this the wood starts to matter, ramping up to a full trunk that only the highest fragility",
                        "settings will touch.",
                        "Raise it and more of the tree shatters like brush; set it to 0 and every branch is solid wood.")
                .translation("sylatro.configuration.flimsy_branch_radius")
                .defineInRange("flimsy_branch_radius", 5, 0, 16);

        b.pop();

        b.comment("Chopping a tree, standing or fallen.").push("harvest");

        // Worked from its description: at 1.0 a quarter-thickness branch costs a quarter of its
        // log's time, and at 2.0 the same branch costs half the log's time.
        BRANCH_HARDNESS_MULTIPLIER = b.comment(
                        "Multiplies how long a branch takes to chop through.",
                        "At 1.0 a full-thickness branch costs exactly what its vanilla log costs, and thinner branches",
                        "cost less in proportion to the wood in them (a quarter-thickness branch, a quarter of the",
                        "time; a twig, almost none). Above 1 makes wood tougher, below 1 quicker.",
                        "This replaces Dynamic Trees' own hardness curve, which charges eight times the log for a full",
                        "branch — right for felling a whole tree in one cut, far too much when you cut a felled tree up",
                        "block by block.")
                .translation("sylatro.configuration.branch_hardness_multiplier")
                .defineInRange("branch_hardness_multiplier", 1.0, 0.05, 64.0);

        // Defaults to true; its description has the stump come out in one hit once the tree above
        // it has come down.
        PROTECT_TREE_BASE = b.comment(
                        "Hold the block a standing tree grows out of shut until the tree above it has come down.",
                        "Cutting that one block fells the whole tree in a single swing, which skips everything this mod",
                        "is for: nothing gets chopped where it lies and no tree is ever cut halfway up. With this on,",
                        "a tree has to be cut somewhere along its trunk, and the stump comes out afterwards in one hit.")
                .translation("sylatro.configuration.protect_tree_base")
                .define("protect_tree_base", true);

        b.pop();

        b.comment("How a fallen tree comes apart when it is cut.").push("splitting");

        LOOSE_FOLIAGE_MAX = b.comment(
                        "A clump of leaves cut free of every branch comes apart into drops instead of becoming a",
                        "physics object of its own, up to this many blocks. Larger clumps still fall as one piece.",
                        "0 = every clump becomes its own physics object, however small.")
                .translation("sylatro.configuration.loose_foliage_max")
                .defineInRange("loose_foliage_max", 4, 0, 256);

        b.pop();

        // build fixes the key structure, so any define added after this line would not be part of
        // SPEC.
        SPEC = b.build();
    }

    /**
     * Static holder only; the private constructor prevents instances.
     */
    private DTPConfig() {}
}
