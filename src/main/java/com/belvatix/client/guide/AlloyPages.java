/*
 * Writes two guide text pages from the alloy and material-use tables instead of fixed prose.
 * alloys() lists each tier's mix, yield, circuit and furnace heat. uses() lists each alloy's use,
 * then the uses of other materials. Both walk AlloyBalance.TIERS in its own order, so the pages
 * follow that table; recipe() turns a material's mix into words and ingot() resolves the icons.
 */
package com.belvatix.client.guide;

import com.belvatix.alloy.AlloyItems;
import com.belvatix.material.AlloyBalance;
import com.belvatix.material.AlloyCircuits;
import com.belvatix.material.Alloys;
import com.belvatix.material.Form;
import com.belvatix.material.MaterialUses;
import com.belvatix.material.TechMaterial;
import com.belvatix.registry.ModItems;

import java.util.List;

import net.minecraft.world.item.Item;

/** Guide pages on the alloys: how each is made, and what each is used for. */
public final class AlloyPages {

    /**
     * The mix, yield, programmed circuit and furnace heat of every alloy tier, written from the
     * alloy table.
     */
    public static GuideContent.TextPage alloys() {
        StringBuilder text = new StringBuilder("Mix the dusts (crafting grid, Mixer or Alloy Blast Smelter), then smelt the alloy dust in"
                + " the Blast Furnace at its heat. Above 2000 K it comes out hot: cool it in the Vacuum Freezer. The"
                + " first three need no furnace: melt their ingots together in the Alloy Smelter.\n");
        // One line per tier. A material that needs the Blast Furnace shows its blast heat, such as
        // ", 1800 K", and any other shows ", Alloy Smelter".
        for (AlloyBalance.Tier tier : AlloyBalance.TIERS) {
            TechMaterial m = tier.alloy();
            text.append("\n").append(m.displayName()).append(" (").append(tier.tier().name()).append("): ")
                    .append(recipe(m)).append(m.requiresBlastFurnace() ? ", " + m.blastHeat() + " K" : ", Alloy Smelter")
                    .append(".");
        }
        // The icons are lambdas around ingot(), so the registry lookup and its get() run only when
        // the page asks for them.
        return new GuideContent.TextPage("Alloys and superalloys",
                List.of(
                        () -> ingot(Alloys.NICKEL_SUPERALLOY),
                        () -> ingot(Alloys.TUNGSTEN_CARBIDE),
                        () -> ingot(Alloys.MARAGING_STEEL)),
                text.toString());
    }

    /**
     * Where each alloy does work, then the uses of the older metals, plastics and rubbers.
     */
    public static GuideContent.TextPage uses() {
        StringBuilder text = new StringBuilder("Each alloy earns its keep somewhere. Most are a second recipe beside the old one: dearer metal, more for it.\n");
        for (AlloyBalance.Tier tier : AlloyBalance.TIERS) {
            text.append("\n").append(tier.alloy().displayName()).append(": ").append(tier.use()).append(".");
        }
        text.append("\n\nThe Tungsten Grinding Head is now made of tungsten carbide, which smelts cooler than tungsten steel."
                + " Every metal also makes a turbine rotor: the superalloys' rotors run with tungsten steel's.");
        text.append("\n\nOlder metals, plastics and rubbers that sat idle have work too, each a second recipe beside the old one,"
                + " at the tier they come by:");
        // Each material use becomes its own paragraph, in MaterialUses.USES order, tagged with its
        // tier's name.
        for (MaterialUses.Use use : MaterialUses.USES) {
            text.append("\n\n").append(use.material().displayName()).append(" (").append(use.tier().name())
                    .append("): ").append(use.text()).append(".");
        }
        return new GuideContent.TextPage("Where the alloys go",
                List.of(
                        AlloyItems.MAGNETIC_ALNICO_ROD,
                        () -> ingot(Alloys.GRADE_5_TITANIUM),
                        () -> ingot(Alloys.TANTALUM_HAFNIUM_CARBIDE)),
                text.toString());
    }

    private static String recipe(TechMaterial m) {
        // Keeps the ingredient text after its last '/' and turns underscores into spaces, so 3 of
        // "dusts/black_steel" reads "3 black steel". With no '/', lastIndexOf gives -1 and the
        // whole string is kept.
        List<String> parts = m.mix().stream()
                .map(i -> i.count() + " " + i.ingredient().substring(i.ingredient().lastIndexOf('/') + 1).replace('_', ' '))
                .toList();
        // A circuit number of 0 or less adds nothing. Otherwise parts "2 a, 1 b" with yield 3 and
        // circuit 4 read "2 a, 1 b into 3 (Programmed Circuit 4)".
        int circuit = AlloyCircuits.of(m.id());
        return String.join(", ", parts) + " into " + m.mixYield()
                + (circuit > 0 ? " (Programmed Circuit " + circuit + ")" : "");
    }

    /**
     * Unlike a plain supplier lookup, this calls get() at once, which is why the pages wrap each
     * call in a lambda.
     */
    private static Item ingot(TechMaterial m) {
        return ModItems.MATERIAL_ITEMS.get(m).get(Form.INGOT).get();
    }

    private AlloyPages() {
    }
}
