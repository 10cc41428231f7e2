/*
 * Builds the guide's wild-plant pages as two fixed lists, one for the nature chapter and one for
 * the chemistry chapter. Each chapter holds three text pages, each with a title, a body and a row
 * of item icons. Icons are passed as suppliers, so no item is read from WildFlora while the lists
 * are built; the reads happen only when a supplier is called. Every call to nature() or
 * chemistry() builds new page objects, and the page helper turns each icon list into a list that
 * cannot be changed.
 */
package com.belvatix.client.guide;

import com.belvatix.nature.WildFlora;
import com.belvatix.nature.WildTree;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.level.ItemLike;

/**
 * The guide pages for {@link WildFlora}'s plants: where they grow (nature), and what they turn into (chemistry).
 */
public final class WildFloraPages {
    /**
     * Holds only static builders, so it is never instantiated.
     */
    private WildFloraPages() {
    }

    /**
     * Three pages on where the plants grow: trees and shore plants, glowing and Nether finds, then
     * grain, toadstools and cold ground. Each page's icons follow its text.
     */
    public static List<GuideContent.Page> nature() {
        // List.of gives an unmodifiable list whose order is the order in which the pages appear.
        return List.of(
            page("Shore, marsh and snowline",
                "Three more plants are worth a detour.\n\n"
                    + "Pitchpine stands in taigas and on snowy ground. Now and then a trunk weeps a sticky patch: a Treetap (or a Tapping Spout) takes Pitchpine Resin from it.\n\n"
                    + "Shorepalm leans over beaches and roots in sand. Its crown drops Coconuts: split one with a knife for Coconut Meat, a filling food.\n\n"
                    + "Marshcane grows in clumps where swamp and river water meets the bank. Replant it by water and it climbs like sugar cane; its fluffy heads catch a spark as tinder, and three canes make paper.",
                sapling(WildTree.PITCHPINE), sapling(WildTree.SHOREPALM), () -> WildFlora.COCONUT.get(),
                () -> WildFlora.MARSHCANE.get()),
            page("Glow in the dark places",
                "Lanterncaps are small mushrooms that light up cave floors (light 10) from the deep slate to just under the surface. A mortar grinds one into Phosphor; a Macerator gets two.\n\n"
                    + "In the Nether, yellow Sulphur Crust patches the netherrack floors: dig it for sulfur dust, no ore needed.\n\n"
                    + "On the basalt of the deltas grow Blushstone Clusters, rosy crystals that break into Blushstone Shards.",
                () -> WildFlora.LANTERNCAP_ITEM.get(), () -> WildFlora.PHOSPHOR.get(),
                () -> WildFlora.SULPHUR_CRUST_ITEM.get(), () -> WildFlora.BLUSHSTONE_SHARD.get()),
            page("Grain, toadstools and cold ground",
                "Tanwood towers over jungles. Its felled logs now and then shed a strip of Tanwood Bark.\n\n"
                    + "Brewgrain Seeds turn up when you cut plains grass. Sow them on farmland and they ripen like wheat, giving Brewgrain and more seeds.\n\n"
                    + "Blightcaps, dark toadstools, crowd the floors of swamps and dark forests. Do not eat them.\n\n"
                    + "On snowy ground look for Frostmoss, a purple lichen mat. Dig a few blocks under snowy plains and you may hit Permafrost, old frozen ground with methane still locked inside.\n\n"
                    + "Badlands and savannas hide patches of Ochre Sand, stained orange by iron.",
                sapling(WildTree.TANWOOD), () -> WildFlora.BREWGRAIN_SEEDS.get(),
                () -> WildFlora.BLIGHTCAP_ITEM.get(), () -> WildFlora.FROSTMOSS_ITEM.get(),
                () -> WildFlora.PERMAFROST_ITEM.get(), () -> WildFlora.OCHRE_SAND_ITEM.get()));
    }

