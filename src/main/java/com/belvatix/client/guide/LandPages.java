/*
 * Builds the six text pages of the land section of the guide, each with a title, body text and a
 * list of item icons given as suppliers. pages() first renders two lists from enums: each
 * IndicatorFlower's name and ore family, and the Y range of each StoneType whose strata() is true.
 * It splices them into the first and third page texts with String.formatted. The private helpers
 * wrap registry lookups as icon suppliers and turn a title, text and icons into a
 * GuideContent.TextPage. Nothing is cached: each call to pages() rebuilds the strings and page
 * objects.
 */
package com.belvatix.client.guide;

import com.belvatix.material.StoneType;
import com.belvatix.nature.ClayKind;
import com.belvatix.nature.IndicatorFlower;
import com.belvatix.nature.NatureBlocks;
import com.belvatix.nature.NatureTree;
import com.belvatix.registry.ModItems;
import com.belvatix.wild.WildBlocks;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.level.ItemLike;

/** Guide pages describing the land and what it hides: indicator flowers, surface geology,
 * and the river/shore/desert/jungle/mountain finds. */
public final class LandPages {

    /**
     * Returns an unmodifiable list from List.of whose order is the order of the page(...)
     * arguments below, so reordering pages means moving those calls.
     */
    public static List<GuideContent.Page> pages() {
        // Each entry starts with a newline instead of ending with one, so the list begins on its
        // own line after the colon in the page text and leaves no trailing blank line.
        StringBuilder flowers = new StringBuilder();
        // values() runs in enum declaration order, so the printed list follows the order the
        // flowers are declared in.
        for (IndicatorFlower f : IndicatorFlower.values()) {
            // For a flower whose displayName is "X" and whose family prints as "Y", this appends
            // "\nX: Y."; the family goes through %s, so its toString() is what shows.
            flowers.append("\n%s: %s.".formatted(f.displayName, f.family));
        }
        // Collects the Y ranges that fill the "Rock layers" page, using the same leading-newline
        // layout as the flower list.
        StringBuilder layers = new StringBuilder();
        for (StoneType t : StoneType.values()) {
            // Only types with strata() true are listed; all others are left out of the text, while
            // the icons on that page name four types directly and do not follow this filter.
            if (t.strata()) {
                // A type with minY -16 and maxY 40 adds "\nName: Y -16 to 40."; %d prints a
                // negative bound with its minus sign. The range is written as stored and is not
                // checked for minY <= maxY.
                layers.append("\n%s: Y %d to %d.".formatted(t.displayName, t.minY, t.maxY));
            }
        }
        // Only the first and third texts are passed through formatted, each with one %s filled
        // from a StringBuilder via toString(). A literal percent sign added to those two texts
        // must be written as %%, while the other four print it as is. The "six rocks" in the third
        // text is fixed wording and does not change with the number of strata types.
        return List.of(
                page("Reading the land",
                        "The surface tells you what lies below.\n\nFlowers grow over ore veins, each species over its own family of ores:%s\nA patch of them marks the middle of a vein; dig down under them. Bone meal spreads a flower, and each crafts into a dye.\n\nTar Seeps (sticky black pools) sit over oil deposits and Gas Vents (smoking cracks) over natural gas, sweet or sour: put a Drilling Rig there. Tar gives Bitumen, a fuel that a Fluid Extractor presses into raw oil.\n\nRare craters hold a Meteorite: its raw meteoric iron smelts into iron and macerates into iron dust with nickel.".formatted(flowers),
                        flower(IndicatorFlower.VERDIGRIS_BELL), flower(IndicatorFlower.RUSTBLOOM), () -> NatureBlocks.TAR_SEEP_ITEM.get(), () -> NatureBlocks.METEORITE_ITEM.get()),
                page("Rivers, pits and bogs",
                        "River beds hide Black Sand (magnetite) and gravel flecked with tin (Tinstone Gravel) or gold (Auriferous Gravel). Sift or wash them in a Sifter or Ore Washer; black sand also smelts into an iron nugget.\n\nClay pits under shallow water give coloured clays: brown and bentonite in swamps, red, yellow and white kaolin in rivers. Each breaks into four balls of its kind: brown, red and yellow fire into bricks, any of them work for clay molds and jugs, and kaolin makes better fire clay.\n\nSwamps have Peat, a slow fuel that cuts into Peat Bricks. Deep oceans grow ore pillars of manganese or nickel ore in basalt, and the Nether's floors glow with sulfur and quartz clusters.",
                        () -> NatureBlocks.BLACK_SAND_ITEM.get(), () -> NatureBlocks.AURIFEROUS_GRAVEL_ITEM.get(), () -> NatureBlocks.CLAY_BALLS.get(ClayKind.KAOLIN).get(), () -> NatureBlocks.PEAT_ITEM.get(), () -> NatureBlocks.SULFUR_CLUSTER_ITEM.get()),
                page("Rock layers",
                        "Besides the rock bodies, six rocks lie in broad, gently wavy layers a few blocks thick that thin out and vanish in places. Look for their stripes in cliffs and cave walls:%s\n\nLike the bodies, each comes as rock, cobblestone, polished and bricks, and ore veins that cross a layer are set in its rock (Limestone Tin Ore and so on).".formatted(layers),
                        stone(StoneType.LIMESTONE), stone(StoneType.SHALE), stone(StoneType.SLATE), stone(StoneType.GNEISS)),
                page("Woods and foraging",
                        "On day one, pick things up off the ground: right-click Loose Sticks and Loose Rocks.\n\nThen knap: hold a rock in each hand and right-click to choose a Rock Pick Head (3 rocks), Rock Hatchet Head (2), Rock Knife Blade (1), Rock File Head (2), Rock Spade Head (2), Rock Hoe Head (2), Rock Spearhead (2) or a Hammerstone (2), then hold right-click to strike the rocks together until it breaks free. Letting go early costs nothing; the rocks come out of the off hand first. The choice stays for the next one; sneak and right-click to choose again. A head with a stick under it in your own 2x2 grid makes the tool, no crafting table (or flint) needed. There are no wooden tools: rock tools take their place and wear out a little sooner, and the Rock File files like a metal one until it wears out, which is soon.\n\nFallen logs lie in the woods: dry ones give Dry Bark, rotten ones Tinder Conks; with Dry Grass these are tinder for lighting fires.\n\nNew trees: Sugarwood (tap a weeping trunk with a Treetap for sap, and boil it into syrup), Mirewillow by swamps and rivers, and Pepperbark, whose leaves drop peppercorns. Duskberry and Sunberry bushes give food, and wild beehives under forest crowns give honeycomb and Beeswax.",
                        () -> NatureBlocks.ROCK.get(), () -> NatureBlocks.ROCK_TOOLS.get("rock_pick").get(), () -> NatureBlocks.TINDER_CONK.get(), () -> NatureBlocks.SAPLINGS.get(NatureTree.SUGARWOOD).get(), () -> NatureBlocks.DUSKBERRIES.get()),
                page("Shores, flats and clay beds",
                        "Walk the beaches and river banks: the tide leaves Beached Driftwood and Seashells, and cones drop under the conifers of the taiga. Right-click to pick them up.\n\nDriftwood and Pinecones catch a spark: carry them as tinder for a Bow Drill. Two driftwood make an oak plank with no tool at all. Seashells are lime: grind two in a mortar, or one in a macerator, for calcite dust.\n\nDeserts and badlands hide salt flats, white crusts over old lake beds. Salt Crust breaks into salt dust. In many flats a Brine Pool sits in the middle: fill a Wooden Bucket, Ceramic Jug or fluid cell with its Salt Water, three buckets before it must seep back. Brine dries in an Evaporating Pan to twice the salt of sea water, feeds the chlorine and bromine chemistry, and pickles roots in a Bathing Pot.\n\nJungles and mangrove swamps have open beds of white Kaolin. The Brick Kiln fires kaolin straight into firebricks, a kaolin ball with a brick makes three fire clay, and a worn ceramic mold crafted with a kaolin ball comes back whole.",
                        () -> WildBlocks.DRIFTWOOD.get(), () -> WildBlocks.SEASHELL.get(), () -> WildBlocks.SALT_CRUST_ITEM.get(), () -> WildBlocks.BRINE_POOL_ITEM.get(), () -> NatureBlocks.CLAY_BALLS.get(ClayKind.KAOLIN).get()),
                page("Orchards, spires and ash cones",
                        "Two fruit trees grow wild. Amberpear, a short tree of woods and plains, now and then lets fall a golden Amberpear from its leaves; Blushfig does the same with soft red figs in jungles and savannas. Plant their saplings for an orchard. Press the fruit in a Juicer: amberpears give apple juice and blushfigs berry juice, which a Fermentation Barrel turns to cider and berry wine. Mireberry bushes in swamps and jungles, and the duskberries and sunberries too, press to berry juice two at a time.\n\nMountains hide warm ground: Thermal Springs and Fumarole Vents. A Geothermal Boiler set against them makes steam with no fuel (see the Steam Age chapter).\n\nCaves grow Cave Spires from their floors and roofs. They are decoration, but about one in twenty breaks with a pinch of fluorite dust.\n\nRarely, in savannas, badlands and bare hills, a small Ash Cone of basalt rises: obsidian lines its crater, a fumarole still breathes in the middle and sulfur crystals crust the rim.",
                        () -> WildBlocks.AMBERPEAR.get(), () -> WildBlocks.BLUSHFIG.get(), () -> WildBlocks.MIREBERRIES.get(), () -> WildBlocks.CAVE_SPIRE_ITEM.get(), () -> WildBlocks.FUMAROLE_VENT_ITEM.get()));
    }

    /**
     * Both the FLOWER_ITEMS lookup and the item's get() run only when the icon supplier is called,
     * so pages() itself performs no lookup for these icons.
     */
    private static Supplier<? extends ItemLike> flower(IndicatorFlower f) {
        return () -> NatureBlocks.FLOWER_ITEMS.get(f).get();
    }

    /**
     * Unlike flower(), both map lookups here run at once, while pages() builds the third page;
     * only the returned supplier's own get() is left for later.
     */
    private static Supplier<? extends ItemLike> stone(StoneType t) {
        return ModItems.STONES.get(t).get(StoneType.Variant.STONE);
    }

    @SafeVarargs
    private static GuideContent.TextPage page(String title, String text,
                                              Supplier<? extends ItemLike>... icons) {
        // List.of throws NullPointerException if any icon supplier is null; with no icons the page
        // gets an empty list. TextPage takes title, icons, text, unlike this helper's title, text,
        // icons order.
        return new GuideContent.TextPage(title, List.of(icons), text);
    }

    /**
     * Private constructor: the class is only a holder for the static pages() method.
     */
    private LandPages() {}
}
