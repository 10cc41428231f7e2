// Stand-in for the host: a set of registry entries, either listed or named by a tag.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.tags.TagKey;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    List<Holder<T>> contents();

    default Stream<Holder<T>> stream() { return contents().stream(); }

    default Optional<TagKey<T>> unwrapKey() { return Optional.empty(); }

    default int size() { return contents().size(); }

    default boolean contains(Holder<T> holder) { return contents().contains(holder); }

    @Override
    default Iterator<Holder<T>> iterator() { return contents().iterator(); }

    class Named<T> implements HolderSet<T> {
        private final Registry<T> registry;
        private final TagKey<T> key;

        Named(Registry<T> registry, TagKey<T> key) {
            this.registry = registry;
            this.key = key;
        }

        public TagKey<T> key() { return key; }

        @Override
        public Optional<TagKey<T>> unwrapKey() { return Optional.of(key); }

        /**
         * A tag that was never bound gives an empty list here; the game throws when an unbound
         * tag's contents are read.
         */
        @Override
        public List<Holder<T>> contents() { return registry.tagContents(key); }
    }
}
