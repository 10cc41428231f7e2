// Stand-in for the host: a registry, a real map from identifier to value with keys, holders, numeric ids, tags and data maps.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.neoforged.neoforge.registries.datamaps.DataMapType;

public class Registry<T> implements HolderLookup<T>, Iterable<T> {
    private static final Map<ResourceKey<?>, Registry<?>> ALL = new ConcurrentHashMap<>();

    static {
        Object builtIns = net.minecraft.core.registries.BuiltInRegistries.ITEM;
    }

    private final ResourceKey<? extends Registry<T>> key;
    private final Identifier defaultId;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final List<Holder.Reference<T>> byNumber = new ArrayList<>();
    private final Map<T, Integer> numbers = new IdentityHashMap<>();
    private final Map<TagKey<T>, List<Holder<T>>> tags = new LinkedHashMap<>();
    private final Map<DataMapType<T, ?>, Map<ResourceKey<T>, ?>> dataMaps = new IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) { this(key, null); }

    public Registry(ResourceKey<? extends Registry<T>> key, Identifier defaultId) {
        this.key = key;
        this.defaultId = defaultId;
        ALL.put(key, this);
    }

    @SuppressWarnings("unchecked")
    static <T> Optional<Registry<T>> byKey(ResourceKey<? extends Registry<? extends T>> key) {
        return Optional.ofNullable((Registry<T>) ALL.get(key));
    }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    public synchronized Holder.Reference<T> register(Identifier id, T value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + key.identifier());
        Holder.Reference<T> ref = new Holder.Reference<>(this, ResourceKey.create(key, id), value);
        byId.put(id, ref);
        byValue.put(value, ref);
        numbers.put(value, byNumber.size());
        byNumber.add(ref);
        return ref;
    }

    public synchronized void bindTag(TagKey<T> tag, List<Holder<T>> members) {
        List<Holder<T>> old = tags.put(tag, List.copyOf(members));
        if (old != null) for (Holder<T> h : old) if (h instanceof Holder.Reference<T> r) r.tags = without(r.tags, tag);
        for (Holder<T> h : members)
            if (h instanceof Holder.Reference<T> r) {
                Set<TagKey<T>> now = new LinkedHashSet<>(r.tags);
                now.add(tag);
                r.tags = Set.copyOf(now);
            }
    }

    private static <T> Set<TagKey<T>> without(Set<TagKey<T>> set, TagKey<T> tag) {
        Set<TagKey<T>> now = new LinkedHashSet<>(set);
        now.remove(tag);
        return Set.copyOf(now);
    }

    public synchronized <A> void bindData(DataMapType<T, A> type, Map<ResourceKey<T>, A> values) {
        dataMaps.put(type, Map.copyOf(values));
    }

    @SuppressWarnings("unchecked")
    synchronized <A> A getData(DataMapType<T, A> type, ResourceKey<T> entry) {
        Map<ResourceKey<T>, ?> map = dataMaps.get(type);
        return map == null ? null : (A) map.get(entry);
    }

    synchronized List<Holder<T>> tagContents(TagKey<T> tag) { return tags.getOrDefault(tag, List.of()); }

    public synchronized Identifier getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref.key().identifier() : defaultId;
    }

    public synchronized T getValue(Identifier id) {
        Holder.Reference<T> ref = id == null ? null : byId.get(id);
        if (ref == null && defaultId != null) ref = byId.get(defaultId);
        return ref == null ? null : ref.value();
    }

    public synchronized Optional<T> getOptional(Identifier id) {
        return Optional.ofNullable(id == null ? null : byId.get(id)).map(Holder.Reference::value);
    }

    public synchronized boolean containsKey(Identifier id) { return byId.containsKey(id); }

    public synchronized int getId(T value) {
        // Unknown values give -1 even when a default id is set; the game's defaulted registry
        // returns the default entry's id instead.
        return numbers.getOrDefault(value, -1);
    }

    public synchronized T byId(int id) {
        if (id >= 0 && id < byNumber.size()) return byNumber.get(id).value();
        return getValue((Identifier) null);
    }

    public synchronized int size() { return byId.size(); }

    public synchronized Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        Set<Map.Entry<ResourceKey<T>, T>> out = new LinkedHashSet<>();
        for (Holder.Reference<T> ref : byNumber) out.add(new AbstractMap.SimpleImmutableEntry<>(ref.key(), ref.value()));
        return out;
    }

    public synchronized Stream<T> stream() { return new ArrayList<>(byNumber).stream().map(Holder.Reference::value); }

    @Override
    public Iterator<T> iterator() { return stream().iterator(); }

    public synchronized Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        // An unregistered value gets a Reference with a null key here, where the game returns a
        // direct holder.
        return ref != null ? ref : new Holder.Reference<>(this, null, value);
    }

    public synchronized Optional<Holder.Reference<T>> get(Identifier id) { return Optional.ofNullable(byId.get(id)); }

    @Override
    public synchronized Optional<Holder.Reference<T>> get(ResourceKey<T> entry) { return Optional.ofNullable(byId.get(entry.identifier())); }

    /**
     * Always present here, even for a tag nothing has bound, which then reads as empty; the game
     * gives an empty Optional for an unknown tag.
     */
    @Override
    public synchronized Optional<HolderSet.Named<T>> get(TagKey<T> tag) { return Optional.of(new HolderSet.Named<>(this, tag)); }

    public Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) { return tagContents(tag); }

    @Override
    public synchronized Stream<Holder.Reference<T>> listElements() { return new ArrayList<>(byNumber).stream(); }

    public Codec<T> byNameCodec() {
        return Identifier.CODEC.comapFlatMap(id -> {
            Optional<T> value = getOptional(id);
            return value.isPresent() ? DataResult.success(value.get())
                    : DataResult.error(() -> "Unknown registry key in " + key.identifier() + ": " + id);
        }, this::getKey);
    }

    @Override
    public String toString() { return "Registry[" + key.identifier() + "]"; }
}
