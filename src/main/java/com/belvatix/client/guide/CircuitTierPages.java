/*
 * Builds one guide page listing, for each voltage tier keyed in CircuitFamily.STANDARD, the
 * circuit lines from LINES whose tier range covers it, followed by the family circuits registered
 * at that tier. The text is rebuilt on every call, while the icon lookups are deferred inside
 * lambdas.
 */
package com.belvatix.client.guide;

import com.belvatix.circuit.CircuitGapItems;
import com.belvatix.energy.VoltageTier;
import com.belvatix.machine.CircuitFamily;
import com.belvatix.registry.PowerRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.level.ItemLike;

/** The guide page that lists every circuit route against its tier. */
public final class CircuitTierPages {

    /** {name, from tier, to tier} for each circuit line. */
    private static final String[][] LINES = {
            {"Logic", "MV", "HV"}, {"Nanoscale", "EV", "IV"}, {"Qubit", "IV", "LuV"},
            {"Crystalline", "LuV", "ZPM"}, {"Neural", "LuV", "UV"},
    };

    public static GuideContent.TextPage page() {
        StringBuilder body = new StringBuilder("Every tier from LV up has at least three routes "
                + "to its circuit; each circuit counts as any other of its tier. The standard "
                + "circuit (by hand, the Circuit Assembler or, from LuV, the Assembly Line) is "
                + "always one.\n");
        for (VoltageTier tier : CircuitFamily.STANDARD.keySet()) {
            List<String> routes = new ArrayList<>();
            for (String[] line : LINES) {
                // A line counts for a tier when the tier's ordinal lies between the line's from
                // and to ordinals, both ends included: for HV, Logic (MV to HV) qualifies and
                // Nanoscale (EV to IV) does not. VoltageTier.valueOf throws
                // IllegalArgumentException for any name in LINES that is not an exact constant.
                if (tier.ordinal() >= VoltageTier.valueOf(line[1]).ordinal()
                        && tier.ordinal() <= VoltageTier.valueOf(line[2]).ordinal()) {
                    routes.add(line[0]);
                }
            }
            for (CircuitFamily family : CircuitFamily.values()) {
                for (int member = 0; member < CircuitFamily.MEMBERS.length; member++) {
                    if (family.tier(member) == tier) {
                        routes.add(family.itemName(member));
                    }
                }
            }
            // A tier with no matching route still gets a row: its name, a colon and a lone full
            // stop.
            body.append("\n").append(tier.name()).append(": ")
                    .append(String.join(", ", routes)).append(".");
        }
        body.append("\n\nA newer family makes a tier's circuit for less, once you have its "
                + "parts: the Discrete family builds LV to HV from transistors and diodes with "
                + "no chips at all, and the Tesseract family builds NV to CV on Quasicrystal "
                + "Circuit Boards.");
        // Icons: family circuits picked by their place in the registered order
        // (family ordinal times member count, plus member index).
        int discrete = CircuitFamily.DISCRETE.ordinal() * CircuitFamily.MEMBERS.length;
        int tesseract = CircuitFamily.TESSERACT.ordinal() * CircuitFamily.MEMBERS.length;
        // The lambdas capture the effectively final indices and read the registry only when
        // invoked. Example: with 3 members per family and TESSERACT at ordinal 2, tesseract is 6
        // and the third icon reads index 8, that family's member index 2.
        return new GuideContent.TextPage("Circuits by tier",
                List.of(
                        () -> PowerRegistry.FAMILY_CIRCUITS.get(discrete).get(),
                        () -> CircuitGapItems.QUASICRYSTAL_CIRCUIT_BOARD.get(),
                        () -> PowerRegistry.FAMILY_CIRCUITS.get(tesseract + 2).get()),
                body.toString());
    }

    private CircuitTierPages() {
    }
}
