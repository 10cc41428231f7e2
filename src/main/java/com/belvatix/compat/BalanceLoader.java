/*
 * Reloads balance settings from datapacks in two steps: prepare merges every pack's balance JSON
 * into one object, then apply parses that object into TechyBalance values and installs them. Keys
 * listed in TechyBalance.Key become clamped numbers, TierKey entries become per-tier multiplier
 * tables, and "ore_vein_weights" becomes integer weights by vein id. Problems never abort a
 * reload: each bad entry is dropped with a warning, which apply logs after the new values are set.
 */
package com.belvatix.compat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.belvatix.BelvaTix;
import com.belvatix.api.TechyBalance;
import com.belvatix.energy.VoltageTier;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * Loads every {@code belvatix/balance/*.json} file from every pack and turns the merged result into
 * {@link TechyBalance.Values}.
 *
 * <p>Files in the {@code belvatix} namespace are read first, then those of other namespaces, each group in
 * natural id order; the resources of one file are read in the order the resource manager stacks them. Later
 * values win.
 */
public final class BalanceLoader extends SimplePreparableReloadListener<JsonObject> {
    public static final String DIRECTORY = "belvatix/balance";
    /**
     * The valid tier names: "steam" plus each VoltageTier name lowercased. Tier keys from JSON are
     * lowercased before being checked against this set.
     */
    private static final Set<String> TIERS = Stream.concat(Stream.of("steam"),
            Stream.of(VoltageTier.values()).map(t -> t.name().toLowerCase(java.util.Locale.ROOT))).collect(Collectors.toSet());
    /** Our own namespace first, then everything else; natural id order within each. */
    public static final Comparator<Identifier> ORDER = Comparator.comparing((Identifier id) -> !id.getNamespace()
            .equals("belvatix")).thenComparing(Comparator.naturalOrder());

    @Override
    protected JsonObject prepare(ResourceManager manager, ProfilerFiller profiler) {
        JsonObject merged = new JsonObject();
        // Ours before theirs, alphabetically within each (the resource stacks are already pack-ordered within a file).
        Map<Identifier, List<Resource>> files = new TreeMap<>(ORDER);
        // Each id maps to a stack of resources, one per pack that ships that file. The TreeMap
        // re-sorts the ids by ORDER.
        files.putAll(manager.listResourceStacks(DIRECTORY, id -> id.getPath().endsWith(".json")));
        files.forEach((id, stack) -> {
            for (Resource resource : stack) {
                try (Reader reader = resource.openAsReader()) {
                    JsonElement json = JsonParser.parseReader(reader);
                    // A file whose top level is an array or a primitive is skipped, and the loop
                    // moves on to the same file in the next pack.
                    if (!json.isJsonObject()) {
                        BelvaTix.LOGGER.warn("Techy Techy balance file {} (pack {}) is not a JSON object; ignored", id, resource.sourcePackId());
                        continue;
                    }
                    // A later pack's per-tier table adds to (or overrides tiers of) the earlier table rather than
                    // replacing the whole key; scalar keys replace outright.
                    json.getAsJsonObject().entrySet().forEach(e -> merge(merged, e.getKey(), e.getValue()));
                } catch (Exception e) {
                    // An unreadable file is logged and skipped.
                    BelvaTix.LOGGER.warn("Techy Techy balance file {} (pack {}) could not be read: {}; ignored", id, resource.sourcePackId(), e.toString());
                }
            }
        });
        return merged;
    }

    /**
     * Merges one level deep. With old {"lv":2,"mv":3} and new {"mv":5}, the result is
     * {"lv":2,"mv":5}. Nested objects inside the table are replaced, not merged. If either side is
     * not an object, the new value replaces the old one. The old object is deep-copied, so it is
     * never mutated.
     */
    public static void merge(JsonObject into, String key, JsonElement value) {
        JsonElement old = into.get(key);
        if (old != null && old.isJsonObject() && value.isJsonObject()) {
            JsonObject both = old.getAsJsonObject().deepCopy();
            value.getAsJsonObject().entrySet().forEach(e -> both.add(e.getKey(), e.getValue()));
            into.add(key, both);
        } else {
            into.add(key, value);
        }
    }

    @Override
    protected void apply(JsonObject merged, ResourceManager manager, ProfilerFiller profiler) {
        List<String> warnings = new ArrayList<>();
        // Warnings are logged only after the new values are installed, so a reload with mistakes
        // still takes effect for its valid entries.
        TechyBalance.set(parse(merged, warnings));
        warnings.forEach(w -> BelvaTix.LOGGER.warn("Techy Techy balance: {}", w));
    }

    /** Parse one merged balance document, collecting problems into {@code warnings}. */
    public static TechyBalance.Values parse(JsonObject json, List<String> warnings) {
        Map<TechyBalance.Key, Double> values = new EnumMap<>(TechyBalance.Key.class);
        Map<TechyBalance.TierKey, Map<String, Double>> byTier = new EnumMap<>(TechyBalance.TierKey.class);
        Map<Identifier, Integer> veinWeights = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            String name = entry.getKey();
            JsonElement value = entry.getValue();
            // A name that matches both a Key and a TierKey is treated as a Key, because that
            // branch is checked first.
            TechyBalance.Key key = java.util.stream.Stream.of(TechyBalance.Key.values())
                    .filter(k -> k.id.equals(name)).findFirst().orElse(null);
            TechyBalance.TierKey tierKey = java.util.stream.Stream.of(TechyBalance.TierKey.values())
                    .filter(k -> k.id.equals(name)).findFirst().orElse(null);
            if (key != null) {
                Double number = number(value, key.min, key.max, name, warnings);
                if (number != null) {
                    values.put(key, number);
                }
            } else if (tierKey != null) {
                // A malformed table stores nothing under this tier key in byTier.
                if (!value.isJsonObject()) {
                    warnings.add(name + " must be an object of tier names (steam, lv, mv...) to multipliers; using 1.0 for every tier");
                    continue;
                }
                Map<String, Double> tiers = new HashMap<>();
                for (Map.Entry<String, JsonElement> tier : value.getAsJsonObject().entrySet()) {
                    // Tier names are case-insensitive, so "LV" is stored as "lv".
                    String tierName = tier.getKey().toLowerCase(java.util.Locale.ROOT);
                    if (!TIERS.contains(tierName)) {
                        warnings.add(name + ": unknown tier '" + tier.getKey() + "' (use steam, lv, mv, hv...); ignored");
                        continue;
                    }
                    // Each multiplier must lie in 0.01 to 100, bounds included.
                    Double number = number(tier.getValue(), 0.01, 100.0, name + "." + tierName, warnings);
                    if (number != null) {
                        tiers.put(tierName, number);
                    }
                }
                // An entry is stored even when every tier was rejected, which leaves an empty
                // table for this key.
                byTier.put(tierKey, Map.copyOf(tiers));
            } else if (name.equals("ore_vein_weights")) {
                if (!value.isJsonObject()) {
                    warnings.add(name + " must be an object of vein ids to weights; ignored");
                    continue;
                }
                for (Map.Entry<String, JsonElement> vein : value.getAsJsonObject().entrySet()) {
                    Identifier id = Identifier.tryParse(vein.getKey());
                    // The weight is checked before the id. An entry with both a bad id and a bad
                    // weight therefore gives two warnings.
                    Double weight = number(vein.getValue(), 0, 10000, name + "." + vein.getKey(), warnings);
                    if (id == null) {
                        warnings.add(name + ": '" + vein.getKey() + "' is not a vein id; ignored");
                    } else if (weight != null) {
                        // Weights are rounded half up. For example, 2.5 becomes 3 and 0.4 becomes
                        // 0.
                        veinWeights.put(id, (int) Math.round(weight));
                    }
                }
            } else if (!name.startsWith("_")) { // underscore keys are notes; real mistakes get named
                warnings.add("unknown key '" + name + "'; ignored");
            }
        }
        return new TechyBalance.Values(Map.copyOf(values), Map.copyOf(byTier), Map.copyOf(veinWeights));
    }

    /**
     * Returns null so the caller leaves the entry out and the default stays in use. The bounds are
     * inclusive.
     */
    private static Double number(JsonElement value, double min, double max, String name, List<String> warnings) {
        if (!value.isJsonPrimitive() || !value.getAsJsonPrimitive().isNumber()) {
            warnings.add(name + " must be a number; using the default");
            return null;
        }
        double number = value.getAsDouble();
        // The finiteness test is needed because NaN fails both comparisons and would otherwise be
        // accepted.
        if (!Double.isFinite(number) || number < min || number > max) {
            warnings.add(name + " = " + number + " is outside " + min + " to " + max + "; using the default");
            return null;
        }
        return number;
    }
}
