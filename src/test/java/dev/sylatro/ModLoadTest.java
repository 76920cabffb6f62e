/*
 * Checks how the mod boots alongside Dynamic Trees, Sable and Tree Physics. With all three
 * present, the mixins are applied, the server config is registered and the server tick listener
 * retires empty sub-levels. With Sable missing, a child JVM runs DormantProbe and the output shows
 * that nothing was applied. Client-only wiring and the server config's lifetime are checked too.
 * Tests that change global state, such as System.err or FMLEnvironment.dist, put it back in
 * finally blocks so that later tests see the normal client setup.
 */
package dev.sylatro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dtteam.dynamictrees.block.branch.BranchBlock;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.sylatro.client.BaseFade;
import dev.sylatro.fell.FallenTrees;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModLoadTest {
    @TempDir
    Path world;

    static boolean woven(Class<?> target) {
        // This looks for a declared method whose name contains the prefix, which marks that the
        // mixin was applied to the class.
        return Arrays.stream(target.getDeclaredMethods()).anyMatch(m -> m.getName().contains("sylatro$"));
    }

    /** Boots a world, tracks an emptied sub-level and ticks 40 times: whether the watch retired it. */
    static boolean serverListenerRan(TestHost host) {
        // The test uses a dirt sub-level that is already empty, so only the watch's retirement can
        // remove it.
        ServerSubLevel sub = host.emptySubLevel(new BlockPos(5, 70, 5));
        FallenTrees.track(sub);
        host.tick(40);
        return sub.isRemoved();
    }

    @Test
    void withAllThreeModsTheMixinsAreWovenAndFellingIsActive() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Stderr is captured during boot, since the activation line is logged there.
        System.setErr(new PrintStream(log, true));
        try (TestHost host = new TestHost(world)) {
            // Stderr goes back to normal as soon as the host is up, so the asserts print as usual.
            System.setErr(err);
            assertTrue(woven(BranchBlock.class));
            assertTrue(log.toString().contains("Dynamic Trees felling ACTIVE"), log.toString());
            List<ModConfig> configs = ModLoader.container(SylaTro.MOD_ID).getConfigs();
            // The first registered config is the SERVER config, backed by DTPConfig.SPEC.
            assertEquals(ModConfig.Type.SERVER, configs.get(0).getType());
            assertEquals(DTPConfig.SPEC, configs.get(0).getSpec());
            assertTrue(serverListenerRan(host));
        } finally {
            System.setErr(err);
        }
    }

    @Test
    void withoutSableTheModStaysDormant() throws Exception {
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        // The child JVM reuses this JVM's classpath and the host agent, but its mod list has no
        // sable.
        Process probe = new ProcessBuilder(java, "-javaagent:" + System.getProperty("host.agent"),
                "-Dhost.mods=sylatro,dynamictrees,treephysics", "-cp", System.getProperty("java.class.path"),
                DormantProbe.class.getName()).redirectErrorStream(true).start();
        // Output is read to its end before waiting, so a full pipe cannot stall the child. The
        // child must then exit within 60 seconds.
        String out = new String(probe.getInputStream().readAllBytes());
        assertTrue(probe.waitFor(60, TimeUnit.SECONDS));
        assertTrue(out.contains("dormant — needs all of dynamictrees, sable, treephysics; skipping its mixins."), out);
        assertTrue(out.contains("Dynamic Trees felling dormant"), out);
        // Even when dormant, one config is registered, while nothing is applied and no listener
        // runs.
        assertTrue(out.contains("woven false, configs 1, server listener false"), out);
    }

    @Test
    void clientWiringHappensOnTheClientOnly() throws Exception {
        BlockPos pos = new BlockPos(1, 2, 3);
        try (TestHost host = new TestHost(world)) {
            ModContainer mod = ModLoader.container(SylaTro.MOD_ID);
            assertTrue(mod.getCustomExtension(IConfigScreenFactory.class).isPresent());
            BaseFade.strength(pos, true);
            BaseFade.strength(pos, false);
            for (int i = 0; i < 5; i++) Minecraft.getInstance().tick();
            // After the first call with true and the second with false, five client ticks bring
            // the strength down to 0.75.
            assertEquals(0.75F, BaseFade.strength(pos, false));
        }
        assertEquals(null, BaseFade.strength(pos, false)); // logging out forgot the fade

        // On a dedicated server the screen factory is not registered and client ticks leave the
        // fade at 1.
        FMLEnvironment.dist = Dist.DEDICATED_SERVER;
        try (TestHost host = new TestHost(Files.createDirectories(world.resolve("server")))) {
            assertFalse(ModLoader.container(SylaTro.MOD_ID).getCustomExtension(IConfigScreenFactory.class).isPresent());
            BaseFade.strength(pos, true);
            BaseFade.strength(pos, false);
            for (int i = 0; i < 5; i++) Minecraft.getInstance().tick();
            assertEquals(1F, BaseFade.strength(pos, false));
        } finally {
            FMLEnvironment.dist = Dist.CLIENT;
            // Fades from the server run are cleared so the next test starts with none.
            BaseFade.forgetAll();
        }
    }

    @Test
    void theServerConfigLoadsWithTheWorld() throws Exception {
        ModLoader.load();
        // Before any world is loaded, reading a config value throws IllegalStateException.
        assertThrows(IllegalStateException.class, DTPConfig.IMPACT_BREAK_PERCENT::get);
        try (TestHost host = new TestHost(world, "[impact]\nbreak_percent = 40\n")) {
            assertEquals(40, DTPConfig.IMPACT_BREAK_PERCENT.get());
            // The values from the toml file are read, and any value it omits keeps its default.
            assertEquals(4096, DTPConfig.MAX_BLOCKS.get());
        }
        // Stopping the world unloads the config again.
        assertThrows(IllegalStateException.class, DTPConfig.IMPACT_BREAK_PERCENT::get);
    }
}
