/*
 * Builds the guide's "World & Ores" chapter as an ordered list of text pages, each with a title, a
 * body and a row of icon suppliers. Most bodies are template strings filled by `formatted`. Some
 * values come from the `StoneType`, `OreVein`, `TechMaterial` and `FluidDeposits` data, and others
 * are literal numbers written into the call. The vein pages come from `veinList`, which walks
 * every `OreVein` and keeps those of one host. `count` feeds the per-dimension totals, and `rocks`
 * and `sizes` summarise the non-strata stone types. The land and wild flora pages from other
 * classes are appended last, so they follow the pages built here.
 */
package com.belvatix.client.guide;

import com.belvatix.machine.FluidDeposits;
import com.belvatix.material.Form;
import com.belvatix.material.Materials;
import com.belvatix.material.OreStone;
import com.belvatix.material.OreVein;
import com.belvatix.material.StoneType;
import com.belvatix.material.TechMaterial;
import com.belvatix.registry.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.world.level.ItemLike;

/**
 * Guide chapter: the world's stone and ores.
 */
public final class WorldgenChapter {

    /**
     * Maps a vein's biome tag string to the plural word shown after "only under". The map is
     * immutable, and a vein whose tag is missing here falls back to printing the raw tag text.
     */
    private static final Map<String, String> BIOMES = Map.of(
            "#c:is_swamp", "swamps",
            "#minecraft:is_badlands", "badlands",
            "#minecraft:is_jungle", "jungles",
            "#minecraft:is_ocean", "oceans",
            "#c:is_desert", "deserts",
            "#minecraft:is_mountain", "mountains");

