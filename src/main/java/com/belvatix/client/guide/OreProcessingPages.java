/*
 * Builds one guide text page on ore byproducts and the liquids a Chemical Bath takes. The page
 * pairs fixed body text with three icons whose item lookups wait until the page asks for them.
 */
package com.belvatix.client.guide;

import com.belvatix.energy.VoltageTier;
import com.belvatix.machine.ProcessingMachineKind;
import com.belvatix.material.Form;
import com.belvatix.material.Materials;
import com.belvatix.registry.ModItems;

import java.util.List;


/** The baths-and-byproducts page of the processing-of-ores chapter. */
public final class OreProcessingPages {
    /**
     * Returns a new TextPage on each call. Each icon is a lambda that walks the registry maps only
     * when it is invoked: PROCESSING_MACHINES by voltage tier, then machine kind, then get() on
     * the entry; MATERIAL_ITEMS by material, then form. Both machine icons are looked up under
     * VoltageTier.LV, so the page shows the LV variants. Paragraphs in the body are separated by a
     * blank line (\n\n) inside one concatenated string.
     */
    public static GuideContent.TextPage baths() {
        // The list is title, icons, then body text, and the icons appear in the order listed.
        return new GuideContent.TextPage("Baths and byproducts",
                List.of(() -> ModItems.PROCESSING_MACHINES.get(
                                VoltageTier.LV).get(
                                ProcessingMachineKind.CHEMICAL_BATH).get(),
                        () -> ModItems.MATERIAL_ITEMS.get(
                                Materials.SODIUM_PERSULFATE)
                                .get(Form.SMALL_DUST).get(),
                        () -> ModItems.PROCESSING_MACHINES.get(
                                VoltageTier.LV).get(
                                ProcessingMachineKind.ELECTROMAGNETIC_SEPARATOR).get()),
                "Every ore has two byproducts of its own. The Ore Washer and Centrifuge "
                        + "favour the first, the sulfuric acid bath the second; the Thermal "
                        + "Centrifuge gives the first every time. U on a crushed ore lists "
                        + "them.\n\n"
                        + "The Chemical Bath takes other liquids too, each for a third "
                        + "byproduct. "
                        + "Mercury (from cinnabar) washes out precious metal: gold from "
                        + "copper, chalcopyrite, bornite and magnetite; silver from lead, "
                        + "galena and chalcocite; a little platinum from nickel.\n\n"
                        + "Water with a small pile of sodium persulfate washes out base and "
                        + "rare metals: cobalt from copper, nickel, pentlandite, bornite and "
                        + "garnierite; zinc from tin; bismuth from cassiterite; gallium from "
                        + "sphalerite; cadmium from tetrahedrite and chalcopyrite; arsenic "
                        + "from cobaltite.\n\n"
                        + "The Electromagnetic Separator also takes the pure dust of magnetic "
                        + "ores: one dust, and a chance of iron (iron ores), gold (gold, "
                        + "bornite, chalcopyrite) or neodymium (bastnasite, monazite).\n\n"
                        + "Coal and lignite ores sift into lumps: purified ore about one "
                        + "and a tenth on average.");
    }

    /**
     * Private constructor: the class holds only a static factory and is never instantiated.
     */
    private OreProcessingPages() {}
}
