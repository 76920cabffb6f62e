// Stand-in for NeoForge's ModConfigSpec: typed config values built in sections, loaded from TOML by the host.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.DoubleSupplier;
import java.util.function.Function;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.toml.TomlParser;

import net.neoforged.fml.config.IConfigSpec;

public final class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;
    private boolean loaded;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
        for (ConfigValue<?> value : values) {
            value.spec = this;
        }
    }

    /** Every value, in the order defined. */
    public List<ConfigValue<?>> getValues() {
        return values;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Takes each value from the config; one missing, of the wrong type or out of range takes its default. */
    public void load(UnmodifiableConfig config) {
        for (ConfigValue<?> value : values) {
            value.load(config.get(value.path));
        }
        loaded = true;
    }

    @Override
    public void load(Path file) {
        if (!Files.exists(file)) {
            load(Config.inMemory());
            return;
        }
        try (Reader reader = Files.newBufferedReader(file)) {
            load(new TomlParser().parse(reader));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void unload() {
        loaded = false;
    }

    public static final class Builder {
        private final List<String> current = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;
        private String translation;

        /** Attaches to the next push or define. */
        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        /** Attaches to the next push or define. */
        public Builder translation(String key) {
            translation = key;
            return this;
        }

        public Builder push(String name) {
            current.add(name);
            // A pending comment and translation are discarded in this stub, whereas NeoForge's
            // push keeps them as the new section's own comment and translation key.
            comment = null;
            translation = null;
            return this;
        }

        public Builder pop() {
            current.remove(current.size() - 1);
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(name, new BooleanValue(defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(name, new IntValue(defaultValue, min, max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(name, new DoubleValue(defaultValue, min, max));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }

        private <V extends ConfigValue<?>> V add(String name, V defined) {
            ConfigValue<?> value = defined;
            List<String> path = new ArrayList<>(current);
            path.add(name);
            value.path = List.copyOf(path);
            value.comment = comment;
            value.translationKey = translation;
            values.add(value);
            comment = null;
            translation = null;
            return defined;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final T defaultValue;
        private final Function<Object, T> reader;
        private List<String> path;
        private String comment;
        private String translationKey;
        private ModConfigSpec spec;
        private T value;

        /** The reader turns a raw config value into T, or null when it is not acceptable. */
        ConfigValue(T defaultValue, Function<Object, T> reader) {
            this.defaultValue = defaultValue;
            this.reader = reader;
        }

        @Override
        public T get() {
            checkLoaded();
            return value;
        }

        public void set(T value) {
            checkLoaded();
            // Only the in-memory value changes in this stub, whereas NeoForge's set also writes
            // the value into the loaded config.
            this.value = value;
        }

        public List<String> getPath() {
            return path;
        }

        public T getDefault() {
            return defaultValue;
        }

        public String getComment() {
            return comment;
        }

        public String getTranslationKey() {
            return translationKey;
        }

        private void load(Object raw) {
            T read = raw == null ? null : reader.apply(raw);
            value = read != null ? read : defaultValue;
        }

        private void checkLoaded() {
            if (spec == null || !spec.loaded) {
                throw new IllegalStateException("Cannot get config value before config is loaded.");
            }
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean defaultValue) {
            super(defaultValue, raw -> raw instanceof Boolean b ? b : null);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(int defaultValue, int min, int max) {
            // An out-of-range integer falls back to the default in this stub, whereas NeoForge's
            // range check clamps it to the nearer bound.
            super(defaultValue, raw -> raw instanceof Integer i && i >= min && i <= max ? i : null);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> implements DoubleSupplier {
        DoubleValue(double defaultValue, double min, double max) {
            super(defaultValue, raw -> raw instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max
                    ? n.doubleValue() : null);
        }

        @Override
        public double getAsDouble() {
            return get();
        }
    }
}
