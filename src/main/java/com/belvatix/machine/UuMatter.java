package com.belvatix.machine;

import com.belvatix.api.TechyDataMaps;
import com.belvatix.material.Form;
import com.belvatix.material.Materials;
import com.belvatix.material.TechMaterial;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jspecify.annotations.Nullable;

/**
 * Values items in Universal Matter (UU), in mb.
 *
 * <p>A data map entry wins if present. Otherwise material items are valued
 * by the mass of their material scaled by form (an ingot costs the
 * material's mass, a nugget 1/9 of that, a rod half, and so on). Compounds
 * are valued as the sum of their mix or decomposition parts per unit of
 * yield. A few plain items have fixed prices.
 */
public final class UuMatter {
    /** Not replicable. */
    public static final int NOT_REPLICABLE = -1;

    /** Approximate atomic mass per element name, plus a few alloys priced directly. */
    private static final Map<String, Integer> ELEMENTS = Map.ofEntries(
            Map.entry("hydrogen", 1), Map.entry("lithium", 7), Map.entry("beryllium", 9),
            Map.entry("boron", 11), Map.entry("carbon", 12), Map.entry("nitrogen", 14),
            Map.entry("oxygen", 16), Map.entry("fluorine", 19), Map.entry("sodium", 23),
            Map.entry("magnesium", 24), Map.entry("aluminium", 27), Map.entry("silicon", 28),
            Map.entry("phosphorus", 31), Map.entry("sulfur", 32), Map.entry("chlorine", 35),
            Map.entry("potassium", 39), Map.entry("calcium", 40), Map.entry("titanium", 48),
            Map.entry("vanadium", 51), Map.entry("chrome", 52), Map.entry("chromium", 52),
            Map.entry("manganese", 55), Map.entry("iron", 56), Map.entry("cobalt", 59),
            Map.entry("nickel", 59), Map.entry("copper", 64), Map.entry("zinc", 65),
            Map.entry("gallium", 70), Map.entry("arsenic", 75), Map.entry("rubidium", 85),
            Map.entry("yttrium", 89), Map.entry("niobium", 93), Map.entry("molybdenum", 96),
            Map.entry("palladium", 106), Map.entry("silver", 108), Map.entry("indium", 115),
            Map.entry("tin", 119), Map.entry("antimony", 122), Map.entry("caesium", 133),
            Map.entry("barium", 137), Map.entry("neodymium", 144), Map.entry("europium", 152),
            Map.entry("tantalum", 181), Map.entry("tungsten", 184), Map.entry("osmium", 190),
            Map.entry("iridium", 192), Map.entry("platinum", 195), Map.entry("gold", 197),
            Map.entry("mercury", 201), Map.entry("lead", 207), Map.entry("bismuth", 209),
            Map.entry("thorium", 232), Map.entry("uranium", 238), Map.entry("plutonium", 244),
            Map.entry("naquadah", 174), Map.entry("naquadria", 184), Map.entry("neutronium", 300),
            Map.entry("steel", 56), Map.entry("wrought_iron", 56), Map.entry("stainless_steel", 56),
            Map.entry("tungstensteel", 120), Map.entry("bronze", 74), Map.entry("brass", 64));

    /** Fixed costs for items without a material, in mb. */
    private static final Map<Item, Integer> FIXED = Map.ofEntries(
            Map.entry(Items.COBBLESTONE, 1), Map.entry(Items.STONE, 1),
            Map.entry(Items.DIRT, 1), Map.entry(Items.SAND, 1), Map.entry(Items.GRAVEL, 1),
            Map.entry(Items.CLAY_BALL, 2), Map.entry(Items.FLINT, 2),
            Map.entry(Items.OAK_LOG, 4), Map.entry(Items.STRING, 4),
            Map.entry(Items.BONE, 8), Map.entry(Items.SLIME_BALL, 16),
            Map.entry(Items.GLOWSTONE_DUST, 24), Map.entry(Items.OBSIDIAN, 64),
            Map.entry(Items.ENDER_PEARL, 256), Map.entry(Items.BLAZE_ROD, 192),
            Map.entry(Items.GHAST_TEAR, 256));

    /** Cost multiplier per form, relative to an ingot. */
    private static final Map<Form, Double> UNITS = Map.ofEntries(
            Map.entry(Form.INGOT, 1.0), Map.entry(Form.DUST, 1.0),
            Map.entry(Form.PLATE, 1.0), Map.entry(Form.GEM, 1.0),
            Map.entry(Form.NUGGET, 1.0 / 9), Map.entry(Form.ROD, 0.5),
            Map.entry(Form.BOLT, 0.125), Map.entry(Form.SCREW, 1.0 / 9),
            Map.entry(Form.RING, 0.25), Map.entry(Form.SPRING, 1.0),
            Map.entry(Form.GEAR, 4.0), Map.entry(Form.FOIL, 0.25),
            Map.entry(Form.FINE_WIRE, 0.125));

    /**
     * Built by table() on the first lookup and kept for the rest of the class's lifetime, so the
     * materials and registry must be complete by then.
     */
    private static @Nullable Map<Item, Integer> byItem;

