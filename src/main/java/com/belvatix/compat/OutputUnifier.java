package com.belvatix.compat;

import com.belvatix.TechyConfig;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

import org.jspecify.annotations.Nullable;

/**
 * Output unification: a produced stack whose item sits in a
 * {@code c:<form>/<material>} tag with several variants is turned into the
 * chosen or preferred variant of that tag. Callers run each produced stack
 * through {@link #apply}.
 */
public final class OutputUnifier {

    /** The recognised material forms — anything else stays untouched. */
    public static final Set<String> FORMS = Set.of(
            "ingots", "nuggets", "raw_materials", "storage_blocks", "gems", "dusts",
            "small_dusts", "tiny_dusts", "plates", "double_plates", "dense_plates",
            "curved_plates", "double_ingots", "rods", "long_rods", "gears", "small_gears",
            "bolts", "screws", "rings", "springs", "foils", "wires", "fine_wires", "rotors",
            "rounds", "lenses", "crushed_ores", "purified_ores", "centrifuged_ores",
            "impure_dusts", "pure_dusts", "ores", "chipped_gems", "flawed_gems",
            "flawless_gems", "exquisite_gems", "coal_cokes", "silicon", "plastics");

    /** item -> its best (smallest eligible) unifying tag, or empty. */
    private static final Map<Item, Optional<TagKey<Item>>> TAG_OF = new ConcurrentHashMap<>();

    /** tag -> its variants in preference order. */
    private static final Map<TagKey<Item>, List<Item>> VARIANTS = new ConcurrentHashMap<>();

    /** Test hook: extra tag membership not written to tag files. */
    private static final Map<TagKey<Item>, List<Item>> TEST_VARIANTS = new ConcurrentHashMap<>();

    /** The unifying tag for an item, or null when it has none. */
    public static @Nullable TagKey<Item> unifyTag(Item item) {
        // The result is cached per item, including an empty one for items with no unifying tag, so
        // findTag runs once per item until clear().
        return TAG_OF.computeIfAbsent(item, OutputUnifier::findTag).orElse(null);
    }

    /** The variants of a unify tag: belvatix first, then minecraft, then the rest, each by id. */
    public static List<Item> variants(TagKey<Item> tag) {
        // findVariants never calls variants(), because a nested computeIfAbsent on the same
        // ConcurrentHashMap is not allowed. The cached list is shared by every caller.
        return VARIANTS.computeIfAbsent(tag, OutputUnifier::findVariants);
    }

    /**
     * Whether an item is an acceptable player choice for a tag: the tag must
     * be a unify tag and the item one of its variants.
     */
    public static boolean validChoice(TagKey<Item> tag, Item item) {
        return isUnifyTag(tag) && variants(tag).contains(item);
    }

    /** Whether a tag is a {@code c:<form>/<material>} tag with at least two variants. */
    public static boolean isUnifyTag(TagKey<Item> tag) {
        if (!tag.location().getNamespace().equals("c")) return false;
        // "ingots/iron" splits to two parts and qualifies; "ingots" or "ingots/iron/x" does not.
        String[] p = tag.location().getPath().split("/");
        // The form and namespace are checked before variants(), so only candidate tags get cached.
        return p.length == 2 && FORMS.contains(p[0]) && variants(tag).size() >= 2;
    }

    /**
     * The unification step: an output item becomes the pack's preferred form.
     * Outputs with extra data (components) or without a unifying tag pass
     * through unchanged.
     */
    public static ItemStack apply(ItemStack result, @Nullable Map<Identifier, Item> choices) {
        // A stack with components is left alone, because the replacement below keeps only item and
        // count.
        if (result.isEmpty() || !result.isComponentsPatchEmpty()) return result;
        TagKey<Item> tag = unifyTag(result.getItem());
        if (tag == null) return result;
        Item chosen = choose(tag, choices);
        // The same instance is returned when nothing changes, including when no preferred
        // namespace has a variant.
        if (chosen == null || chosen == result.getItem()) return result;
        return new ItemStack(chosen, result.getCount());
    }