    /**
     * Pages appear in the order they are added. Any literal percent sign in a body passed to
     * `formatted` must be written as `%%`, and a body that is never formatted (Small ores) uses a
     * single one.
     */
    public static GuideContent.Chapter chapter() {
        List<GuideContent.Page> pages = new ArrayList<>();

        // The `formatted` arguments fill the two `%s` slots in order: the diameter range from
        // `sizes()` goes into the "about %s" sentence, and the per-rock lines from `rocks()`
        // become their own paragraph.
        pages.add(page("Rock bodies",
                ("The Overworld's stone is broken up by big bodies of five unusual rocks. "
                        + "Each is a lumpy, squashed ball about %s.\n\n%s\n\n"
                        + "Mined natural rock drops its cobblestone (Silk Touch keeps it). Smelt "
                        + "cobblestone back into rock. 4 rock in a square make 4 polished; 4 "
                        + "polished make 4 bricks. A Stonecutter turns 1 rock into 1 polished or "
                        + "1 bricks.\n\nOre veins that cross a rock body keep going in the rock: "
                        + "Marble Tin Ore, Basalt Copper Ore and so on. The same goes for vanilla "
                        + "granite, diorite, andesite and deepslate.")
                        .formatted(sizes(), rocks()),
                stone(StoneType.RED_GRANITE), stone(StoneType.BLACK_GRANITE),
                stone(StoneType.MARBLE), stone(StoneType.BASALT), stone(StoneType.KOMATIITE)));

        // The first ten arguments are literals matched by position to the placeholders: 20 and 28
        // across, 7 thick, `Math.round(45.0F)` = 45 for the ore percent, a 3 x 3 cell, 15% empty,
        // 48 apart, and remainder 1 on division by 3. Only the vein counts are computed. The
        // rocket-world figure is the total minus the Overworld, Nether and End counts, so every
        // vein with any other host lands in that number.
        pages.add(page("Ore veins",
                ("Ores come only in veins: vanilla's scattered ores (coal, iron, copper, gold, "
                        + "redstone, lapis, diamond, emerald, nether gold and quartz) no longer "
                        + "generate; the veins hold them instead. Ancient debris is still vanilla. "
                        + "A vein is a big flat lens of rock, %d to %d blocks across and %d blocks "
                        + "thick, where %d%% of the rock is ore.\n\nEach vein holds four ores in "
                        + "layers: the primary ore in the top third, the secondary in the bottom "
                        + "third, the \"between\" ore in the middle, and a sporadic ore scattered "
                        + "through the whole vein (1 block in 8).\n\nThe world is split into "
                        + "cells of %d x %d chunks. The middle chunk of each cell holds one vein, "
                        + "except in %d%% of cells, which are empty. A vein never starts anywhere "
                        + "else, so veins are about %d blocks apart.\n\nTip: press F3. A vein's "
                        + "middle chunk has X and Z chunk coordinates that leave %d when divided "
                        + "by %d.\n\nThere are %d veins in all: %d in the Overworld, %d in the "
                        + "Nether, %d in the End and %d on the worlds a rocket reaches. Some only "
                        + "form under certain biomes.")
                        .formatted(20, 28, 7, Math.round(45.0F), 3, 3, 15, 48, 1, 3,
                                OreVein.values().length,
                                count(TechMaterial.OreHost.OVERWORLD),
                                count(TechMaterial.OreHost.NETHER),
                                count(TechMaterial.OreHost.END),
                                OreVein.values().length
                                - count(TechMaterial.OreHost.OVERWORLD)
                                - count(TechMaterial.OreHost.NETHER)
                                - count(TechMaterial.OreHost.END)),
                ore(OreStone.STONE, "tin"), ore(OreStone.MARBLE, "tin"),
                ore(OreStone.BASALT, "chalcopyrite")));

        // The tin ore sample icon is wrapped in a lambda, so the `ORE_SAMPLES` map lookup runs
        // only when the icon is drawn.
        pages.add(page("Finding veins",
                ("Veins leave a few ore samples on the ground above them (in the Nether, on the "
                        + "first open floor above them): small pebbles speckled with the vein's "
                        + "primary ore. Right-click one to see the vein and its depth.\n\nThe "
                        + "Ore Scanner (LV) lists every ore within %d blocks, how much there is, "
                        + "and where the nearest one is.\n\nFound one ore? The rest of the vein is "
                        + "close: dig sideways at that height, not straight down.\n\n"
                        + "Veins only form in newly generated chunks.").formatted(24),
                () -> ModItems.ORE_SAMPLES.get(Materials.TIN).get(), ModItems.ORE_SCANNER));

        // Each dimension page gets its body from `veinList` and an ore block icon. For a host with
        // no veins, the page holds only the opening sentence.
        pages.add(page("Overworld veins", veinList(TechMaterial.OreHost.OVERWORLD),
                ore(OreStone.STONE, "magnetite")));
        pages.add(page("Nether veins", veinList(TechMaterial.OreHost.NETHER),
                ore(OreStone.NETHERRACK, "sulfur")));
        pages.add(page("End veins", veinList(TechMaterial.OreHost.END),
                ore(OreStone.END_STONE, "naquadah")));

        // The crushed tin icon uses three nested map lookups, deferred inside the supplier.
        pages.add(page("Small ores",
                "Between the veins, every chunk gets a few Small Ores: one try for each ore, "
                        + "placed anywhere in the height band of that ore's veins in that "
                        + "dimension.\n\nA small ore drops 0 to 2 of its crushed ore (gem ores "
                        + "drop gems), and Fortune adds up to 1 more per level. It never drops "
                        + "itself, so you cannot place it again.\n\nThey are a trickle, not a "
                        + "mine: good for a first taste of an ore before you find its vein.",
                () -> ModItems.MATERIAL_ITEMS.get(Materials.TIN).get(Form.CRUSHED).get()));

        // `spaceSummary()` fills the rocket-world `%s`. The eight `%d` slots take the min and max
        // rate of oil, natural gas, salt water and lava, in that order. The biome percentages are
        // literals in the text.
        pages.add(page("Fluid deposits",
                ("Every chunk may sit on one fluid deposit: oil, natural gas, salt water or "
                        + "lava. Deposits never run dry (unless the server setting "
                        + "fluidVeinDepletion is on: then they slow as they are pumped, down to "
                        + "15 percent of their rate), and a chunk always has the same one.\n\n"
                        + "Chance per chunk (oil / gas / salt water / lava):\nMost Overworld "
                        + "biomes: 25 / 10 / 5 / 3 %%.\nDeserts and savannas: 30 / 15 / 5 / "
                        + "3 %%.\nBadlands: 30 / 12 / 5 / 3 %%.\nSwamps and jungles: 25 / 10 / "
                        + "5 / 2 %%.\nOceans: 15 / 5 / 30 / 0 %%.\nNether: 0 / 15 / 0 / 55 %%. "
                        + "The End has none.\nWorlds a rocket reaches (percent per chunk): %s\n\n"
                        + "Pump rates, in steps of 5 mB per tick: oil %d to %d, natural gas %d "
                        + "to %d, salt water %d to %d, lava %d to %d.\n\nThe Fluid Deposit "
                        + "Scanner shows the deposit under your chunk and the best of each kind "
                        + "within 4 chunks. A Drilling Rig pumps it (see the Oil chapter).")
                        .formatted(FluidDeposits.spaceSummary(),
                                FluidDeposits.Kind.OIL.minRate, FluidDeposits.Kind.OIL.maxRate,
                                FluidDeposits.Kind.NATURAL_GAS.minRate, FluidDeposits.Kind.NATURAL_GAS.maxRate,
                                FluidDeposits.Kind.SALT_WATER.minRate, FluidDeposits.Kind.SALT_WATER.maxRate,
                                FluidDeposits.Kind.LAVA.minRate, FluidDeposits.Kind.LAVA.maxRate),
                ModItems.OIL_SCANNER, ModItems.OIL_DRILLING_RIG));

        // These pages are added after all of this chapter's own pages.
        pages.addAll(LandPages.pages());
        pages.addAll(WildFloraPages.nature());

        // The chapter icon is the marble stone item.
        return new GuideContent.Chapter("World & Ores", stone(StoneType.MARBLE), pages);
    }

