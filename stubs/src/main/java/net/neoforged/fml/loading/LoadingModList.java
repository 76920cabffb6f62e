// Stand-in for FML's LoadingModList: the mods declared by every META-INF/neoforge.mods.toml on the class path.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

/**
 * A declared mod is present when system property {@code host.mods} (a comma list, default all four) names it.
 */
public final class LoadingModList {
    private static final String DEFAULT_MODS = "sylatro,dynamictrees,sable,treephysics";
    private static LoadingModList instance;

    private final List<ModFileInfo> modFiles = new ArrayList<>();
    private final Map<String, ModFileInfo> present = new HashMap<>();

    /** One mods.toml: the class-path root (directory or jar) holding it, its mod ids and its mixin configs. */
    public record ModFileInfo(Path root, List<String> modIds, List<String> mixinConfigs) {
    }

    public static synchronized LoadingModList get() {
        if (instance == null) {
            try {
                instance = new LoadingModList();
            } catch (IOException | URISyntaxException e) {
                throw new IllegalStateException("Cannot read the mods.toml files", e);
            }
        }
        return instance;
    }

    private LoadingModList() throws IOException, URISyntaxException {
        Set<String> wanted = Set.of(System.getProperty("host.mods", DEFAULT_MODS).split("\\s*,\\s*"));
        for (URL url : Collections.list(getClass().getClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
            Config toml;
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                toml = new TomlParser().parse(reader);
            }
            ModFileInfo file = new ModFileInfo(root(url), strings(toml, "mods", "modId"), strings(toml, "mixins", "config"));
            modFiles.add(file);
            for (String id : file.modIds()) {
                if (wanted.contains(id)) {
                    present.put(id, file);
                }
            }
        }
    }

    /** The mods.toml that declares this mod, or null when the mod is not present. */
    public ModFileInfo getModFileById(String modId) {
        return present.get(modId);
    }

    /** Every mods.toml on the class path, present mods or not. */
    public List<ModFileInfo> getModFiles() {
        return modFiles;
    }

    private static List<String> strings(Config toml, String table, String key) {
        List<Config> entries = toml.getOrElse(table, List.of());
        return entries.stream().map(entry -> entry.<String>get(key)).toList();
    }

    private static Path root(URL url) throws URISyntaxException {
        String text = url.toString();
        if (text.startsWith("jar:")) {
            return Path.of(new URI(text.substring(4, text.indexOf("!/"))));
        }
        return Path.of(url.toURI()).getParent().getParent();
    }
}
