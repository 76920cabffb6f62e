// Stand-in for Tree Physics' config: the push it gives a felled tree.
package com.farcr.treephysics.index;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class TreePhysicsConfig {
    public static final ModConfigSpec.DoubleValue IMPULSE_FORCE;
    public static final ModConfigSpec.DoubleValue IMPULSE_TORQUE;
    public static final ModConfigSpec SPEC;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        b.push("felling");
        IMPULSE_FORCE = b.comment("Speed given to a felled tree, away from the one who cut it.")
                .defineInRange("impulse_force", 2.0, 0.0, 100.0);
        IMPULSE_TORQUE = b.comment("Spin given to a felled tree about the axis it topples over.")
                .defineInRange("impulse_torque", 1.0, 0.0, 100.0);
        b.pop();
        SPEC = b.build();
    }

    private TreePhysicsConfig() {}
}
