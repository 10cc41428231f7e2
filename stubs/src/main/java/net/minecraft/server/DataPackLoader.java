// Stand-in for the host: loads the server data packs (data/ on the classpath, then the mods' built-in packs) into the
// registries, the recipe manager and the loot tables, and runs the mods' reload listeners.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagKey;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.event.AddServerReloadListenersEvent;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.registries.DataPackRegistryEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.datamaps.DataMapType;

public final class DataPackLoader implements ResourceManager {
    private record Pack(String id, Path data) {}

    private final List<Pack> packs = new ArrayList<>();
    private final RecipeManager recipes = new RecipeManager();
    private final Map<ResourceKey<LootTable>, LootTable> lootTables = new LinkedHashMap<>();
    private final List<IGlobalLootModifier> lootModifiers = new ArrayList<>();

    /** Finds the packs: every data/ folder on the classpath, then the built-in packs the mods add (on top). */
    public DataPackLoader() throws IOException {
        ClassLoader loader = DataPackLoader.class.getClassLoader();
        Enumeration<URL> roots = loader.getResources("data");
        while (roots.hasMoreElements()) {
            URL url = roots.nextElement();
            packs.add(new Pack(url.toString(), path(url)));
        }
        AddPackFindersEvent finders = new AddPackFindersEvent(PackType.SERVER_DATA);
        ModLoader.postOrPrint(finders);
        for (AddPackFindersEvent.Finder finder : finders.getFinders()) {
            URL url = loader.getResource(finder.location().getPath() + "/data");
            if (url == null) System.out.println("[data] built-in pack " + finder.location() + " not found on the classpath");
            else packs.add(new Pack(finder.location().toString(), path(url)));
        }
    }

    private static Path path(URL url) throws IOException {
        try {
            URI uri = url.toURI();
            try {
                return Path.of(uri);
            } catch (FileSystemNotFoundException notOpen) {
                FileSystems.newFileSystem(uri, Map.of());
                return Path.of(uri);
            }
        } catch (java.net.URISyntaxException e) {
            throw new IOException(e);
        }
    }

    public RecipeManager recipes() {
        return recipes;
    }

    public int packCount() {
        return packs.size();
    }

    /** Files under data/<ns>/<directory>/, by id "ns:directory/rest", each with its stack of packs (bottom first). */
    @Override
    public Map<Identifier, List<Resource>> listResourceStacks(String directory, Predicate<Identifier> filter) {
        Map<Identifier, List<Resource>> found = new java.util.TreeMap<>(java.util.Comparator.comparing(Identifier::toString));
        for (Pack pack : packs) {
            try (Stream<Path> namespaces = Files.list(pack.data())) {
                for (Path ns : namespaces.toList()) {
                    Path dir = ns.resolve(directory);
                    if (!Files.isDirectory(dir)) continue;
                    try (Stream<Path> files = Files.walk(dir)) {
                        for (Path file : files.filter(Files::isRegularFile).toList()) {
                            String rel = dir.relativize(file).toString().replace('\\', '/');
                            Identifier id = Identifier.fromNamespaceAndPath(ns.getFileName().toString().replace("/", ""), directory + "/" + rel);
                            if (!filter.test(id)) continue;
                            found.computeIfAbsent(id, k -> new ArrayList<>()).add(new Resource(pack.id(), () -> Files.newInputStream(file)));
                        }
                    }
                }
            } catch (IOException e) {
                System.out.println("[data] cannot read pack " + pack.id() + ": " + e);
            }
        }
        return found;
    }

    /** The JSON files of one kind: id without the directory and ".json", each with its stack (bottom first). */
    private Map<Identifier, List<JsonElement>> json(String directory) {
        Map<Identifier, List<JsonElement>> out = new LinkedHashMap<>();
        for (Map.Entry<Identifier, List<Resource>> e : listResourceStacks(directory, id -> id.getPath().endsWith(".json")).entrySet()) {
            String path = e.getKey().getPath();
            Identifier id = Identifier.fromNamespaceAndPath(e.getKey().getNamespace(),
                    path.substring(directory.length() + 1, path.length() - ".json".length()));
            List<JsonElement> stack = new ArrayList<>();
            for (Resource r : e.getValue()) {
                try (Reader reader = r.openAsReader()) {
                    stack.add(JsonParser.parseReader(reader));
                } catch (Exception bad) {
                    error(directory, id, "bad JSON: " + bad.getMessage());
                }
            }
            if (!stack.isEmpty()) out.put(id, stack);
        }
        return out;
    }

    private static int errors;

