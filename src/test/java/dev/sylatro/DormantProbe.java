package dev.sylatro;

import com.dtteam.dynamictrees.block.branch.BranchBlock;

import java.nio.file.Files;

import net.neoforged.fml.ModLoader;

/** Run in a JVM of its own by ModLoadTest, with a host missing a mod: prints what the mod did. */
public final class DormantProbe {
    public static void main(String[] args) throws Exception {
        try (TestHost host = new TestHost(Files.createTempDirectory("world"))) {
            System.out.println("woven " + ModLoadTest.woven(BranchBlock.class)
                    + ", configs " + ModLoader.container(SylaTro.MOD_ID).getConfigs().size()
                    + ", server listener " + ModLoadTest.serverListenerRan(host));
        }
    }
}
