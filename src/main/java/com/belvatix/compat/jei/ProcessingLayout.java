package com.belvatix.compat.jei;

import com.belvatix.machine.AdvancedProcess;
import com.belvatix.recipe.ProcessingRecipe;

/**
 * Where {@link ProcessingRecipeCategory} puts its slots. The geometry is pure integer
 * arithmetic; output slots fill a row beside the arrow for as long as they fit, then wrap
 * onto the next row.
 */
public final class ProcessingLayout {

    public static final int WIDTH = 170;
    public static final int HEIGHT = 50;
    public static final int TALL_HEIGHT = 66;
    public static final int SLOT = 18;

    private ProcessingLayout() {}

    // -- the shape decisions ------------------------------------------------------

    public static boolean grid(AdvancedProcess kind) {
        return kind.inputs > 2;
    }

    public static boolean tall(AdvancedProcess kind) {
        return grid(kind) || kind == AdvancedProcess.RESONANCE_REFINING;
    }

    public static int height(AdvancedProcess kind) {
        return tall(kind) ? TALL_HEIGHT : HEIGHT;
    }

    /** Where the fluid, the arrow and the first row of outputs sit vertically. */
    public static int rowY(AdvancedProcess kind) {
        return grid(kind) ? 13 : 4;
    }

    /** Where the recipe's words go. */
    public static int textY(AdvancedProcess kind) {
        return tall(kind) ? HEIGHT - 6 : 8 + SLOT;
    }

    /** Where the arrow goes: further right when a grid or a second fluid needs the room. */
    public static int arrowX(AdvancedProcess kind, ProcessingRecipe recipe) {
        return grid(kind) || kind.twoFluids() || recipe.secondFluid().isPresent() ? 80 : 62;
    }

    /** Outputs run in a row for as long as they fit between the arrow and the right edge. */
    public static int perRow(int arrowX) {
        return Math.max(1, (WIDTH - (arrowX + 16 + 12)) / SLOT);
    }

    // -- output slot positions ----------------------------------------------------

    /**
     * The position of output {@code index}, item or fluid counted as one sequence:
     * items first, then fluids.
     */
    public static int[] output(AdvancedProcess kind, ProcessingRecipe recipe, int index) {
        int arrowX = arrowX(kind, recipe);
        int perRow = perRow(arrowX);
        int x = arrowX + 16 + 12 + (index % perRow) * SLOT;
        int y = rowY(kind) + (index / perRow) * SLOT;
        return new int[] { x, y };
    }
}
