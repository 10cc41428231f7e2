/*
 * Builds a guide chapter of five text pages on advanced chemistry recipes. chapter() assembles the
 * pages in the order written and fills their numbers with String.formatted. The small helpers turn
 * materials and chemistry items into icon suppliers. The EUV page also appends a run count read
 * from the client's known EUV lithography recipes, so that page's text depends on what
 * ClientMachineRecipes holds when chapter() is called.
 */
package com.belvatix.client.guide;

import com.belvatix.chem.AdvancedChemItem;
import com.belvatix.chem.AdvancedChemItems;
import com.belvatix.client.ClientMachineRecipes;
import com.belvatix.machine.AdvancedProcess;
import com.belvatix.machine.IndustrialKind;
import com.belvatix.material.Form;
import com.belvatix.material.Materials;
import com.belvatix.material.TechMaterial;
import com.belvatix.registry.MachineMultiblocks;
import com.belvatix.registry.ModItems;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.level.ItemLike;

/**
 * The guide chapter on chloroform and nitrogen dioxide, graphene and nanotubes, polyimide,
 * EUV lithography, and americium and curium.
 */
public final class AdvancedChemistryChapter {

    public static final String TITLE = "Carbon, Light and Actinides";

    /**
     * Builds a new Chapter on every call and caches nothing, so euvRuns() reads the recipe count
     * again each time the chapter is built.
     */
    public static GuideContent.Chapter chapter() {
        // Each page's %d placeholders are filled in the order of the formatted() arguments. On the
        // americium page, 400 and 560 give the MeV range, 2 the americium dust per curium dust,
        // and 4 the dust per pellet, then 24 EU for 120 minutes and 96 EU for 30 minutes. Too few
        // arguments throws MissingFormatArgumentException, and extra ones are ignored. euvRuns()
        // is appended after the EUV page's formatted() call, so its text is not scanned for
        // placeholders a second time.
        return new GuideContent.Chapter(TITLE, item(AdvancedChemItem.GRAPHENE_SHEET), List.of(
                page("Chloroform and nitrogen dioxide",
                        "Chloromethane with more chlorine (Chemical Reactor, MV): chloroform, a solvent that"
                                + " causes cancer; wear a Respirator.\n\n"
                                + "Chloroform and hydrofluoric acid over antimony (kept): chlorodifluoromethane."
                                + " Cracked in a Fluid Heater it gives tetrafluoroethylene, and the hydrochloric"
                                + " acid of every step comes back.\n\n"
                                + "Ammonia burned in oxygen over platinum (kept): nitrogen dioxide, a brown,"
                                + " corrosive gas. Bubbled through water it is nitric acid, nearly twice as fast"
                                + " as the direct route.",
                        dust(Materials.ANTIMONY), dust(Materials.PLATINUM)),
                page("Graphene and nanotubes",
                        ("Methane cracked on copper foil (Chemical Reactor, EV; the foil is used up): a Graphene"
                                + " Sheet. With titanium foil and PTFE, one sheet makes 32 advanced SMD capacitors"
                                + " in a cleanroom.\n\n"
                                + "Ethylene over cobalt (kept): Carbon Nanotubes. A Wiremill spins %d into Carbon"
                                + " Nanotube Yarn.\n\n"
                                + "Yarn, a CPU chip and electrum wire: 2 Nano CPU chips where graphite gives 1."
                                + " Yarn and platinum wire in PTFE: 32 advanced SMD transistors. A tungsten,"
                                + " osmium or naquadah cable needs one fine wire with a yarn braided in, instead"
                                + " of two.").formatted(2),
                        item(AdvancedChemItem.GRAPHENE_SHEET),
                        item(AdvancedChemItem.CARBON_NANOTUBES),
                        item(AdvancedChemItem.CARBON_NANOTUBE_YARN)),
                page("Polyimide",
                        "Toluene and methanol over zeolite (kept): durene. Durene and oxygen over vanadium"
                                + " (kept): pyromellitic dianhydride.\n\n"
                                + "Aniline and oxygen over copper (kept): oxydianiline. With the dianhydride it"
                                + " makes polyamic acid (EV), which a Fluid Heater cures into molten polyimide.\n\n"
                                + "12 mB insulates an aluminium, tungsten, osmium or naquadah cable where rubber"
                                + " takes 72. Its plates bend into foil: 4 foil and photoresist print a multilayer"
                                + " board from one fibre board (the acid route takes two and platinum).",
                        plate(Materials.POLYIMIDE),
                        item(AdvancedChemItem.DURENE),
                        item(AdvancedChemItem.PYROMELLITIC_DIANHYDRIDE)),
                page("Photoresist and EUV",
                        ("Phenolic resin and acetone with a little sulfur (HV): photoresist. With tin dust and"
                                + " hydrogen peroxide (IV): EUV photoresist.\n\n"
                                + "Molybdenum and silicon plates on a glass blank, in a cleanroom: a Multilayer"
                                + " Mirror.\n\n"
                                + "The EUV Lithography Scanner is a 3 x 3 x 3 hollow cube of Rhodium Mirror"
                                + " Casing (any casing can be a bus, hatch or Energy Hatch) and needs LuV power."
                                + " A wafer of any grade, a small tin dust and %d mB of EUV photoresist, with the"
                                + " chip family's lens and a Multilayer Mirror in the inputs (both kept), print"
                                + " %d times the chip wafers a Laser Engraver etches from that wafer, several at"
                                + " once.").formatted(250, 2) + euvRuns(),
                        MachineMultiblocks.CONTROLLER_ITEMS.get(IndustrialKind.EUV_SCANNER),
                        MachineMultiblocks.CASING_ITEMS.get(IndustrialKind.EUV_SCANNER),
                        item(AdvancedChemItem.MULTILAYER_MIRROR)),
                page("Americium and curium",
                        ("4 nuclear waste in nitric acid (EV): lead dust and a Minor Actinide Solution, which"
                                + " is radioactive.\n\n"
                                + "Phosphoric acid and chloroform: Actinide Extractant. The solution and a little"
                                + " extractant give 2 small americium dust, sometimes a small curium dust, and"
                                + " most of the nitric acid back.\n\n"
                                + "In a Neutron Irradiator between %d and %d MeV, %d americium dust become 1 curium"
                                + " dust.\n\n"
                                + "%d dust and an iridium plate press into an isotope pellet for the Radioisotope"
                                + " Generator: americium %d EU a tick for %d minutes, curium %d EU a tick for %d"
                                + " minutes.").formatted(400, 560, 2, 4, 24, 120, 96, 30),
                        dust(Materials.AMERICIUM),
                        dust(Materials.CURIUM),
                        item(AdvancedChemItem.AMERICIUM_PELLET),
                        item(AdvancedChemItem.CURIUM_PELLET))
        ));
    }

