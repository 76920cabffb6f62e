// Stand-in for Minecraft's client main: the example. Boots the stand-in host with the mods (single player),
// starts a world, fells a Dynamic Trees tree as a player would, and prints what happened.
package net.minecraft.client.main;

import com.dtteam.dynamictrees.tree.family.Family;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.storage.holding.SubLevelHoldingChunkMap;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

/**
 * Unlike Minecraft's client main, which reads launch options and opens the game window, this runs
 * one fixed script: it loads the mods, starts a world in the given or a temporary folder with seed
 * 42, plants an oak, has a player holding an iron axe break two of its blocks, ticks the server
 * once and prints what resulted.
 */
public final class Main {
    public static void main(String[] args) throws Exception {
        System.out.println("== boot (" + FMLEnvironment.dist + ")");
        ModLoader.load();
        for (String id : new String[] { "sylatro", "dynamictrees", "sable", "treephysics" })
            System.out.println(id + (ModList.get().isLoaded(id) ? " present" : " absent"));
        ModContainer mod = ModLoader.container("sylatro");
        System.out.println("sylatro configs: " + mod.getConfigs().stream().map(c -> c.getFileName()).toList());

        Path world = args.length > 0 ? Path.of(args[0]) : Files.createTempDirectory("world");
        System.out.println("== world " + world);
        MinecraftServer server = MinecraftServer.start(world, 42L);
        ServerLevel level = server.overworld();
        Minecraft.getInstance().joinWorld(level);
        mod.getCustomExtension(IConfigScreenFactory.class)
                .ifPresent(f -> System.out.println("config screen:\n" + ((ConfigurationScreen) f.createScreen(mod, null)).render()));

        BlockPos root = new BlockPos(0, 64, 0);
        Family.OAK.getCommonSpecies().plant(level, root, 8, 6, false);
        ServerPlayer player = new ServerPlayer(level, new Vec3(3.5, 65, 0.5));
        player.setMainHandItem(new ItemStack(Items.IRON_AXE));
        System.out.println("== planted an oak at " + root + ", " + level.blockPositions().size() + " blocks");

        System.out.println("break the base " + root.above() + ": " + (player.gameMode.destroyBlock(root.above()) ? "broken" : "refused"));
        BlockPos cut = root.above(4);
        System.out.println("chop the trunk at " + cut + ": " + (player.gameMode.destroyBlock(cut) ? "broken" : "refused"));
        server.tickServer();

        for (ServerSubLevel sub : SubLevelHoldingChunkMap.get(level).getLoaded())
            System.out.println("sub-level '" + sub.getName() + "': " + sub.blockCount() + " blocks, user data "
                    + sub.getUserDataTag() + ", velocity " + sub.latestLinearVelocity + ", spin " + sub.latestAngularVelocity);
        for (Entity e : level.getAllEntities()) System.out.println("entity: " + e);
        System.out.println("axe damage: " + player.getMainHandItem().getDamageValue());
        System.out.println("blocks left in the open world: " + level.blockPositions().stream()
                .filter(p -> p.getX() < 1_000_000).count());

        server.stop();
        Minecraft.getInstance().logout();
    }

    private Main() {}
}
