// Stand-in for FML's ModLoader: constructs the present mods and loads/unloads their configs for the host.
package net.neoforged.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.LoadingModList;
import net.neoforged.neoforge.common.NeoForge;

public final class ModLoader {
    private static final String MOD_DESCRIPTOR = "L" + Mod.class.getName().replace('.', '/') + ";";
    private static final Map<String, ModContainer> containers = new LinkedHashMap<>();

    /**
     * Makes a fresh NeoForge.EVENT_BUS, then for each present mod a container with its own mod bus, and
     * constructs the mod's {@code @Mod} class, if it has one, with {@code (IEventBus modBus, ModContainer)}.
     */
    public static void load() {
        NeoForge.EVENT_BUS = BusBuilder.builder().build();
        containers.clear();
        LoadingModList mods = LoadingModList.get();
        for (LoadingModList.ModFileInfo file : mods.getModFiles()) {
            Map<String, Class<?>> modClasses = findModClasses(file.root());
            for (String modId : file.modIds()) {
                if (mods.getModFileById(modId) != file) {
                    continue;
                }
                ModContainer container = new ModContainer(modId, BusBuilder.builder().build());
                containers.put(modId, container);
                Class<?> modClass = modClasses.get(modId);
                if (modClass != null) {
                    construct(modClass, container);
                }
            }
        }
    }

    /** The container of a loaded mod, or null. */
    public static ModContainer container(String modId) {
        return containers.get(modId);
    }

    /**
     * Loads every config of this type: defaults, overridden by the file where it exists. A SERVER config's
     * file is {@code dir/serverconfig/<modid>-server.toml} (dir is the world folder); any other type's is
     * {@code dir/config/<modid>-<type>.toml} (dir is the game folder).
     */
    public static void loadConfigs(ModConfig.Type type, Path dir) {
        Path folder = dir.resolve(type == ModConfig.Type.SERVER ? "serverconfig" : "config");
        for (ModConfig config : configs(type)) {
            config.getSpec().load(folder.resolve(config.getFileName()));
        }
    }

    public static void unloadConfigs(ModConfig.Type type) {
        for (ModConfig config : configs(type)) {
            config.getSpec().unload();
        }
    }

    private static List<ModConfig> configs(ModConfig.Type type) {
        return containers.values().stream()
                .flatMap(container -> container.getConfigs().stream())
                .filter(config -> config.getType() == type)
                .toList();
    }

    private static void construct(Class<?> modClass, ModContainer container) {
        try {
            modClass.getDeclaredConstructor(IEventBus.class, ModContainer.class)
                    .newInstance(container.getEventBus(), container);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Mod " + container.getModId() + " failed to construct", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct mod " + container.getModId(), e);
        }
    }

    /** The {@code @Mod} classes under a class-path root (directory or jar), by mod id. */
    private static Map<String, Class<?>> findModClasses(Path root) {
        Map<String, Class<?>> found = new HashMap<>();
        try (FileSystem jar = Files.isDirectory(root) ? null : FileSystems.newFileSystem(root);
             Stream<Path> files = Files.walk(jar == null ? root : jar.getPath("/"))) {
            Path base = jar == null ? root : jar.getPath("/");
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                if (!new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).contains(MOD_DESCRIPTOR)) {
                    continue;
                }
                String name = base.relativize(file).toString().replace('/', '.').replaceAll("\\.class$", "");
                Class<?> type = Class.forName(name, false, ModLoader.class.getClassLoader());
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null) {
                    found.put(mod.value(), type);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return found;
    }

    private ModLoader() {}
}