    /** Prints a decode error with its file: data/<ns>/<directory>/<path>.json. */
    private static void error(String directory, Identifier id, String message) {
        errors++;
        System.out.println("[data] error in data/" + id.getNamespace() + "/" + directory + "/" + id.getPath() + ".json: " + message);
    }

    private static String message(DataResult<?> result) {
        return result.error().map(DataResult.Error::message).orElse("?");
    }

    private static void report(String kind, int count, int errorsBefore) {
        System.out.println("[data] " + kind + ": " + count + (errors > errorsBefore ? " (" + (errors - errorsBefore) + " errors)" : ""));
    }

    /** Loads everything in the host's order: datapack registries, tags, data maps, recipes, loot tables, reload listeners. */
    public void load() {
        System.out.println("[data] packs: " + packs.stream().map(Pack::id).toList());
        loadRegistry("damage_type", Registries.DAMAGE_TYPE, DataPackLoader::damageType);
        // Every enchantment file becomes a blank Enchantment here, whatever it holds; the game
        // decodes the whole enchantment definition.
        loadRegistry("enchantment", Registries.ENCHANTMENT, json -> DataResult.success(new net.minecraft.world.item.enchantment.Enchantment()));
        loadRegistry("worldgen/configured_feature", Registries.FEATURE, DataPackLoader::configuredFeature);
        loadRegistry("worldgen/placed_feature", Registries.PLACED_FEATURE, DataPackLoader::placedFeature);
        loadRegistry("worldgen/biome", Registries.BIOME, DataPackLoader::biome);
        loadRegistry("worldgen/structure", Registries.STRUCTURE, DataPackLoader::structure);
        loadRegistry("worldgen/structure_set", Registries.STRUCTURE_SET, DataPackLoader::structureSet);
        Map<Identifier, List<JsonElement>> dimensionTypes = json("dimension_type");
        loadRegistry("dimension", Registries.LEVEL_STEM, json -> dimension(json, dimensionTypes));
        DataPackRegistryEvent.NewRegistry declared = ModLoader.dataPackRegistries();
        if (declared != null) for (DataPackRegistryEvent.Entry<?> entry : declared.getRegistries()) loadDeclared(entry);
        loadTags();
        loadDataMaps();
        loadRecipes();
        loadLootTables();
        loadAdvancements();
        AddServerReloadListenersEvent listeners = NeoForge.EVENT_BUS.post(new AddServerReloadListenersEvent());
        ProfilerFiller profiler = new ProfilerFiller() {};
        int before = errors;
        // Here each listener runs in turn on the calling thread, and a thrown exception is only
        // printed and counted; the game runs its reload listeners through an asynchronous reload
        // instead.
        for (var e : listeners.getListeners().entrySet()) {
            try {
                e.getValue().reload(this, profiler);
            } catch (RuntimeException failed) {
                System.out.println("[data] error in reload listener " + e.getKey() + ": " + failed);
                errors++;
            }
        }
        report("reload listeners", listeners.getListeners().size(), before);
        NeoForge.EVENT_BUS.post(new TagsUpdatedEvent.ServerDataLoad(RegistryAccess.ALL));
    }

    public void applyTo(MinecraftServer server) {
        lootTables.forEach(server.reloadableRegistries()::putLootTable);
        server.reloadableRegistries().lootModifiers().addAll(lootModifiers);
        advancements.forEach(server.getAdvancements()::add);
    }

    private final Map<Identifier, net.minecraft.advancements.AdvancementHolder> advancements = new LinkedHashMap<>();

    /** Advancements by id (in id order), with their parent, display, rewards (experience) and criteria. */
    private void loadAdvancements() {
        int before = errors;
        for (Map.Entry<Identifier, List<JsonElement>> e : json("advancement").entrySet()) {
            try {
                JsonObject json = e.getValue().getLast().getAsJsonObject();
                java.util.Optional<Identifier> parent = json.has("parent")
                        ? java.util.Optional.of(Identifier.parse(json.get("parent").getAsString())) : java.util.Optional.empty();
                Map<String, net.minecraft.advancements.Criterion> criteria = new java.util.LinkedHashMap<>();
                if (json.has("criteria")) {
                    for (Map.Entry<String, JsonElement> c : json.getAsJsonObject("criteria").entrySet()) {
                        JsonObject criterion = c.getValue().getAsJsonObject();
                        criteria.put(c.getKey(), new net.minecraft.advancements.Criterion(
                                Identifier.parse(criterion.get("trigger").getAsString()),
                                criterion.has("conditions") ? criterion.getAsJsonObject("conditions") : new JsonObject()));
                    }
                }
                java.util.Optional<net.minecraft.advancements.DisplayInfo> display = json.has("display")
                        ? java.util.Optional.of(display(json.getAsJsonObject("display"))) : java.util.Optional.empty();
                // Only the experience reward is read, defaulting to 0; the game's rewards can also
                // grant loot, recipes and a function.
                int experience = json.has("rewards") && json.getAsJsonObject("rewards").has("experience")
                        ? json.getAsJsonObject("rewards").get("experience").getAsInt() : 0;
                advancements.put(e.getKey(), new net.minecraft.advancements.AdvancementHolder(e.getKey(),
                        new net.minecraft.advancements.Advancement(parent, display,
                                new net.minecraft.advancements.AdvancementRewards(experience), Map.copyOf(criteria))));
            } catch (RuntimeException failed) {
                error("advancement", e.getKey(), failed.toString());
            }
        }
        report("advancements", advancements.size(), before);
    }

