// Stand-in for FML's FMLEnvironment: the side of this run, from system property host.dist (default CLIENT).
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    /** Not final: a host or test may set it before loading mods. */
    public static Dist dist = Dist.valueOf(System.getProperty("host.dist", "CLIENT"));

    private FMLEnvironment() {}
}
