// Stand-in for the host: a registry entry that is filled in when its register binds.
package net.neoforged.neoforge.registries;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private static final Map<ResourceKey<?>, Object> BOUND = new HashMap<>();
    protected final ResourceKey<R> key;
    private T value;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    @SuppressWarnings("unchecked")
    void bind(Object value) {
        this.value = (T) value;
        BOUND.put(key, value);
    }

    @SuppressWarnings("unchecked")
    @Override
    public T get() {
        if (value == null) {
            value = (T) BOUND.get(key);
            if (value == null) throw new IllegalStateException("Registry entry not bound yet: " + key);
        }
        return value;
    }

    public ResourceKey<R> getKey() {
        return key;
    }

    public Identifier getId() {
        return key.identifier();
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + key + "}";
    }
}