    /**
     * How an advancement is shown: its icon, title and description (text components), background, frame (task, goal
     * or challenge; task by default) and whether it is hidden.
     */
    private static net.minecraft.advancements.DisplayInfo display(JsonObject o) {
        return new net.minecraft.advancements.DisplayInfo(
                net.minecraft.world.item.ItemStackTemplate.CODEC.parse(JsonOps.INSTANCE, o.get("icon")).getOrThrow(),
                text(o.get("title")), text(o.get("description")),
                o.has("background") ? java.util.Optional.of(new net.minecraft.core.ClientAsset.Texture(Identifier.parse(o.get("background").getAsString())))
                        : java.util.Optional.empty(),
                net.minecraft.advancements.AdvancementType.valueOf(o.has("frame")
                        ? o.get("frame").getAsString().toUpperCase(java.util.Locale.ROOT) : "TASK"),
                o.has("hidden") && o.get("hidden").getAsBoolean());
    }

    private static net.minecraft.network.chat.Component text(JsonElement json) {
        return net.minecraft.network.chat.ComponentSerialization.CODEC.parse(JsonOps.INSTANCE, new com.google.gson.JsonPrimitive(json.toString())).getOrThrow();
    }

    @SuppressWarnings("unchecked")
    private static <T> Registry<T> registry(ResourceKey<? extends Registry<? extends T>> key) {
        return RegistryAccess.ALL.<T>lookup(key).orElseGet(() -> new Registry<>((ResourceKey<? extends Registry<T>>) key));
    }

    private interface Decoder<T> {
        DataResult<T> decode(JsonElement json);
    }

    private <T> void loadRegistry(String directory, ResourceKey<? extends Registry<T>> key, Decoder<T> decoder) {
        Registry<T> registry = registry(key);
        int before = errors, count = 0;
        for (Map.Entry<Identifier, List<JsonElement>> e : json(directory).entrySet()) {
            DataResult<T> result;
            try {
                result = decoder.decode(e.getValue().getLast());
            } catch (RuntimeException failed) {
                result = DataResult.error(failed::toString);
            }
            if (result.result().isEmpty()) {
                error(directory, e.getKey(), message(result));
                continue;
            }
            if (registry.containsKey(e.getKey())) continue;
            registry.register(e.getKey(), result.result().get());
            count++;
        }
        report(directory, count, before);
    }

    private <T> void loadDeclared(DataPackRegistryEvent.Entry<T> entry) {
        String directory = entry.key().identifier().getNamespace().equals("minecraft") ? entry.key().identifier().getPath()
                : entry.key().identifier().getNamespace() + "/" + entry.key().identifier().getPath();
        Codec<T> codec = entry.codec();
        loadRegistry(directory, entry.key(), json -> codec.parse(JsonOps.INSTANCE, json));
    }

    private static DataResult<DamageType> damageType(JsonElement json) {
        // Only message_id and exhaustion are read, with exhaustion defaulting to 0; the game's
        // damage type also decodes scaling, effects and death_message_type.
        JsonObject o = json.getAsJsonObject();
        if (!o.has("message_id")) return DataResult.error(() -> "missing message_id");
        return DataResult.success(new DamageType(o.get("message_id").getAsString(), o.has("exhaustion") ? o.get("exhaustion").getAsFloat() : 0.0F));
    }

    /** A configured feature: "type" names a feature codec, "config" (or the object itself) holds its fields. */
    private static DataResult<Feature> configuredFeature(JsonElement json) {
        JsonObject o = json.getAsJsonObject();
        Identifier type = Identifier.parse(o.get("type").getAsString());
        MapCodec<? extends Feature> codec = BuiltInRegistries.FEATURE_TYPE.getOptional(type).orElse(null);
        if (codec == null) return DataResult.error(() -> "unknown feature type " + type);
        JsonElement config = o.has("config") ? o.get("config") : o;
        return codec.codec().parse(JsonOps.INSTANCE, config).map(f -> (Feature) f);
    }

