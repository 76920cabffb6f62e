/*
 * Checks the client-side parts against a running client: the config screen built from DTPConfig,
 * the shading drawn at the foot of a standing trunk as it fades after felling, and the ring
 * sprites on a thick trunk's faces. The static MC instance is ticked by hand so that fades and
 * chunk rebuilds advance one frame at a time. The two helpers read back the quads the level
 * renderer drew at a position.
 */
package dev.sylatro;

import static dev.sylatro.TestHost.ROOT;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.sylatro.client.BaseFade;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientTest {
    @TempDir
    Path world;

    static final Minecraft MC = Minecraft.getInstance();

    /** The red channel of the drawn vertices at the bottom (y = 0) of the block, or -1 when nothing is drawn. */
    static int bottomRed(BlockPos pos) {
        // Each vertex is 8 ints. Int 1 holds y as float bits and int 3 holds the packed colour,
        // whose low byte is read here as red. Only the first vertex found at y = 0 counts.
        for (BakedQuad quad : MC.levelRenderer.getDrawn(pos))
            for (int v = 0; v < 4; v++)
                if (Float.intBitsToFloat(quad.getVertices()[v * 8 + 1]) == 0F) return quad.getVertices()[v * 8 + 3] & 0xFF;
        // A result of -1 means no drawn quad has a vertex at the block's bottom.
        return -1;
    }

    static List<String> sprites(BlockPos pos, Direction face) {
        // The sprite paths come out in the order the quads were drawn, so the list asserts also
        // pin that order.
        return MC.levelRenderer.getDrawn(pos).stream().filter(q -> q.getDirection() == face)
                .map(q -> q.getSprite().name().getPath()).toList();
    }

    @Test
    void theConfigScreenListsEveryValue() throws Exception {
        try (TestHost host = new TestHost(world)) {
            DTPConfig.IMPACT_BREAK_PERCENT.set(40);
            ModContainer mod = ModLoader.container(SylaTro.MOD_ID);
            // This builds the screen through the mod's registered config screen factory, with no
            // parent screen.
            var screen = (ConfigurationScreen) mod.getCustomExtension(IConfigScreenFactory.class).get().createScreen(mod, null);
            // There is one entry per value in the spec, and no value is missing or doubled.
            assertEquals(DTPConfig.SPEC.getValues().size(), screen.getEntries().size());
            var entry = screen.getEntries().stream().filter(e -> e.name().equals("Break Percent")).findFirst().get();
            assertEquals("impact", entry.section());
            assertEquals(40, entry.value());
            assertTrue(entry.comment().startsWith("How fragile the tree is"));
        }
    }

    @Test
    void theStandingBaseIsShadedAndFadesOnceTheTreeIsFelled() throws Exception {
        try (TestHost host = new TestHost(world)) {
            host.plant(ROOT, 8, 6, false);
            BlockPos base = ROOT.above();
            MC.tick();
            // 255 × (1 − 0.35) = 165.75, which rounds to 166. The block above the base is drawn
            // unshaded, at 255.
            assertEquals(166, bottomRed(base)); // 1 - 0.35 at the foot
            assertEquals(255, bottomRed(base.above()));

            // Felling keeps the shade for the first tick. The fade then runs over 20 ticks.
            host.chop(base.above());
            MC.tick();
            assertEquals(166, bottomRed(base));
            for (int i = 0; i < 10; i++) MC.tick();
            // Ten ticks in, the strength is 0.5: 255 × (1 − 0.175) = 210.4, which gives 210.
            assertEquals(210, bottomRed(base)); // half way: 1 - 0.35 × 0.5
            for (int i = 0; i < 10; i++) MC.tick();
            assertEquals(255, bottomRed(base));
            MC.tick();
            // Once the fade ends, the base is rebuilt on one more tick and not on the tick after.
            assertTrue(MC.levelRenderer.getRebuilt().contains(base));
            MC.tick();
            assertFalse(MC.levelRenderer.getRebuilt().contains(base));

            host.plant(ROOT.offset(20, 0, 0), 8, 6, false);
            MC.tick();
            MC.logout();
            // Logging out clears every fade, so strength has no entry for the second tree's base.
            assertEquals(null, BaseFade.strength(ROOT.offset(20, 1, 0), false));
        }
    }

    @Test
    void aThickTrunkShowsItsBottomRingsUnderneath() throws Exception {
        try (TestHost host = new TestHost(world)) {
            // The oak is planted with thick true and base radius 12.
            host.plant(ROOT, 6, 12, true);
            MC.tick();
            BlockPos base = ROOT.above(), above = ROOT.above(2);
            assertEquals(List.of("block/oak_rings_12", "block/oak_bot_rings_12", "block/oak_bot_rings_12"), sprites(base, Direction.DOWN));
            assertEquals(List.of("block/oak_rings_10", "block/oak_bot_rings_10", "block/oak_top_bark_10"), sprites(above, Direction.DOWN));
            assertEquals(List.of("block/oak_rings_12", "block/oak_top_rings_12", "block/oak_top_bark_12"), sprites(base, Direction.UP));
        }
    }
}
