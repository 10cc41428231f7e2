// Stand-in for the host: a registry entry that is filled in when its register binds.
package net.neoforged.neoforge.registries;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.neoforged.neoforge.registries.datamaps.DataMapType;

/**
 * No equals or hashCode is defined, so two holders for the same key compare by identity, unlike
 * NeoForge, whose DeferredHolder compares by key.
 */
public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    private static final Map<ResourceKey<?>, Holder<?>> BOUND = new HashMap<>();
    protected final ResourceKey<R> key;
    private Holder<R> delegate;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    @SuppressWarnings("unchecked")
    void bind(Holder<?> holder) {
        this.delegate = (Holder<R>) holder;
        BOUND.put(key, holder);
    }

    @SuppressWarnings("unchecked")
    private Holder<R> delegate() {
        if (delegate == null) {
            delegate = (Holder<R>) BOUND.get(key);
            if (delegate == null) throw new IllegalStateException("Registry entry not bound yet: " + key);
        }
        return delegate;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T get() {
        return (T) delegate().value();
    }

    @Override
    public R value() {
        return delegate().value();
    }

    @Override
    public Optional<ResourceKey<R>> unwrapKey() {
        return Optional.of(key);
    }

    @Override
    public Stream<TagKey<R>> tags() {
        return delegate().tags();
    }

    @Override
    public boolean is(TagKey<R> tag) {
        return delegate().is(tag);
    }

    @Override
    public <A> A getData(DataMapType<R, A> type) {
        return delegate().getData(type);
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
