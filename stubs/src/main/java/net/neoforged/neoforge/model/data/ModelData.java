// Stand-in for the host: immutable extra data a block entity hands to its model.
package net.neoforged.neoforge.model.data;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

public final class ModelData {
    public static final ModelData EMPTY = new ModelData(Map.of());

    private final Map<ModelProperty<?>, Object> properties;

    private ModelData(Map<ModelProperty<?>, Object> properties) {
        this.properties = properties;
    }

    public static <T> ModelData of(ModelProperty<T> property, T value) {
        Map<ModelProperty<?>, Object> map = new IdentityHashMap<>();
        map.put(property, value);
        return new ModelData(Collections.unmodifiableMap(map));
    }

    public Set<ModelProperty<?>> getProperties() {
        return properties.keySet();
    }

    public boolean has(ModelProperty<?> property) {
        return properties.containsKey(property);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(ModelProperty<T> property) {
        return (T) properties.get(property);
    }
}