    /** The cost of an unmodified item in mb, or {@link #NOT_REPLICABLE}. */
    public static int cost(ItemStack stack) {
        // Any stack carrying a component patch is refused, so an enchanted, renamed or damaged
        // copy never gets the base item's price.
        if (stack.isEmpty() || !stack.getComponentsPatch().isEmpty() || isUuChain(stack.getItem()))
            return NOT_REPLICABLE;
        TechyDataMaps.UuCost entry = TechyDataMaps.uuCost(stack);
        // A data map entry decides alone: zero or negative marks the item not replicable instead
        // of falling back to the computed table.
        if (entry != null) return entry.mb() > 0 ? entry.mb() : NOT_REPLICABLE;
        return table().getOrDefault(stack.getItem(), NOT_REPLICABLE);
    }

    // Data orbs, scrap, scrap boxes and the fabricators themselves: the
    // replication chain can't be replicated.
    private static boolean isUuChain(Item item) {
        // Matches on the path only, so an item with one of these paths in any namespace counts as
        // part of the chain.
        String path = BuiltInRegistries.ITEM.getKey(item).getPath();
        return Set.of("data_orb", "scrap", "scrap_box").contains(path)
                || path.endsWith("mass_fabricator") || path.endsWith("replicator");
    }

    private static Map<Item, Integer> table() {
        if (byItem == null) {
            // FIXED goes in first, so a material item that also appears there is overwritten by
            // its computed price.
            Map<Item, Integer> built = new HashMap<>(FIXED);
            Map<String, Double> masses = new HashMap<>();
            for (TechMaterial material : Materials.ALL) {
                // The memo is shared across all materials, so each id's mass is resolved once per
                // build.
                double mass = mass(material.id(), masses, 0);
                // Zero means the mass is unknown; that material's items stay out of the table and
                // cost NOT_REPLICABLE.
                if (mass <= 0) continue;
                for (var scale : UNITS.entrySet()) {
                    Item item = itemOf(material, scale.getKey());
                    // Rounded, with a floor of 1 so small parts never cost 0. For iron (56):
                    // nugget 56/9 ≈ 6.2 becomes 6, bolt 7, gear 224.
                    if (item != null)
                        built.put(item, Math.max(1, (int) Math.round(mass * scale.getValue())));
                }
            }
            // Published only after the loop finishes, so a lookup never sees a half-built table.
            byItem = built;
        }
        return byItem;
    }

    private static @Nullable Item itemOf(TechMaterial material, Form form) {
        if (!material.hasForm(form)) return null;
        Item item = BuiltInRegistries.ITEM.getValue(
                Identifier.parse(material.itemId(form)));
        // The item registry returns air for an unknown id, so a form whose item was never
        // registered is skipped.
        return item == Items.AIR ? null : item;
    }

    /** Mass of a material, recursing through its mix or decomposition, bounded in depth. */
    private static double mass(String id, Map<String, Double> memo, int depth) {
        // Element names win over material definitions, so alloys listed in ELEMENTS use that price
        // even if they also have a mix.
        if (ELEMENTS.containsKey(id)) return ELEMENTS.get(id);
        Double cached = memo.get(id);
        // Cached zeros count too, including the placeholder for an id still being resolved.
        if (cached != null) return cached;
        // Deep results are not memoised, so the same id reached by a shorter path can still
        // resolve.
        if (depth > 6) return 0;
        // A cycle that leads back here reads 0, and parts() turns that into 0 for the whole
        // compound. The real value replaces the placeholder below.
        memo.put(id, 0.0); // guard against cyclic mixes

        TechMaterial material = Materials.ALL.stream()
                .filter(m -> m.id().equals(id)).findFirst().orElse(null);
        double mass = 0;
        // A mix takes precedence over a decomposition.
        if (material != null && !material.mix().isEmpty()) {
            mass = parts(material.mix(), material.mixYield(), memo, depth);
        } else if (material != null && material.decomposition() != null) {
            // Decomposition products are spread over the input count, giving mass per consumed
            // unit.
            mass = parts(material.decomposition().products(),
                    material.decomposition().inputCount(), memo, depth);
        }
        memo.put(id, mass);
        return mass;
    }

    private static double parts(List<TechMaterial.MixIngredient> ingredients, int yield,
                                Map<String, Double> memo, int depth) {
        double total = 0;
        for (TechMaterial.MixIngredient ingredient : ingredients) {
            // ingredient is an item id ("#c:dusts/tin" or "belvatix:copper_dust")
            String name = ingredient.ingredient();
            // Reduces an ingredient to a bare name: "#c:dusts/tin" becomes "tin",
            // "belvatix:copper_dust" becomes "copper". Ids from other namespaces keep their
            // prefix.
            name = name.substring(name.lastIndexOf('/') + 1).replace("belvatix:", "")
                    .replace("_dust", "");
            double mass = mass(name, memo, depth + 1);
            // One unknown ingredient makes the whole compound unknown, rather than leaving it
            // underpriced.
            if (mass <= 0) return 0; // composed of unknown matter -> unknown worth
            total += mass * ingredient.count();
        }
        // Per unit of yield. Example: 3 copper (64) plus 1 tin (119) yielding 4 gives 311/4 =
        // 77.75. A non-positive yield gives 0.
        return yield > 0 ? total / yield : 0;
    }

    private UuMatter() {}
}