    private static DataResult<PlacedFeature> placedFeature(JsonElement json) {
        JsonElement feature = json.getAsJsonObject().get("feature");
        if (feature != null && feature.isJsonPrimitive()) {
            Identifier id = Identifier.parse(feature.getAsString());
            Registry<Feature> features = registry(Registries.FEATURE);
            return features.get(id).<DataResult<PlacedFeature>>map(h -> DataResult.success(new PlacedFeature(h)))
                    .orElseGet(() -> DataResult.error(() -> "unknown configured feature " + id));
        }
        if (feature == null) return DataResult.error(() -> "missing feature");
        return configuredFeature(feature).map(f -> new PlacedFeature(Holder.direct(f)));
    }

    private static DataResult<Structure> structure(JsonElement json) {
        Identifier type = Identifier.parse(json.getAsJsonObject().get("type").getAsString());
        StructureType<?> structureType = BuiltInRegistries.STRUCTURE_TYPE.getOptional(type).orElse(null);
        if (structureType == null) return DataResult.error(() -> "unknown structure type " + type);
        return structureType.codec().codec().parse(JsonOps.INSTANCE, json).map(s -> (Structure) s);
    }

    private static DataResult<StructureSet> structureSet(JsonElement json) {
        JsonObject o = json.getAsJsonObject();
        Registry<Structure> structures = registry(Registries.STRUCTURE);
        List<StructureSet.StructureSelectionEntry> entries = new ArrayList<>();
        for (JsonElement e : o.getAsJsonArray("structures")) {
            JsonObject entry = e.getAsJsonObject();
            Identifier id = Identifier.parse(entry.get("structure").getAsString());
            var holder = structures.get(id);
            if (holder.isEmpty()) return DataResult.error(() -> "unknown structure " + id);
            entries.add(new StructureSet.StructureSelectionEntry(holder.get(), entry.has("weight") ? entry.get("weight").getAsInt() : 1));
        }
        JsonObject placement = o.getAsJsonObject("placement");
        if (!placement.get("type").getAsString().endsWith("random_spread"))
            return DataResult.error(() -> "placement type " + placement.get("type") + " is not read by the stand-in");
        return DataResult.success(new StructureSet(entries, new RandomSpreadStructurePlacement(placement.get("spacing").getAsInt(),
                placement.get("separation").getAsInt(), placement.get("salt").getAsInt())));
    }

    private static DataResult<Biome> biome(JsonElement json) {
        // Only has_precipitation and temperature are read, to pick no precipitation, snow (below
        // 0.15) or rain, with temperature defaulting to 0.5; the game decodes a biome's whole
        // climate, effects, generation settings and spawns.
        JsonObject o = json.getAsJsonObject();
        boolean wet = o.has("has_precipitation") && o.get("has_precipitation").getAsBoolean();
        float temperature = o.has("temperature") ? o.get("temperature").getAsFloat() : 0.5F;
        return DataResult.success(new Biome(!wet ? Biome.Precipitation.NONE : temperature < 0.15F ? Biome.Precipitation.SNOW : Biome.Precipitation.RAIN));
    }

    /** A dimension: its type's ceiling and floor, and a flat generator whose surface tops its layers. */
    private static DataResult<LevelStem> dimension(JsonElement json, Map<Identifier, List<JsonElement>> types) {
        // Only the type's min_y and has_ceiling and a flat generator's layer heights are read; the
        // game decodes the whole dimension type and generator. Example: min_y -64 with layers of
        // heights 1, 2 and 1 gives surface -64 + 1 + 2 + 1 = -60, passed to the generator with
        // -61. A generator without layers keeps surface 64, and a type that is not found counts as
        // an empty object, so min_y is -64 and there is no ceiling.
        JsonObject o = json.getAsJsonObject();
        List<JsonElement> type = types.get(Identifier.parse(o.get("type").getAsString()));
        JsonObject dimensionType = type == null ? new JsonObject() : type.getLast().getAsJsonObject();
        int minY = dimensionType.has("min_y") ? dimensionType.get("min_y").getAsInt() : -64;
        int surface = 64;
        JsonObject generator = o.getAsJsonObject("generator");
        if (generator != null && generator.has("settings") && generator.getAsJsonObject("settings").has("layers")) {
            surface = minY;
            for (JsonElement layer : generator.getAsJsonObject("settings").getAsJsonArray("layers")) surface += layer.getAsJsonObject().get("height").getAsInt();
        }
        boolean ceiling = dimensionType.has("has_ceiling") && dimensionType.get("has_ceiling").getAsBoolean();
        return DataResult.success(new LevelStem(new DimensionType(ceiling), new ChunkGenerator(surface, surface - 1)));
    }

