/*
 * Assembles the chemistry chapter of the in-game guide as fixed data: chapter() builds six text
 * pages from literal titles and prose, tags each with a few item icons, and appends the chemistry
 * pages from WildFloraPages after them. Icons are passed as suppliers obtained from the mod's item
 * registries through four small lookup helpers, so the chapter holds references to items rather
 * than the items themselves. The class keeps no state of its own, and every call to chapter()
 * builds a new chapter object and new page lists.
 */
package com.belvatix.client.guide;

import com.belvatix.chem.ChemistryItem;
import com.belvatix.chem.ChemistryItems;
import com.belvatix.material.Form;
import com.belvatix.material.Materials;
import com.belvatix.material.TechMaterial;
import com.belvatix.registry.ModItems;

import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.minecraft.world.level.ItemLike;

/** Guide chapter on rare elements, compound semiconductors and polymers. */
public final class ChemistryChapter {

    /**
     * Returns the chapter with its pages in reading order: the six hand-written pages below, then
     * whatever WildFloraPages.chemistry() returns. Every recipe figure in the prose (amounts,
     * temperatures such as 1511 K, tier names) is a plain string literal, not read from recipe
     * data, so a change to a recipe needs a matching edit to the text here. Each page's icons
     * follow its body in the call and are stored in the order given.
     */
    public static GuideContent.Chapter chapter() {
        // The chapter icon is gallium arsenide dust. Stream.concat keeps the hand-written pages
        // first and the wild flora pages after them, and toList() yields an unmodifiable list, so
        // callers cannot add or reorder pages afterwards; a new page belongs either in the
        // Stream.of block or in WildFloraPages.
        return new GuideContent.Chapter("Rare Elements and Polymers", dust(Materials.GALLIUM_ARSENIDE),
                Stream.concat(Stream.of(
                        page("Rare elements from old ores",
                                "Most rare elements are not mined: they hide in ores you "
                                        + "already process.\n\nBlack sand in an Electromagnetic "
                                        + "Separator: magnetite, and now and then zircon. Zircon "
                                        + "with chlorine (Chemical Reactor): zirconium and a "
                                        + "little hafnium.\nHeavy-mineral sand, dark shore sand: "
                                        + "sift or wash it for ilmenite, with zircon and a little "
                                        + "monazite. Rock flour: the world's own rocks (granite, "
                                        + "basalt and the rest) macerate into their dust, which "
                                        + "the Centrifuge splits into what they are made of."
                                        + "\nPyrochlore in hydrofluoric acid: niobium and some "
                                        + "tantalum.\nLepidolite in sulfuric acid: lithium and "
                                        + "caesium.\nBarite in hydrochloric acid: strontium."
                                        + "\nSea water with a little sulfuric acid: boron and "
                                        + "salt.\nGalena roasted in oxygen: lead and bismuth.",
                                dust(Materials.ZIRCON), dust(Materials.NIOBIUM),
                                dust(Materials.CAESIUM), dust(Materials.BORON)),
                        page("Copper, zinc and cobalt residues",
                                "Crushed chalcopyrite or chalcocite in an Electrolyzer with "
                                        + "sulfuric acid gives copper dust, and sometimes "
                                        + "Copper Anode Slime. Roast the slime with oxygen "
                                        + "for selenium, tellurium and a little silver.\n\n"
                                        + "Sphalerite dust in sulfuric acid gives zinc and "
                                        + "Zinc Leach Residue; a Centrifuge spins gallium, "
                                        + "germanium and indium out of the residue.\n\n"
                                        + "Cobaltite dust in an Electrolyzer splits into "
                                        + "cobalt, arsenic and sulfur. Arsenic dust is toxic "
                                        + "and causes cancer: wear a Respirator.",
                                item(ChemistryItem.COPPER_ANODE_SLIME),
                                item(ChemistryItem.ZINC_LEACH_RESIDUE), dust(Materials.GALLIUM),
                                dust(Materials.ARSENIC)),
                        page("What the elements are for",
                                "Zircaloy (4 zirconium, 1 tin): 2 Fuel Channels from its "
                                        + "plates.\nHafnium plates: 3 Control Rods; boron and "
                                        + "graphite (Assembler): 2 more.\nNiobium-Titanium "
                                        + "(niobium and titanium): 4 Fusion Coils on the "
                                        + "Assembly Line.\nFerrochrome rods (Assembler): 2 "
                                        + "Ferrochrome Coils.\nHigh-Speed Steel (tungsten "
                                        + "steel, chrome, molybdenum, vanadium) and Cobalt "
                                        + "High-Speed Steel: fast metal tools.\nThe late "
                                        + "tool metals, mixed then blast-smelted: Vanadium "
                                        + "Steel (steel, vanadium, chrome), Cobalt Chrome "
                                        + "(cobalt, chrome, molybdenum), Wavesteel (Cobalt "
                                        + "High-Speed Steel, iridium, osmium, niobium) and "
                                        + "Iridosmine (iridium and osmium).\nBismuth and "
                                        + "tin: Soldering Alloy. Caesium and water: "
                                        + "Lubricant.\nStrontium, aluminium and a trace of "
                                        + "europium: glowstone dust.\nSelenium: an LV Solar "
                                        + "Cover without a daylight detector. Cadmium and "
                                        + "tellurium: an HV Solar Cover from one MV cover.",
                                ingot(Materials.ZIRCALOY), ingot(Materials.HAFNIUM),
                                ingot(Materials.NIOBIUM_TITANIUM),
                                ingot(Materials.HIGH_SPEED_STEEL)),
                        page("Compound semiconductors",
                                "Gallium and arsenic dust with a little hydrogen "
                                        + "(Chemical Reactor, HV) make gallium arsenide; "
                                        + "indium and tricalcium phosphate make indium "
                                        + "phosphide.\n\n8 dust grow a boule in the Electric "
                                        + "Blast Smelter (gallium arsenide 1511 K, indium "
                                        + "phosphide 1335 K); a Cutting Machine slices it "
                                        + "into 16 wafers.\n\nA Gallium Arsenide Wafer "
                                        + "engraves into 3 chip wafers of any chip plain "
                                        + "silicon makes (the old four too), and 2 of the "
                                        + "chips that need a phosphorus-doped wafer. An "
                                        + "Indium Phosphide Wafer engraves into 4 Optical "
                                        + "Transceiver wafers.\n\nGallium arsenide also "
                                        + "makes 32 SMD diodes (or, in a cleanroom, 32 "
                                        + "advanced ones); germanium makes transistors and "
                                        + "advanced SMD transistors.",
                                item(ChemistryItem.GALLIUM_ARSENIDE_BOULE),
                                item(ChemistryItem.GALLIUM_ARSENIDE_WAFER),
                                item(ChemistryItem.INDIUM_PHOSPHIDE_WAFER),
                                dust(Materials.GERMANIUM)),
                        page("Polyurethane",
                                "Benzene and nitric acid: nitrobenzene. With hydrogen "
                                        + "over nickel (kept): aniline. Aniline and "
                                        + "formaldehyde: methylenedianiline.\n\nCoal dust, "
                                        + "chlorine and oxygen: phosgene, a deadly gas. "
                                        + "Methylenedianiline and phosgene: diphenylmethane "
                                        + "diisocyanate, with hydrochloric acid to spare."
                                        + "\n\nGlycerol and propene over potassium "
                                        + "(kept): polyether polyol.\n\nThe diisocyanate "
                                        + "and the polyol foam up into Polyurethane Foam: "
                                        + "4 aluminium plates and 2 foam make 3 Cryogenic "
                                        + "Casings (Assembler).",
                                item(ChemistryItem.POLYURETHANE_FOAM)),
                        page("Aramid and polybenzimidazole",
                                "Aramid: aniline and nitric acid make nitroaniline; "
                                        + "with hydrogen over nickel, phenylenediamine. "
                                        + "Toluene and oxygen over cobalt (kept) make "
                                        + "terephthalic acid. Both spun from sulfuric acid "
                                        + "(most comes back) make 8 Aramid Fibre; 6 fibre "
                                        + "weave into Aramid Weave, which lines Hazmat "
                                        + "Suits in place of rubber and Pressure Suits in "
                                        + "place of titanium.\n\nPolybenzimidazole (EV): "
                                        + "nitrobenzene and ammonia over zinc make "
                                        + "diaminobenzidine; toluene over manganese makes "
                                        + "isophthalic acid, and with phenol diphenyl "
                                        + "isophthalate. The two make molten "
                                        + "polybenzimidazole and give the phenol back. Its "
                                        + "plates build UV Fusion Casings; 18 mB insulates "
                                        + "a tungsten, osmium or naquadah cable where "
                                        + "rubber takes 72.\n\nPolystyrene: styrene and a "
                                        + "little oxygen. Its plates make 24 SMD capacitors.",
                                item(ChemistryItem.ARAMID_FIBRE), item(ChemistryItem.ARAMID_WEAVE),
                                plate(Materials.POLYBENZIMIDAZOLE),
                                plate(Materials.POLYSTYRENE))
                ), WildFloraPages.chemistry().stream()).toList());
    }

