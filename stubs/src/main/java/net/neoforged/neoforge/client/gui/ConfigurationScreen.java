// Stand-in for NeoForge's ConfigurationScreen: lists a mod's config entries, named from its en_us lang file.
package net.neoforged.neoforge.client.gui;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ConfigurationScreen extends Screen {
    /**
     * One config value: its section path ("impact"), own key, translated name (the bare translation key when
     * the lang file lacks it), comment and value (the current one while loaded, else the default).
     */
    public record Entry(String section, String key, String name, String comment, Object value) {
    }

    protected final Screen parent;
    private final List<Entry> entries = new ArrayList<>();

    public ConfigurationScreen(ModContainer mod, Screen parent) {
        this.parent = parent;
        // Names are read straight from the mod's own en_us.json in this stub, whereas NeoForge
        // translates entry names through the game's currently loaded language.
        Map<String, String> lang = readLang(mod.getModId());
        for (ModConfig config : mod.getConfigs()) {
            if (!(config.getSpec() instanceof ModConfigSpec spec)) {
                continue;
            }
            for (ModConfigSpec.ConfigValue<?> value : spec.getValues()) {
                List<String> path = value.getPath();
                String key = path.get(path.size() - 1);
                String nameKey = value.getTranslationKey() != null ? value.getTranslationKey() : key;
                entries.add(new Entry(String.join(".", path.subList(0, path.size() - 1)), key,
                        lang.getOrDefault(nameKey, nameKey), value.getComment(),
                        spec.isLoaded() ? value.get() : value.getDefault()));
            }
        }
    }

    public List<Entry> getEntries() {
        return entries;
    }

    /** One line per entry: {@code [section] Name = value  # first comment line}. */
    public String render() {
        return entries.stream()
                .map(e -> "[" + e.section() + "] " + e.name() + " = " + e.value()
                        + (e.comment() == null ? "" : "  # " + e.comment().lines().findFirst().orElse("")))
                .collect(Collectors.joining("\n"));
    }

    /** Reads assets/<modid>/lang/en_us.json, a flat JSON object of strings: keys and values alternate. */
    private static Map<String, String> readLang(String modId) {
        Map<String, String> lang = new HashMap<>();
        String json;
        try (InputStream in = ConfigurationScreen.class.getClassLoader()
                .getResourceAsStream("assets/" + modId + "/lang/en_us.json")) {
            if (in == null) {
                return lang;
            }
            json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        List<String> strings = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            if (json.charAt(i) != '"') {
                continue;
            }
            StringBuilder text = new StringBuilder();
            for (i++; json.charAt(i) != '"'; i++) {
                char c = json.charAt(i);
                if (c == '\\') {
                    c = json.charAt(++i);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(json.substring(i + 1, i + 5), 16);
                        i += 4;
                    } else if (c == 'n') {
                        c = '\n';
                    } else if (c == 't') {
                        c = '\t';
                    }
                }
                text.append(c);
            }
            strings.add(text.toString());
        }
        for (int i = 0; i + 1 < strings.size(); i += 2) {
            lang.put(strings.get(i), strings.get(i + 1));
        }
        return lang;
    }
}
