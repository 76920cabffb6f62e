/*
 * Sets up a server and client to run the tests against. It loads the mods, starts a world, joins
 * the client to it and places an iron-axe player there. It then gives the tests short calls to
 * plant and chop trees and to read back state. Callers use it in try-with-resources, because close
 * stops the server and logs the client out. That also clears client state such as fades, so each
 * test starts afresh. Every read goes through level and the sub-level holding map, so results
 * reflect the world at the moment of the call.
 */
package dev.sylatro;

import com.dtteam.dynamictrees.entity.FallingTreeEntity;
import com.dtteam.dynamictrees.tree.family.Family;

import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.storage.holding.SubLevelHoldingChunkMap;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;

/** Boots the stand-in host with the mod as the game does, starts a world, joins it and stands a player in it. */
final class TestHost implements AutoCloseable {
    /**
     * Trees planted at ROOT have their base at height 65 and the player standing to the east.
     */
    static final BlockPos ROOT = new BlockPos(0, 64, 0);

    final MinecraftServer server;
    final ServerLevel level;
    final ServerPlayer player;

    TestHost(Path world) throws IOException {
        this(world, null);
    }

    /** serverToml: the world's serverconfig/sylatro-server.toml, or null for none. */
    TestHost(Path world, String serverToml) throws IOException {
        // The toml file must be written before ModLoader.load and the server start, so that the
        // world's config picks it up.
        if (serverToml != null) {
            Files.createDirectories(world.resolve("serverconfig"));
            Files.writeString(world.resolve("serverconfig/sylatro-server.toml"), serverToml);
        }
        ModLoader.load();
        server = MinecraftServer.start(world, 7L);
        level = server.overworld();
        Minecraft.getInstance().joinWorld(level);
        // The player stands at x 4.5, east of ROOT, which sets the direction of the push when a
        // tree is felled.
        player = new ServerPlayer(level, new Vec3(4.5, 64, 0.5));
        player.setMainHandItem(new ItemStack(Items.IRON_AXE));
    }

    void plant(BlockPos root, int height, int radius, boolean thick) {
        Family.OAK.getCommonSpecies().plant(level, root, height, radius, thick);
    }

    boolean chop(BlockPos pos) {
        return player.gameMode.destroyBlock(pos);
    }

    /** Plants an 8-high oak of base radius 6 at root and chops its trunk four blocks up: the fallen tree. */
    ServerSubLevel fell(BlockPos root) {
        plant(root, 8, 6, false);
        chop(root.above(4));
        // The newest sub-level is taken to be the last loaded one.
        return subLevels().get(subLevels().size() - 1);
    }

    /** A sub-level that had one block and has none left. */
    ServerSubLevel emptySubLevel(BlockPos pos) {
        level.setBlock(pos, Blocks.DIRT.defaultBlockState(), 3);
        ServerSubLevel sub = SubLevelAssemblyHelper.assembleBlocks(level, pos, List.of(pos), new BoundingBox3i(pos, pos));
        // The block is removed at its plot position, because assembly moved it into the sub-level.
        level.removeBlock(sub.getPlot().toPlot(pos), false);
        return sub;
    }

    void empty(ServerSubLevel sub) {
        // This removes every block in the sub-level's plot but does not retire the sub-level
        // itself.
        level.blockPositions().stream().filter(sub.getPlot()::holds).forEach(p -> level.removeBlock(p, false));
    }

    List<ServerSubLevel> subLevels() {
        // Sub-levels already removed are skipped, so tests count only live trees.
        return SubLevelHoldingChunkMap.get(level).getLoaded().stream().filter(s -> !s.isRemoved()).toList();
    }

    List<ItemEntity> drops() {
        return level.getAllEntities().stream().filter(ItemEntity.class::isInstance).map(ItemEntity.class::cast).toList();
    }

    /** How many of the named item lie dropped. */
    int dropped(String item) {
        // Item names are compared by their string form, and stack counts are summed, not entities.
        return drops().stream().filter(e -> e.getItem().getItem().toString().equals(item))
                .mapToInt(e -> e.getItem().getCount()).sum();
    }

    long fallingTrees() {
        return level.getAllEntities().stream().filter(FallingTreeEntity.class::isInstance).count();
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server.tickServer();
    }

    @Override
    public void close() {
        // The server stops before the client logs out.
        server.stop();
        Minecraft.getInstance().logout();
    }
}