    /**
     * Looks up the dust form of a material in two steps: the outer get picks the material's form
     * table from MATERIAL_ITEMS, and the inner get picks its DUST entry. Both lookups run while
     * chapter() is building the pages, but the item itself is reached through the returned
     * supplier rather than resolved here.
     */
    private static Supplier<? extends ItemLike> dust(TechMaterial material) {
        return ModItems.MATERIAL_ITEMS.get(material).get(Form.DUST);
    }

    /**
     * Same two-step lookup as dust, selecting the INGOT form; used for refined metal and alloy
     * icons such as Zircaloy and High-Speed Steel.
     */
    private static Supplier<? extends ItemLike> ingot(TechMaterial material) {
        return ModItems.MATERIAL_ITEMS.get(material).get(Form.INGOT);
    }

    /**
     * Same two-step lookup selecting the PLATE form; used here for the polymer icons, matching the
     * page text that talks about their plates.
     */
    private static Supplier<? extends ItemLike> plate(TechMaterial material) {
        return ModItems.MATERIAL_ITEMS.get(material).get(Form.PLATE);
    }

    /**
     * Chemistry-only items such as slimes, residues, boules, wafers and fibres are not forms of a
     * material, so they come from the separate ChemistryItems.ALL table keyed by the ChemistryItem
     * constant instead of from MATERIAL_ITEMS.
     */
    private static Supplier<? extends ItemLike> item(ChemistryItem chemistryItem) {
        return ChemistryItems.ALL.get(chemistryItem);
    }

    /**
     * SafeVarargs suppresses the generic varargs warning that a Supplier<? extends ItemLike>...
     * parameter otherwise raises; it is permitted because the method is private and static and
     * only reads the array. The calls above pass from one icon (the Polyurethane page) up to four.
     */
    @SafeVarargs
    private static GuideContent.TextPage page(String title, String body,
                                 Supplier<? extends ItemLike>... icons) {
        // TextPage takes the title, then the icon list, then the body, which differs from this
        // helper's own parameter order. List.of copies the varargs array into an immutable list
        // and throws NullPointerException if any icon supplier is null, so a lookup helper
        // returning null would fail here while the chapter is being built.
        return new GuideContent.TextPage(title, List.of(icons), body);
    }

    /**
     * Private and empty so the class serves only as a holder for the static chapter() factory and
     * cannot be instantiated.
     */
    private ChemistryChapter() {
    }
}
