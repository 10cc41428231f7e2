// Stand-in for the host: posted on the mod bus once per registry so deferred registers can fill it.
package net.neoforged.neoforge.registries;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.Event;

public class RegisterEvent extends Event {
    private final ResourceKey<? extends Registry<?>> registryKey;
    private final BiFunction<Identifier, Object, Holder<?>> sink;
    private final Map<Identifier, Holder<?>> registered = new HashMap<>();

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey, BiFunction<Identifier, Object, Holder<?>> sink) {
        this.registryKey = registryKey;
        this.sink = sink;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registryKey;
    }

    Holder<?> registered(Identifier id) {
        return registered.get(id);
    }

    public <T> void register(ResourceKey<? extends Registry<T>> key, Identifier id, Supplier<T> value) {
        if (registryKey.equals(key)) registered.put(id, sink.apply(id, value.get()));
    }
}
