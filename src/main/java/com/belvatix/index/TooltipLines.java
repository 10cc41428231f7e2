package com.belvatix.index;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

/**
 * Pure tooltip rules, kept free of client and Minecraft classes.
 */
public final class TooltipLines {
    private TooltipLines() {
    }

    /** Display name of a namespace: "Minecraft" for vanilla, else the name from
     *  {@code displayName}, falling back to the raw namespace when that is null or blank. */
    public static String modName(String namespace, Function<String, String> displayName) {
        // The namespace must not be null, since equals is called on it. The vanilla name is fixed
        // and never passes through displayName.
        if (namespace.equals("minecraft")) {
            return "Minecraft";
        }
        String name = displayName.apply(namespace);
        return name != null && !name.isBlank() ? name : namespace;
    }

    /** Whether the mod-attribution line needs adding: true when no tooltip line
     *  already equals the mod name, ignoring case and surrounding whitespace. */
    public static boolean needsModLine(List<String> lines, String modName) {
        // Both sides are stripped and lowercased with Locale.ROOT, so the result does not depend
        // on the default locale. For example, the line " MINECRAFT " matches the mod name
        // "Minecraft".
        String want = modName.strip().toLowerCase(Locale.ROOT);
        for (String line : lines) {
            if (line.strip().toLowerCase(Locale.ROOT).equals(want)) {
                return false;
            }
        }
        return true;
    }

    /** Index of the grid cell holding the mouse, or -1. Later cells are checked
     *  first, so the last cell containing the point wins. */
    public static int topmost(float[] lefts, float[] tops, float size, double mouseX, double mouseY) {
        // Left and top edges are inclusive and right and bottom edges exclusive, so a point on a
        // border shared by two adjacent cells belongs to just one of them.
        for (int i = lefts.length - 1; i >= 0; i--) {
            if (mouseX >= lefts[i] && mouseX < lefts[i] + size
                    && mouseY >= tops[i] && mouseY < tops[i] + size) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Tooltip lines for a fluid: the name, the amount when positive, the id when
     * {@code advanced} is set, and the mod name.
     */
    public static List<String> fluid(String name, int amount, String id,
                                     boolean advanced, String modName) {
        return fluid(name, amount, id, advanced, modName, false);
    }

    /**
     * Lines always come in this order: name, amount, id, then mod name. A zero or negative amount
     * adds no amount line. The buckets flag is only passed on to FluidUnits.amount.
     */
    public static List<String> fluid(String name, int amount, String id,
                                     boolean advanced, String modName, boolean buckets) {
        List<String> out = new ArrayList<>();
        out.add(name);
        if (amount > 0) {
            out.add(FluidUnits.amount(amount, buckets));
        }
        if (advanced) {
            out.add(id);
        }
        out.add(modName);
        return out;
    }
}