    // Tags: data/<ns>/tags/<registry>/<name>.json, with "#" references to other tags of the same registry.
    private void loadTags() {
        int before = errors, count = 0;
        Map<String, Map<Identifier, List<JsonElement>>> byRegistry = new LinkedHashMap<>();
        for (Map.Entry<Identifier, List<JsonElement>> e : json("tags").entrySet()) {
            String path = e.getKey().getPath();
            String registry = null;
            for (String name : registryNames()) {
                if (path.startsWith(name + "/") && (registry == null || name.length() > registry.length())) registry = name;
            }
            if (registry == null) {
                error("tags", e.getKey(), "no registry for this tag folder");
                continue;
            }
            Identifier tag = Identifier.fromNamespaceAndPath(e.getKey().getNamespace(), path.substring(registry.length() + 1));
            byRegistry.computeIfAbsent(registry, k -> new LinkedHashMap<>()).put(tag, e.getValue());
        }
        for (Map.Entry<String, Map<Identifier, List<JsonElement>>> e : byRegistry.entrySet()) {
            Registry<Object> registry = registryFor(e.getKey());
            Map<Identifier, List<Holder<Object>>> resolved = new LinkedHashMap<>();
            for (Identifier tag : e.getValue().keySet()) resolveTag("tags/" + e.getKey(), registry, e.getValue(), tag, resolved, new LinkedHashSet<>());
            for (Map.Entry<Identifier, List<Holder<Object>>> t : resolved.entrySet()) {
                registry.bindTag(TagKey.create(registry.key(), t.getKey()), t.getValue());
                count++;
            }
        }
        report("tags", count, before);
    }

    /**
     * The plural folder names are read here as well as the singular ones; the game reads only the
     * singular folders such as tags/block.
     */
    private static final Map<String, String> OLD_TAG_FOLDERS = Map.of("blocks", "block", "items", "item", "fluids", "fluid",
            "entity_types", "entity_type");

    private static List<String> registryNames() {
        List<String> names = new ArrayList<>(OLD_TAG_FOLDERS.keySet());
        for (ResourceKey<?> key : allRegistryKeys()) names.add(key.identifier().getPath());
        return names;
    }

    private static List<ResourceKey<?>> allRegistryKeys() {
        List<ResourceKey<?>> keys = new ArrayList<>();
        for (java.lang.reflect.Field f : Registries.class.getFields()) {
            try {
                if (f.get(null) instanceof ResourceKey<?> k) keys.add(k);
            } catch (IllegalAccessException ignored) {
            }
        }
        DataPackRegistryEvent.NewRegistry declared = ModLoader.dataPackRegistries();
        if (declared != null) for (DataPackRegistryEvent.Entry<?> e : declared.getRegistries()) keys.add(e.key());
        return keys;
    }

    @SuppressWarnings("unchecked")
    private static Registry<Object> registryFor(String folder) {
        String name = OLD_TAG_FOLDERS.getOrDefault(folder, folder);
        for (ResourceKey<?> key : allRegistryKeys()) {
            if (key.identifier().getPath().equals(name) || (key.identifier().getNamespace() + "/" + key.identifier().getPath()).equals(name))
                return registry((ResourceKey<? extends Registry<Object>>) key);
        }
        throw new IllegalStateException("no registry " + folder);
    }