    /**
     * A choice among the tag's real variants when a valid one exists, else
     * the first variant from the config's preferred namespaces in order, else
     * null.
     */
    public static @Nullable Item choose(TagKey<Item> tag, @Nullable Map<Identifier, Item> choices) {
        List<Item> variants = variants(tag);
        Item picked = choices == null ? null : choices.get(tag.location());
        // A saved choice that is no longer in the tag is ignored, and the namespace preference
        // applies.
        if (picked != null && variants.contains(picked)) return picked;
        // Config order wins over variant order. Within one namespace, the earliest variant (by
        // rank, then id) is picked.
        for (String namespace : TechyConfig.preferredNamespaces()) {
            for (Item variant : variants) {
                if (BuiltInRegistries.ITEM.getKey(variant).getNamespace().equals(namespace)) return variant;
            }
        }
        return null;
    }

    /** Display name of the mod that registers an item, or its namespace when no such mod is loaded. */
    public static String modName(Item item) {
        String namespace = BuiltInRegistries.ITEM.getKey(item).getNamespace();
        return ModList.get().getModContainerById(namespace)
                .map(m -> m.getModInfo().getDisplayName())
                .orElse(namespace);
    }

    /** Clears the memo caches — tags are reloadable, so a stale snapshot must be dropped. */
    public static void clear() {
        // Test variants survive this; only clearTestVariants drops them.
        TAG_OF.clear();
        VARIANTS.clear();
    }

    /** Test hook: add an item to a tag without touching tag files; clears the memo. */
    public static void addVariantForTesting(TagKey<Item> tag, Item extra) {
        TEST_VARIANTS.computeIfAbsent(tag, t -> new ArrayList<>()).add(extra);
        // Both caches may already hold results computed without the extra item, so they are
        // dropped.
        clear();
    }

    /** Test teardown: forget test-only variants and clear the memo. */
    public static void clearTestVariants() {
        TEST_VARIANTS.clear();
        clear();
    }

    private static Optional<TagKey<Item>> findTag(Item item) {
        TagKey<Item> best = null;
        int bestSize = Integer.MAX_VALUE;
        // Deterministic regardless of tag file load order: smallest tag first
        // (more specific), ties broken alphabetically.
        List<TagKey<Item>> tags = new ArrayList<>(BuiltInRegistries.ITEM.wrapAsHolder(item).tags().toList());
        // Test tags are appended once each, after the real tags.
        TEST_VARIANTS.forEach((testTag, variants) -> {
            if (variants.contains(item) && !tags.contains(testTag)) tags.add(testTag);
        });
        for (TagKey<Item> tag : tags) {
            // These eligibility rules match isUnifyTag.
            if (!tag.location().getNamespace().equals("c")) continue;
            String[] p = tag.location().getPath().split("/");
            if (p.length != 2 || !FORMS.contains(p[0])) continue;
            int size = variants(tag).size();
            if (size < 2) continue;
            // The first eligible tag always wins on size, so best is non-null whenever the tie
            // branch is reached. For example, sizes 3 and 2 pick the 2-tag; equal sizes pick
            // "c:dusts/a" over "c:dusts/b".
            if (size < bestSize || (size == bestSize && tag.location().toString().compareTo(best.location().toString()) < 0)) {
                best = tag;
                bestSize = size;
            }
        }
        return Optional.ofNullable(best);
    }

    private static List<Item> findVariants(TagKey<Item> tag) {
        List<Item> items = new ArrayList<>();
        for (Holder<Item> holder : BuiltInRegistries.ITEM.getTagOrEmpty(tag)) {
            // The first occurrence is kept, so each item is listed once.
            if (!items.contains(holder.value())) items.add(holder.value());
        }
        for (Item extra : TEST_VARIANTS.getOrDefault(tag, List.of())) {
            if (!items.contains(extra)) items.add(extra);
        }
        // For example, belvatix:x, minecraft:y and other:z rank 0, 1 and 2. Items with equal
        // rank sort by full id.
        items.sort(Comparator.comparingInt(OutputUnifier::rank)
                .thenComparing(i -> BuiltInRegistries.ITEM.getKey(i).toString()));
        // The list is immutable because it is cached and handed out to every caller.
        return List.copyOf(items);
    }

    private static int rank(Item item) {
        String namespace = BuiltInRegistries.ITEM.getKey(item).getNamespace();
        return namespace.equals("belvatix") ? 0 : namespace.equals("minecraft") ? 1 : 2;
    }

    /** An item tag key for the given id. */
    static TagKey<Item> tag(Identifier id) {
        return TagKey.create(Registries.ITEM, id);
    }

    private OutputUnifier() {}
}
