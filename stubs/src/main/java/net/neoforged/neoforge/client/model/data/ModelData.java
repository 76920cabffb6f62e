// Stand-in for NeoForge's ModelData: an immutable map of model properties.
package net.neoforged.neoforge.client.model.data;

import java.util.HashMap;
import java.util.Map;

public final class ModelData {
    public static final ModelData EMPTY = new ModelData(Map.of());

    private final Map<ModelProperty<?>, Object> values;

    private ModelData(Map<ModelProperty<?>, Object> values) {
        this.values = values;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(ModelProperty<T> property) {
        return (T) values.get(property);
    }

    public static Builder builder() { return new Builder(Map.of()); }

    public Builder derive() { return new Builder(values); }

    public static final class Builder {
        private final Map<ModelProperty<?>, Object> values;

        private Builder(Map<ModelProperty<?>, Object> values) {
            this.values = new HashMap<>(values);
        }

        public <T> Builder with(ModelProperty<T> property, T value) {
            // The value is stored without any check in this stub, whereas NeoForge's with()
            // rejects a value that fails the ModelProperty's predicate.
            values.put(property, value);
            return this;
        }

        public ModelData build() { return new ModelData(Map.copyOf(values)); }
    }
}