    /**
     * Three pages on what the same plants become: oils and starch, crystals and light, then malt,
     * tannin and pigments. They mirror the nature pages, so a plant added there usually needs an
     * entry here too.
     */
    public static List<GuideContent.Page> chemistry() {
        // Each of these pages takes four icons, fewer than its text names, so only one item per
        // paragraph or two gets a picture.
        return List.of(
            page("Oils, solvents and starch",
                "Pitchpine Resin smelts into Pitch: a long-burning fuel, a black dye, and torches when daubed on sticks. A Fluid Extractor draws 100 mB of Turpentine from each resin. Turpentine burns in a Combustion Generator, fills a Solvent Spray Can, and carries phosphor into Luminous Paint in a Mixer.\n\n"
                    + "A Fluid Extractor presses Coconut Oil out of coconut meat. Like seed oil it reacts with methanol into Biodiesel (and glycerol); mixed with talc dust it makes Lubricant; stirred with sodium hydroxide dust it sets into Soap, which scrubs dyed wool back to white. A Macerator strips a coconut's husk into Coir for rope and Filter Casings.\n\n"
                    + "An Extractor draws Starch from marshcane. Steeped in water in a Brewery it becomes biomass, which ferments and distils into ethanol as usual. A Macerator pulps marshcane for paper.",
                () -> WildFlora.PITCHPINE_RESIN.get(), () -> WildFlora.PITCH.get(),
                () -> WildFlora.COCONUT_MEAT.get(), () -> WildFlora.STARCH.get()),
            page("Crystals and light",
                "Sulphur Crust gives sulfur dust straight off the Nether floor: the start of sulfuric acid, with no ore to mine.\n\n"
                    + "Blushstone Shards grind into pink dye. Four round a glass pane (or two on a Lathe) make a Blushstone Lens, which a Laser Engraver uses like a ruby lens to etch Integrated Logic Circuit wafers. A shard between gold nuggets over redstone is a Blushstone Resonator: a timing crystal that stands in for the repeater in a Programmable Redstone block, and keeps a clock's time.\n\n"
                    + "Phosphor bound with clay in a bottle is Luminous Paint. It lights lamps in place of glowstone, turns an ink sac into glow ink for signs, and makes glow item frames.",
                () -> WildFlora.SULPHUR_CRUST_ITEM.get(), () -> WildFlora.BLUSHSTONE_LENS.get(),
                () -> WildFlora.BLUSHSTONE_RESONATOR.get(), () -> WildFlora.LUMINOUS_PAINT.get()),
            page("Malt, tannin and earth colours",
                "Smelt Brewgrain into Malt. A Brewery steeps two malt in a bucket of water into Wort; a Fermentation Barrel turns wort into beer, and a Distillery draws ethanol back out of the beer.\n\n"
                    + "One piece of Tanwood Bark steeped in a Brewery gives a whole bucket of Tannin for tanning hides. Split by hand it makes two Tree Bark for a Fermentation Barrel instead.\n\n"
                    + "Blightcap is a poison worth keeping: it stands in for the spider eye in Weed Killer, and with sugar and a brown mushroom it makes a fermented spider eye.\n\n"
                    + "Frostmoss crafts into purple dye (an Extractor gets two). A Fluid Extractor thaws 250 mB of methane out of each Permafrost block.\n\n"
                    + "Ochre Sand smelts into orange stained glass. Ground in a mortar or Macerator it gives Ochre Pigment, an orange dye that also stains eight glass at once.",
                () -> WildFlora.MALT.get(), () -> WildFlora.TANWOOD_BARK.get(),
                () -> WildFlora.BLIGHTCAP_ITEM.get(), () -> WildFlora.OCHRE_PIGMENT.get()));
    }

    /** A sapling's icon, looked up from the registry when first needed. */
    private static Supplier<? extends ItemLike> sapling(WildTree tree) {
        // The lookup runs again every time the returned supplier is called, with nothing cached,
        // so the same sapling icon can be used on several pages without sharing state.
        return () -> WildFlora.SAPLINGS.get(tree).get();
    }

    @SafeVarargs
    private static GuideContent.TextPage page(String title, String text, Supplier<? extends ItemLike>... icons) {
        // List.of copies the icons and throws on a null element, so a null supplier fails here
        // when the page is built, not later when it is drawn. TextPage takes the icons before the
        // text, the reverse of this helper's parameter order.
        return new GuideContent.TextPage(title, List.of(icons), text);
    }
}