    private List<Holder<Object>> resolveTag(String folder, Registry<Object> registry, Map<Identifier, List<JsonElement>> files, Identifier tag,
            Map<Identifier, List<Holder<Object>>> resolved, Set<Identifier> visiting) {
        if (resolved.containsKey(tag)) return resolved.get(tag);
        List<Holder<Object>> members = new ArrayList<>();
        List<JsonElement> stack = files.get(tag);
        // A tag with no file here takes the members already bound in the registry, or none. A
        // required reference to an unknown tag is not reported, unlike in the game.
        if (stack == null) {
            for (Holder<Object> h : registry.getTagOrEmpty(TagKey.create(registry.key(), tag))) members.add(h);
            return members;
        }
        if (!visiting.add(tag)) {
            error(folder, tag, "tag refers to itself");
            return members;
        }
        for (JsonElement file : stack) {
            JsonObject o = file.getAsJsonObject();
            if (o.has("replace") && o.get("replace").getAsBoolean()) members.clear();
            if (!o.has("values")) continue;
            for (JsonElement value : o.getAsJsonArray("values")) {
                boolean required = true;
                String ref;
                if (value.isJsonObject()) {
                    ref = value.getAsJsonObject().get("id").getAsString();
                    required = !value.getAsJsonObject().has("required") || value.getAsJsonObject().get("required").getAsBoolean();
                } else {
                    ref = value.getAsString();
                }
                if (ref.startsWith("#")) {
                    Identifier inner = Identifier.parse(ref.substring(1));
                    for (Holder<Object> h : resolveTag(folder, registry, files, inner, resolved, visiting))
                        if (!members.contains(h)) members.add(h);
                } else {
                    Identifier id = Identifier.parse(ref);
                    var holder = registry.get(id);
                    if (holder.isPresent()) {
                        if (!members.contains(holder.get())) members.add(holder.get());
                    } else if (required) {
                        error(folder, tag, "unknown " + registry.key().identifier().getPath() + " " + id);
                    }
                }
            }
        }
        visiting.remove(tag);
        resolved.put(tag, members);
        return members;
    }

    // Data maps: data/<ns>/data_maps/<registry>/<name>.json: {"values": {"id" or "#tag": value or {"value": value}}}.
    private void loadDataMaps() {
        int before = errors, count = 0;
        var registered = ModLoader.dataMapTypes();
        Map<Identifier, DataMapType<?, ?>> types = registered == null ? Map.of() : registered.getTypes();
        Map<DataMapType<?, ?>, Map<ResourceKey<Object>, Object>> values = new LinkedHashMap<>();
        for (Map.Entry<Identifier, List<JsonElement>> e : json("data_maps").entrySet()) {
            String path = e.getKey().getPath();
            DataMapType<?, ?> type = null;
            for (DataMapType<?, ?> t : types.values()) {
                String reg = t.registryKey().identifier().getPath();
                if (t.id().getNamespace().equals(e.getKey().getNamespace()) && path.equals(reg + "/" + t.id().getPath())) type = t;
            }
            if (type == null) {
                error("data_maps", e.getKey(), "no registered data map type");
                continue;
            }
            count += readDataMap(e.getKey(), type, e.getValue(), values.computeIfAbsent(type, k -> new LinkedHashMap<>()));
        }
        for (Map.Entry<DataMapType<?, ?>, Map<ResourceKey<Object>, Object>> e : values.entrySet()) bind(e.getKey(), e.getValue());
        report("data map entries", count, before);
    }

    @SuppressWarnings("unchecked")
    private static <R, A> void bind(DataMapType<R, A> type, Map<ResourceKey<Object>, Object> values) {
        Registry<R> registry = registry(type.registryKey());
        Map<ResourceKey<R>, A> typed = new LinkedHashMap<>();
        values.forEach((k, v) -> typed.put((ResourceKey<R>) (ResourceKey<?>) k, (A) v));
        registry.bindData(type, typed);
    }

    @SuppressWarnings("unchecked")
    private static int readDataMap(Identifier file, DataMapType<?, ?> type, List<JsonElement> stack, Map<ResourceKey<Object>, Object> out) {
        Registry<Object> registry = registry((ResourceKey<? extends Registry<Object>>) (ResourceKey<?>) type.registryKey());
        Codec<Object> codec = (Codec<Object>) type.codec();
        int count = 0;
        for (JsonElement json : stack) {
            JsonObject o = json.getAsJsonObject();
            if (o.has("replace") && o.get("replace").getAsBoolean()) out.clear();
            // Only a file-level replace and the values are read; NeoForge data map files may also
            // list entries to remove, and this loader ignores them.
            if (!o.has("values")) continue;
            for (Map.Entry<String, JsonElement> v : o.getAsJsonObject("values").entrySet()) {
                DataResult<Object> value = codec.parse(JsonOps.INSTANCE, v.getValue());
                if (value.result().isEmpty() && v.getValue().isJsonObject() && v.getValue().getAsJsonObject().has("value"))
                    value = codec.parse(JsonOps.INSTANCE, v.getValue().getAsJsonObject().get("value"));
                if (value.result().isEmpty()) {
                    error("data_maps", file, v.getKey() + ": " + message(value));
                    continue;
                }
                List<Holder<Object>> targets = new ArrayList<>();
                if (v.getKey().startsWith("#")) {
                    registry.getTagOrEmpty(TagKey.create(registry.key(), Identifier.parse(v.getKey().substring(1)))).forEach(targets::add);
                } else {
                    registry.get(Identifier.parse(v.getKey())).ifPresentOrElse(targets::add,
                            () -> error("data_maps", file, "unknown entry " + v.getKey()));
                }
                for (Holder<Object> h : targets) {
                    out.put(((Holder.Reference<Object>) h).key(), value.result().get());
                    count++;
                }
            }
        }
        return count;
    }

