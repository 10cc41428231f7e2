package com.belvatix.index;

import com.belvatix.energy.VoltageTier;
import com.belvatix.machine.Overclock;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jspecify.annotations.Nullable;

/**
 * Formats a recipe's duration, energy and heat for display.
 */
public final class RecipeInfo {
    private RecipeInfo() {}

    /** What a recipe's {@code heat} value stands for in a category. */
    public enum HeatMeaning { HEAT, CASING, COMPUTE }

    /** The reading {@code heat} has on this category's machines. */
    public static HeatMeaning heatMeaning(IndexCategory category) {
        // Matches on the path only, so the namespace is ignored.
        return switch (category.id().getPath()) {
            case "component_assembling", "precise_assembling" -> HeatMeaning.CASING;
            case "researching" -> HeatMeaning.COMPUTE;
            default -> HeatMeaning.HEAT;
        };
    }

    /**
     * The {@link VoltageTier} for this energy use, or null when the recipe uses no
     * energy.
     */
    public static @Nullable VoltageTier tier(int euPerTick) {
        // Zero or negative energy use gives null.
        return euPerTick > 0 ? Overclock.recipeTier(euPerTick) : null;
    }

    /**
     * The single line shown under a recipe: time, energy with the tier, and heat.
     * Empty parts are omitted rather than shown as zero.
     */
    public static String line(int duration, int euPerTick, int heat) {
        VoltageTier tier = tier(euPerTick);
        // Heat 1200 becomes "1200 K". Zero or negative heat is omitted.
        return line(duration, euPerTick, tier == null ? null : tier.label(), heat > 0 ? heat + " K" : null);
    }

    /** The line, with the tier and the heat already formatted as text. */
    public static String line(int duration, int euPerTick, @Nullable String tierLabel, @Nullable String heatText) {
        List<String> parts = new ArrayList<>(3);
        // Durations are in ticks, so 30 ticks shows as "1.5 s". Locale.ROOT keeps the decimal
        // point a dot.
        if (duration > 0) parts.add(String.format(Locale.ROOT, "%.1f s", duration / 20.0));
        // Energy is shown only when there is a tier label.
        if (euPerTick > 0 && tierLabel != null) parts.add(euPerTick + " FU/t " + tierLabel);
        // Blank heat text is dropped and surrounding whitespace is stripped.
        if (heatText != null && !heatText.isBlank()) parts.add(heatText.strip());
        // Parts are joined with two spaces. The result is an empty string when every part is
        // omitted.
        return String.join("  ", parts);
    }

    /**
     * The total energy the recipe costs, or 0 when its duration or energy use is not
     * positive.
     */
    public static long totalEnergy(int duration, int euPerTick) {
        // The multiplication is done in long because 72000 ticks at 100000 FU/t gives 7.2 billion,
        // which would overflow an int.
        return duration > 0 && euPerTick > 0 ? (long) duration * euPerTick : 0L;
    }
}