    /**
     * Opens with the layer legend, then adds one paragraph per vein of this host, in `OreVein`
     * declaration order. Rarity comes from `weight`: 60 or more is "common", 30 to 59 "uncommon",
     * and below 30 "rare". For example, weight 45 fails the first test, passes the second, and
     * prints "uncommon".
     */
    private static String veinList(TechMaterial.OreHost host) {
        StringBuilder text = new StringBuilder(
                "Primary on top, secondary below, between in the middle, sporadic scattered through.");
        for (OreVein vein : OreVein.values()) {
            if (vein.host != host) {
                continue;
            }
            // A null `biomeTag` adds nothing. Any other tag adds ", only under" with the mapped
            // word, or the tag itself when it is unmapped.
            String where = vein.biomeTag == null ? ""
                    : ", only under " + BIOMES.getOrDefault(vein.biomeTag, vein.biomeTag);
            text.append("\n\n%s (Y %d to %d, %s%s): %s on top, %s below, %s between, %s scattered.".formatted(
                    vein.displayName, vein.minY, vein.maxY,
                    vein.weight >= 60 ? "common" : vein.weight >= 30 ? "uncommon" : "rare", where,
                    name(vein.primary), name(vein.secondary), name(vein.between), name(vein.sporadic)));
        }
        return text.toString();
    }

    /**
     * Skips strata stone types and lists the rest in declaration order. A blank line is inserted
     * only before the second and later entries, so the text has no leading separator.
     */
    private static String rocks() {
        StringBuilder text = new StringBuilder();
        for (StoneType type : StoneType.values()) {
            if (type.strata()) {
                continue;
            }
            if (!text.isEmpty()) {
                text.append("\n\n");
            }
            text.append("%s: Y %d to %d, one body in about %d chunks.".formatted(
                    type.displayName, type.minY, type.maxY, type.rarity));
        }
        return text.toString();
    }

    /**
     * Takes the smallest `minRadius` and largest `maxRadius` over non-strata types and doubles
     * each into a width. For example, radii 8 and 14 give "16 to 28 blocks across". At least one
     * non-strata type must exist, or `min` stays at its start value.
     */
    private static String sizes() {
        int min = Integer.MAX_VALUE;
        int max = 0;
        for (StoneType type : StoneType.values()) {
            if (!type.strata()) {
                min = Math.min(min, type.minRadius);
                max = Math.max(max, type.maxRadius);
            }
        }
        return "%d to %d blocks across".formatted(2 * min, 2 * max);
    }

    /**
     * Counts veins whose host matches by identity. `chapter()` subtracts these counts from the
     * total to get the remainder.
     */
    private static int count(TechMaterial.OreHost host) {
        int n = 0;
        for (OreVein vein : OreVein.values()) {
            if (vein.host == host) {
                n++;
            }
        }
        return n;
    }

    /**
     * Turns a material id string from a vein into that material's display name for the vein list.
     */
    private static String name(String materialId) {
        return Materials.byId(materialId).displayName();
    }

    /**
     * Returns the registered supplier for the plain stone variant itself. The two map lookups run
     * right away, unlike in `ore`.
     */
    private static Supplier<? extends ItemLike> stone(StoneType type) {
        return ModItems.STONES.get(type).get(StoneType.Variant.STONE);
    }

    /**
     * Both map lookups and `byId` run inside the returned lambda, so nothing is resolved until the
     * icon is requested.
     */
    private static Supplier<? extends ItemLike> ore(OreStone rock, String materialId) {
        return () -> ModItems.ORE_BLOCK_ITEMS.get(rock).get(Materials.byId(materialId)).get();
    }

    @SafeVarargs
    private static GuideContent.TextPage page(String title, String text,
                                              Supplier<? extends ItemLike>... icons) {
        return new GuideContent.TextPage(title, java.util.List.of(icons), text);
    }

    private WorldgenChapter() {
    }
}