    // Recipes: data/<ns>/recipe/**.json, decoded by the serializer that "type" names.
    private void loadRecipes() {
        int before = errors;
        List<RecipeHolder<?>> holders = new ArrayList<>();
        // Both the plural recipes folder and the singular recipe folder are read, and putAll lets
        // recipe win on the same id; the game reads only recipe.
        Map<Identifier, List<JsonElement>> files = new LinkedHashMap<>(json("recipes"));
        files.putAll(json("recipe"));
        for (Map.Entry<Identifier, List<JsonElement>> e : files.entrySet()) {
            try {
                JsonObject o = e.getValue().getLast().getAsJsonObject();
                if (!o.has("type")) {
                    error("recipe", e.getKey(), "missing type");
                    continue;
                }
                Identifier type = Identifier.parse(o.get("type").getAsString());
                RecipeSerializer<?> serializer = BuiltInRegistries.RECIPE_SERIALIZER.getOptional(type).orElse(null);
                if (serializer == null) {
                    error("recipe", e.getKey(), "unknown recipe serializer " + type);
                    continue;
                }
                DataResult<? extends Recipe<?>> result = serializer.codec().codec().parse(JsonOps.INSTANCE, o);
                if (result.result().isEmpty()) {
                    error("recipe", e.getKey(), message(result));
                    continue;
                }
                holders.add(new RecipeHolder<>(ResourceKey.create(Registries.RECIPE, e.getKey()), result.result().get()));
            } catch (RuntimeException failed) {
                error("recipe", e.getKey(), failed.toString());
            }
        }
        recipes.replaceRecipes(holders);
        report("recipes", holders.size(), before);
    }

    // Loot tables, read into the host's form: pools of entries, each with its conditions and functions.
    private void loadLootTables() {
        int before = errors;
        Map<Identifier, List<JsonElement>> files = new LinkedHashMap<>(json("loot_tables"));
        // As with recipes, both folder names are read and loot_table wins on the same id; the game
        // reads only loot_table.
        files.putAll(json("loot_table"));
        for (Map.Entry<Identifier, List<JsonElement>> e : files.entrySet()) {
            try {
                List<LootTable.Pool> pools = new ArrayList<>();
                JsonObject table = e.getValue().getLast().getAsJsonObject();
                if (table.has("pools")) for (JsonElement p : table.getAsJsonArray("pools")) pools.add(lootPool(p.getAsJsonObject()));
                LootTable loaded = new LootTable(pools);
                lootTables.put(ResourceKey.create(Registries.LOOT_TABLE, e.getKey()), loaded);
                // Loot tables are looked up by key through the registries too, as a loot modifier's extra table is.
                if (!registry(Registries.LOOT_TABLE).containsKey(e.getKey())) registry(Registries.LOOT_TABLE).register(e.getKey(), loaded);
            } catch (RuntimeException failed) {
                error("loot_table", e.getKey(), failed.toString());
            }
        }
        report("loot tables", lootTables.size(), before);
        loadLootModifiers();
    }

    // A pool: its rolls (a number or a minecraft:uniform range), bonus_rolls, conditions and entries.
    private static LootTable.Pool lootPool(JsonObject pool) {
        List<LootTable.Entry> entries = new ArrayList<>();
        if (pool.has("entries")) for (JsonElement en : pool.getAsJsonArray("entries")) entries.add(lootEntry(en.getAsJsonObject()));
        float bonus = pool.has("bonus_rolls") ? pool.get("bonus_rolls").getAsFloat() : 0.0F;
        return new LootTable.Pool(number(pool.get("rolls"), 1), max(pool.get("rolls"), 1), bonus, lootConditions(pool), entries);
    }

