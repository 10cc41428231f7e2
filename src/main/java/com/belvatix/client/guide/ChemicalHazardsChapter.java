/*
 * Builds the Chemical Hazards chapter from three text pages: the four kinds of danger, the gear
 * that filters them, and gas leaks with the server switches that turn hazards off. The numbers in
 * the text are literals given to String.formatted and are not read from the hazard code, so they
 * must be kept in step with it by hand. They are 0.25 health points, 5 hearts and an 8-block leak
 * reach. Icons mix direct item references with a supplier that looks up the Hazmat helmet by
 * ArmorType.
 */
package com.belvatix.client.guide;

import com.belvatix.hazard.ChemicalHazards;
import com.belvatix.registry.ModItems;
import com.belvatix.registry.PowerRegistry;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.level.ItemLike;

/** Chemical hazards and the respirator that keeps out the breathed ones. */
public final class ChemicalHazardsChapter {
    /**
     * The 0.25 goes through %s, not %d, because it is a double: %s prints it as "0.25", while %d
     * would throw IllegalFormatConversionException when the chapter is built. The respirator page
     * has no placeholders, so it is not formatted. Its text can therefore hold a literal percent
     * sign, but any placeholder added later would need formatted.
     */
    public static GuideContent.Chapter chapter() {
        // The Respirator is both the chapter icon and the icon of two pages. The config keys and
        // file name on the leaks page are plain text, not read from the config, so renaming the
        // keys leaves this page stale.
        return new GuideContent.Chapter("Chemical Hazards", ChemicalHazards.RESPIRATOR, List.of(
            page("Dangerous chemicals", """
                Some fluids are dangerous even sealed in a cell or tank, and so are a few dusts. The item's \
                tooltip names the danger; checked every second while it is in your inventory:

                Toxic (chlorine, benzene, hydrogen sulfide, mercury, formaldehyde...): Poison.
                Corrosive (the acids, chlorine, ammonia): acid burns, half a heart a second through any \
                armour.
                Carcinogenic (benzene, formaldehyde, vinyl chloride, creosote, cadmium and beryllium dust): \
                your maximum health drops by %s points (a heart is 2) every second, to at most %d hearts \
                lost, and slowly comes back once you are clear.
                Cryogenic (liquid oxygen, dry ice): you freeze as in powder snow, and slow down."""
                .formatted(0.25, 5),
                PowerRegistry.FLUID_CELL),
            page("Respirator and Hazmat Suit", """
                A Respirator on your head keeps out everything you would breathe: toxic, carcinogenic and \
                choking fumes. It does nothing against acid or frost. The Hazmat hood, the pressure suit \
                helmet and a charged Nano or Quantum Helmet filter the air the same way (a flat one \
                filters nothing).

                A full Hazmat Suit (or full Nano or Quantum armour) keeps out every chemical danger, as it \
                does heat and radiation.

                Respirator: a string, 2 glass panes, a rubber plate, 2 tin plates and a charcoal filter.""",
                ChemicalHazards.RESPIRATOR, () -> ModItems.HAZMAT.get(ArmorType.HELMET).get()),
            page("Leaks", """
                A gas that escapes into the air reaches everyone within a block, plus a block per 250 mB, \
                up to %d. Besides the dangers above, some gases are harmless sealed but choke you when they \
                leak (carbon dioxide, nitrogen, helium, methane, natural gas, refinery gas, LPG): nausea \
                and weakness. A Respirator stops that too.

                Server owners can turn chemical dangers off with chemicalHazards = false in \
                serverconfig/belvatix-server.toml (hazards = false turns off every hazard); modpacks can \
                change which fluids and items are dangerous with data maps."""
                .formatted(8),
                ChemicalHazards.RESPIRATOR)
        ));
    }

    @SafeVarargs
    private static GuideContent.TextPage page(String title, String text, Supplier<? extends ItemLike>... icons) {
        // List.of copies the icons and throws on a null supplier. The icons go before the text, as
        // TextPage expects.
        return new GuideContent.TextPage(title, List.of(icons), text);
    }

    /**
     * Only the static chapter factory is offered, so the class cannot be instantiated.
     */
    private ChemicalHazardsChapter() {}
}