    /** How many EUV runs the client knows, or nothing when it knows none. */
    private static String euvRuns() {
        // Counts the recipes the client knows for this process. With 0 the page gets no extra
        // paragraph, rather than a line saying it knows 0 runs.
        int runs = ClientMachineRecipes.get(AdvancedProcess.EUV_LITHOGRAPHY).size();
        // With, say, 6 known runs, the EUV page ends with a new paragraph reading "It knows 6
        // runs: ...". The leading blank line separates it from the page's last sentence.
        return runs == 0 ? "" : "\n\nIt knows %d runs: each chip family on each wafer grade it can take."
                .formatted(runs);
    }

    /**
     * Looks up the material's dust entry and returns that supplier without calling it, so the item
     * is resolved only when the page asks for its icon.
     */
    private static Supplier<? extends ItemLike> dust(TechMaterial m) {
        return ModItems.MATERIAL_ITEMS.get(m).get(Form.DUST);
    }

    /**
     * Same lookup as dust() for the plate form; used for the polyimide page's icon.
     */
    private static Supplier<? extends ItemLike> plate(TechMaterial m) {
        return ModItems.MATERIAL_ITEMS.get(m).get(Form.PLATE);
    }

    /**
     * Maps a chemistry item key to its supplier in AdvancedChemItems.ALL, again without resolving
     * it.
     */
    private static Supplier<? extends ItemLike> item(AdvancedChemItem item) {
        return AdvancedChemItems.ALL.get(item);
    }

    @SafeVarargs
    private static GuideContent.TextPage page(String title, String text,
                                              Supplier<? extends ItemLike>... icons) {
        // TextPage takes the icons before the text, the reverse of page()'s own parameter order.
        return new GuideContent.TextPage(title, List.of(icons), text);
    }

    private AdvancedChemistryChapter() {
    }
}