    // An entry: minecraft:item, minecraft:empty or minecraft:alternatives (its children), with its conditions and functions.
    private static LootTable.Entry lootEntry(JsonObject entry) {
        String type = Identifier.parse(entry.has("type") ? entry.get("type").getAsString() : "minecraft:item").getPath();
        int weight = entry.has("weight") ? entry.get("weight").getAsInt() : 1;
        Item item = null;
        List<LootTable.Entry> children = new ArrayList<>();
        switch (type) {
            case "item" -> {
                Identifier id = Identifier.parse(entry.get("name").getAsString());
                item = BuiltInRegistries.ITEM.getOptional(id).orElseThrow(() -> new IllegalArgumentException("unknown item " + id));
            }
            case "alternatives" -> {
                for (JsonElement c : entry.getAsJsonArray("children")) children.add(lootEntry(c.getAsJsonObject()));
            }
            case "empty" -> {
            }
            default -> throw new IllegalArgumentException("entry type " + type + " is not read by the stand-in");
        }
        List<LootTable.Function> functions = new ArrayList<>();
        // Only set_count and copy_components are read, and any other function is skipped without
        // an error, while the game applies every function listed. The "add" flag of set_count is
        // ignored as well, whereas the game adds the count to the stack instead of setting it.
        if (entry.has("functions")) for (JsonElement f : entry.getAsJsonArray("functions")) {
            JsonObject fn = f.getAsJsonObject();
            String function = Identifier.parse(fn.get("function").getAsString()).getPath();
            // set_count: a number, or a minecraft:uniform count from min to max.
            if (function.equals("set_count"))
                functions.add(new LootTable.Function(number(fn.get("count"), 1), max(fn.get("count"), 1), null, lootConditions(fn)));
            // copy_components from the block entity: the listed components (all without "include").
            if (function.equals("copy_components")) {
                Set<Identifier> copied = new LinkedHashSet<>();
                if (fn.has("include")) for (JsonElement c : fn.getAsJsonArray("include")) copied.add(Identifier.parse(c.getAsString()));
                else for (var component : BuiltInRegistries.DATA_COMPONENT_TYPE) copied.add(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(component));
                functions.add(new LootTable.Function(0, 0, copied, lootConditions(fn)));
            }
        }
        return new LootTable.Entry(item, weight, lootConditions(entry), functions, children);
    }

    // The "conditions" of a pool, entry or function, each decoded as the host's loot condition.
    private static List<LootItemCondition> lootConditions(JsonObject o) {
        List<LootItemCondition> conditions = new ArrayList<>();
        if (o.has("conditions")) for (JsonElement c : o.getAsJsonArray("conditions"))
            conditions.add(LootItemCondition.CODEC.parse(JsonOps.INSTANCE, c).getOrThrow().value());
        return conditions;
    }

    // Global loot modifiers: the ones neoforge:global_loot_modifiers lists (every pack's list), each decoded by its type's codec.
    private void loadLootModifiers() {
        int before = errors;
        Map<Identifier, List<JsonElement>> files = json("loot_modifiers");
        Set<Identifier> listed = new LinkedHashSet<>();
        // Every pack's list is merged here and "replace" is ignored; in NeoForge a list with
        // replace set to true drops the lists of the packs below it.
        for (JsonElement list : files.getOrDefault(Identifier.fromNamespaceAndPath("neoforge", "global_loot_modifiers"), List.of()))
            for (JsonElement id : list.getAsJsonObject().getAsJsonArray("entries")) listed.add(Identifier.parse(id.getAsString()));
        for (Identifier id : listed) {
            try {
                JsonObject o = files.get(id).getLast().getAsJsonObject();
                MapCodec<? extends IGlobalLootModifier> codec = NeoForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS.getValue(Identifier.parse(o.get("type").getAsString()));
                if (codec == null) {
                    error("loot_modifiers", id, "unknown loot modifier type " + o.get("type"));
                    continue;
                }
                DataResult<? extends IGlobalLootModifier> result = codec.codec().parse(JsonOps.INSTANCE, o);
                if (result.result().isPresent()) lootModifiers.add(result.result().get());
                else error("loot_modifiers", id, message(result));
            } catch (RuntimeException failed) {
                error("loot_modifiers", id, failed.toString());
            }
        }
        report("global loot modifiers", lootModifiers.size(), before);
    }

    // The top of a number or range: a range's max, else the number itself.
    private static int max(JsonElement json, int fallback) {
        return json != null && json.isJsonObject() && json.getAsJsonObject().has("max") ? (int) json.getAsJsonObject().get("max").getAsFloat() : number(json, fallback);
    }

    /**
     * Reads a plain number, a range's min or a constant's value. Any other number provider, such
     * as a binomial one, gives the fallback, while the game evaluates it. Example:
     * {"type":"minecraft:uniform","min":1,"max":3} gives 1 here and 3 from max.
     */
    private static int number(JsonElement json, int fallback) {
        if (json == null) return fallback;
        if (json.isJsonPrimitive()) return json.getAsInt();
        JsonObject o = json.getAsJsonObject();
        if (o.has("min")) return (int) o.get("min").getAsFloat();
        if (o.has("value")) return (int) o.get("value").getAsFloat();
        return fallback;
    }
}
