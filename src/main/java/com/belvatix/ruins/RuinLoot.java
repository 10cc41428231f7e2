package com.belvatix.ruins;

import com.belvatix.energy.VoltageTier;
import com.belvatix.recipe.ProcessingRecipe;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

/**
 * Works out which tier an item belongs to, from the real recipes, and checks that no ruin chest
 * gives anything above its area's tier cap.
 */
public final class RuinLoot {
    /** The lowercase id of a tier. */
    public static String id(VoltageTier tier) {
        // For example, LuV gives "luv". This form is used in recipe ids, circuit tag paths and
        // item name prefixes.
        return tier.name().toLowerCase(Locale.ROOT);
    }

    /**
     * The inverse of id(). It only matches the lowercase form, so "LV" throws.
     */
    public static VoltageTier tier(String id) {
        for (VoltageTier tier : VoltageTier.values()) {
            if (id(tier).equals(id)) {
                return tier;
            }
        }
        throw new IllegalArgumentException("No tier " + id);
    }

    /**
     * Every metal whose plate goes into a tier's hull recipe, mapped to the lowest tier whose hull
     * uses it.
     */
    public static Map<String, VoltageTier> hullMetals(ServerLevel level) {
        // Tiers are scanned in declaration order and putIfAbsent keeps the first hit. A metal in
        // both the LV and MV hulls therefore maps to LV, assuming the tiers are declared from low
        // to high.
        Map<String, VoltageTier> metals = new HashMap<>();
        for (VoltageTier tier : VoltageTier.values()) {
            RecipeHolder<?> hull = recipe(level, Identifier.fromNamespaceAndPath("belvatix", id(tier) + "_hull"));
            // A tier with no hull recipe adds no metals.
            if (hull == null) {
                continue;
            }
            for (Ingredient input : hull.value().placementInfo().ingredients()) {
                input.items().forEach(item -> {
                    String name = BuiltInRegistries.ITEM.getKey(item.value()).getPath();
                    if (name.endsWith("_plate")) {
                        // For example, "x_plate" is stored as metal "x".
                        metals.putIfAbsent(name.substring(0, name.length() - "_plate".length()), tier);
                    }
                });
            }
        }
        return metals;
    }

    private static RecipeHolder<?> recipe(ServerLevel level, Identifier id) {
        // Null when no recipe has this id.
        return level.recipeAccess().byKey(ResourceKey.create(Registries.RECIPE, id)).orElse(null);
    }

    /**
     * The highest tier an item carries: by a {@code <tier>_} prefix or a tier circuit tag, else by
     * a hull metal named in its id. Null when nothing matches.
     */
    public static VoltageTier tierOf(Item item, Map<String, VoltageTier> metals) {
        String name = BuiltInRegistries.ITEM.getKey(item).getPath();
        VoltageTier best = null;
        for (VoltageTier tier : VoltageTier.values()) {
            // The trailing underscore makes the whole tier id the first word of the name.
            boolean prefixed = name.startsWith(id(tier) + "_");
            boolean circuit = new ItemStack(item).is(TagKey.create(Registries.ITEM,
                    Identifier.fromNamespaceAndPath("belvatix", "circuits/" + id(tier))));
            // A higher tier replaces a lower one, so an item matching several tiers gets the
            // highest.
            if ((prefixed || circuit) && (best == null || tier.ordinal() > best.ordinal())) {
                best = tier;
            }
        }
        // A prefix or circuit tag settles the tier; hull metals are only checked when neither
        // matched.
        if (best != null) {
            return best;
        }
        // Padding lets a metal at the very start or end still match, e.g. "x_rod" becomes
        // "_x_rod_", which contains "_x_".
        String padded = "_" + name + "_";
        for (Map.Entry<String, VoltageTier> metal : metals.entrySet()) {
            // Whole words only, so a short metal name can't match inside a longer word.
            if (padded.contains("_" + metal.getKey() + "_")
                    && (best == null || metal.getValue().ordinal() > best.ordinal())) {
                best = metal.getValue();
            }
        }
        return best;
    }

    /**
     * The highest tier among the inputs of the tier-{@code number} rocket's assembling recipe.
     */
    public static VoltageTier rocketGate(ServerLevel level, int number) {
        RecipeHolder<?> rocket = recipe(level,
                Identifier.fromNamespaceAndPath("belvatix", "assembling/tier_" + number + "_rocket"));
        // A missing rocket recipe is an error, not a ULV gate.
        if (rocket == null) {
            throw new IllegalStateException("No recipe for the tier " + number + " rocket");
        }
        Map<String, VoltageTier> metals = hullMetals(level);
        // Starting at ULV means the result is never null, even when no input has a tier.
        VoltageTier gate = VoltageTier.ULV;
        Recipe<?> crafting = rocket.value();
        // Sized inputs are unwrapped and their counts are ignored; only which items can fill each
        // slot matters.
        List<Ingredient> inputs = crafting instanceof ProcessingRecipe processing
                ? processing.inputs().stream().<Ingredient>map(SizedIngredient::ingredient).toList()
                : crafting.placementInfo().ingredients();
        for (Ingredient ingredient : inputs) {
            for (Holder<Item> item : ingredient.items().toList()) {
                VoltageTier tier = tierOf(item.value(), metals);
                if (tier != null && tier.ordinal() > gate.ordinal()) {
                    gate = tier;
                }
            }
        }
        return gate;
    }

    /**
     * Gate-tests every chest an area holds: roll each loot table {@code rolls} times and fail on
     * any stack that climbs past the area's cap.
     */
    public static void checkArea(GameTestHelper helper, RuinArea area, int rolls) {
        ServerLevel level = helper.getLevel();
        // area.cap must be a lowercase tier id, or tier() throws before any roll.
        VoltageTier cap = tier(area.cap);
        Map<String, VoltageTier> metals = hullMetals(level);
        // A lookup bug must fail HERE and never read as loot discipline.
        helper.assertTrue(metals.size() >= 8, Component.literal(
                "Only " + metals.size() + " hull metals: " + metals));
        // Chest context at the test's origin, the same parameters for every roll.
        LootParams params = new LootParams.Builder(level)
                .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(helper.absolutePos(BlockPos.ZERO)))
                .create(LootContextParamSets.CHEST);
        for (String table : area.lootTables()) {
            LootTable loot = level.getServer().reloadableRegistries()
                    .getLootTable(FerrantPiece.loot(table));
            // An unknown table id gives LootTable.EMPTY instead of failing, so it must be caught
            // here.
            helper.assertTrue(loot != LootTable.EMPTY, Component.literal(
                    "Loot table " + table + " did not load"));
            int seen = 0;
            for (int roll = 0; roll < rolls; roll++) {
                for (ItemStack stack : loot.getRandomItems(params)) {
                    // Counts stacks rather than item counts.
                    seen++;
                    VoltageTier tier = tierOf(stack.getItem(), metals);
                    // Items with no tier always pass; only a known tier above the cap fails.
                    if (tier != null && tier.ordinal() > cap.ordinal()) {
                        helper.fail(Component.literal(table + " (" + area + ", cap " + id(cap)
                                + ") gave " + BuiltInRegistries.ITEM.getKey(stack.getItem()) + ", " + id(tier)));
                    }
                }
            }
            // A table that gives almost nothing is broken, not tight.
            helper.assertTrue(seen > rolls, Component.literal(
                    table + " gave only " + seen + " items in " + rolls + " chests"));
        }
    }

    private RuinLoot() {}
}
