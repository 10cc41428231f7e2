// Stand-in for the host: a handle on a registry entry (or on a bare value), with its key, tags and data maps.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.neoforged.neoforge.registries.datamaps.DataMapType;

public interface Holder<T> {
    T value();

    default Optional<ResourceKey<T>> unwrapKey() { return Optional.empty(); }

    default Stream<TagKey<T>> tags() { return Stream.empty(); }

    default boolean is(TagKey<T> tag) { return tags().anyMatch(tag::equals); }

    default boolean is(ResourceKey<T> key) { return unwrapKey().map(key::equals).orElse(false); }

    default boolean is(Identifier id) { return unwrapKey().map(k -> k.identifier().equals(id)).orElse(false); }

    default <A> A getData(DataMapType<T, A> type) { return null; }

    static <T> Holder<T> direct(T value) { return () -> value; }

    class Reference<T> implements Holder<T> {
        private final Registry<T> registry;
        private final ResourceKey<T> key;
        private final T value;
        /**
         * Starts empty, so tag checks on a reference that no tag has been bound to answer false;
         * the game's reference throws until its tags are bound.
         */
        Set<TagKey<T>> tags = Set.of();

        Reference(Registry<T> registry, ResourceKey<T> key, T value) {
            this.registry = registry;
            this.key = key;
            this.value = value;
        }

        @Override
        public T value() { return value; }

        public ResourceKey<T> key() { return key; }

        @Override
        public Optional<ResourceKey<T>> unwrapKey() { return Optional.ofNullable(key); }

        @Override
        public Stream<TagKey<T>> tags() { return tags.stream(); }

        @Override
        public boolean is(TagKey<T> tag) { return tags.contains(tag); }

        @Override
        public <A> A getData(DataMapType<T, A> type) { return key == null ? null : registry.getData(type, key); }

        @Override
        public boolean equals(Object o) {
            return o instanceof Reference<?> r && (key != null ? key.equals(r.key) : value.equals(r.value));
        }

        @Override
        public int hashCode() { return key != null ? key.hashCode() : value.hashCode(); }

        @Override
        public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
