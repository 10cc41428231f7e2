package com.belvatix.index;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ToIntFunction;

import net.minecraft.network.chat.Component;

/** A recipe laid out as a card: slots, process arrow, notes and the transfer button. */
public final class RecipeLayout {
    public static final int CELL = 18;
    public static final int OUT = 26;     // output tiles are larger than input tiles
    public static final int ARROW = 24;
    public static final int ARROW_HEIGHT = 16;
    public static final int WIDTH = 176;  // card width, control band included
    public static final int PAD = 5;
    public static final int INFO = 12;
    public static final int BUTTON = 12;
    public static final int LINE = 10;

    /**
     * 166px of text per line. A 40-character note estimates 240px, and (240 + 165) / 166 gives 2
     * lines.
     */
    public static final int NOTE_WIDTH = WIDTH - PAD * 2;
    public static final int VIEW = 110;   // height of the rendered structure view
    public static final int VIEW_WIDTH = WIDTH - 40;
    public static final int PER_ROW = 9;  // tiles per row in wrapped slot rows
    public static final int STEP = 20;    // row height of one chain step

    /** How a slot is printed on the card. */
    public enum Role { INPUT, CATALYST, OUTPUT, PRODUCT }

    /** Rough line count for a note, at about six pixels per character. */
    public static final ToIntFunction<Component> ESTIMATE =
            note -> Math.max(1, (note.getString().length() * 6 + NOTE_WIDTH - 1) / NOTE_WIDTH);

    public record Placed(IndexRecipe.Slot slot, Role role, int x, int y) {
        /**
         * Only OUTPUT tiles use the larger size; PRODUCT tiles are ordinary cells.
         */
        public int size() { return role == Role.OUTPUT ? OUT : CELL; }
        /** The centered 16px item position inside the tile. */
        public int itemX() { return x + (size() - 16) / 2; }
        /**
         * The 16px item sits 1px inside a cell tile and 5px inside an output tile.
         */
        public int itemY() { return y + (size() - 16) / 2; }
    }

    /** Every coordinate is relative to the card's top-left corner. */
    public record Laid(List<Placed> slots,
                       int arrowX, int arrowY,                 // arrowX < 0: no process arrow
                       int width, int height,
                       int notesY, int viewHeight /* 0: no view */,
                       boolean craftable) {
        /**
         * Pinned to the card's right edge, 159px in, whatever the laid-out width.
         */
        public int transferX() { return WIDTH - PAD - INFO; }
        /**
         * Sits in the INFO band that the height reserves only for craftable cards.
         */
        public int transferY() { return height - PAD - INFO; }
        public int infoY() { return transferY() + 2; }
        public boolean hasArrow() { return arrowX >= 0; }
    }

    /** Lay out one recipe, measuring notes with the estimated line count. */
    public static Laid lay(IndexRecipe recipe) {
        return lay(recipe, ESTIMATE);
    }

    /** Lay out one recipe into its card, measuring notes through the provided provider. */
    public static Laid lay(IndexRecipe recipe, ToIntFunction<Component> lines) {
        var slots = new ArrayList<Placed>();
        // Everything starts at the padded origin; arrowX stays -1 unless the default layout sets
        // it.
        int right = PAD, bottom = PAD, arrowX = -1, arrowY = 0, viewHeight = 0;

        switch (recipe.category().layout()) {
            case STRUCTURE -> {
                // The view owns the top-left; the recipe's items flow under it.
                viewHeight = VIEW;
                for (var output : recipe.outputs()) {
                    // Every output gets the same top-right tile.
                    slots.add(new Placed(output, Role.OUTPUT, WIDTH - PAD - OUT, PAD));
                }
                // Inputs start at 5 + 110 + 4 = 119, below the view.
                bottom = PAD + VIEW + 4;
                bottom = rows(slots, recipe.inputs(), Role.INPUT, bottom);
                // Spans the full card, so the width comes out at 176.
                right = WIDTH - PAD;
            }
            case VEIN -> {
                for (int i = 0; i < recipe.outputs().size(); i++) {
                    slots.add(new Placed(recipe.outputs().get(i), Role.OUTPUT, PAD + i * (OUT + 2), PAD));
                }
                // Each output tile takes 28px, so two outputs give right = 61.
                right = PAD + recipe.outputs().size() * (OUT + 2);
                bottom = PAD + OUT + 4;
                bottom = rows(slots, recipe.inputs(), Role.INPUT, bottom);
            }
            // Only the first output is shown on the card.
            case DEPOSIT, INFO -> {
                if (!recipe.outputs().isEmpty()) {
                    slots.add(new Placed(recipe.outputs().getFirst(), Role.OUTPUT, PAD, PAD));
                    right = PAD + OUT;
                    bottom = PAD + OUT + 4;
                }
            }
            case MATERIAL -> {
                bottom = rows(slots, recipe.outputs(), Role.PRODUCT, PAD);
                right = PAD + Math.min(PER_ROW, recipe.outputs().size()) * CELL;
            }
            // One compact row per step: input * catalyst produces its product(s).
            case CHAIN -> {
                int out = 0;
                for (int row = 0; row < recipe.groups().size(); row++) {
                    int y = PAD + row * STEP;
                    if (row < recipe.inputs().size()) {
                        slots.add(new Placed(recipe.inputs().get(row), Role.INPUT, PAD, y));
                    }
                    if (row < recipe.catalysts().size()) {
                        slots.add(new Placed(recipe.catalysts().get(row), Role.CATALYST, PAD + 20, y));
                    }
                    // The output counter carries across rows, so each row takes its group's count
                    // of products. Placement stops early once the outputs run out.
                    for (int column = 0; column < recipe.groups().get(row) && out < recipe.outputs().size(); column++, out++) {
                        slots.add(new Placed(recipe.outputs().get(out), Role.PRODUCT, PAD + 46 + column * CELL, y));
                        right = Math.max(right, PAD + 46 + (column + 1) * CELL);
                    }
                }
                // One 20px step per group plus 2px, even for rows left empty.
                bottom = PAD + recipe.groups().size() * STEP + 2;
            }
            default -> {
                int[] placed = recipeSlots(recipe, slots);
                arrowX = placed[0];
                arrowY = placed[1];
                right = placed[2];
                bottom = placed[3];
            }
        }

        int notesY = bottom;
        for (var note : recipe.notes()) {
            // A note always takes at least one line, even if the provider returns zero or less.
            bottom += Math.max(1, lines.applyAsInt(note)) * LINE;
        }
        boolean craftable = recipe.category().layout().craftable();
        // An empty card is still at least one cell tall.
        int contentBottom = Math.max(bottom, PAD + CELL);
        // Craftable cards get an extra 12px band for the transfer button. A content bottom of 50
        // gives 67, or 55 when not craftable.
        int height = craftable ? contentBottom + INFO + PAD : contentBottom + PAD;
        return new Laid(slots, arrowX, arrowY, right + PAD, height, notesY, viewHeight, craftable);
    }

    /**
     * Wraps at 9 per row. Ten entries make 2 rows, so it returns top + 36 + 4. An empty list
     * returns top unchanged.
     */
    private static int rows(List<Placed> slots, List<IndexRecipe.Slot> entries, Role role, int top) {
        for (int i = 0; i < entries.size(); i++) {
            slots.add(new Placed(entries.get(i), role, PAD + (i % PER_ROW) * CELL, top + (i / PER_ROW) * CELL));
        }
        return entries.isEmpty() ? top : top + ((entries.size() + PER_ROW - 1) / PER_ROW) * CELL + 4;
    }

    /** Columns (the 3x3 grid), the process arrow, and the output block; the block centers. */
    private static int[] recipeSlots(IndexRecipe recipe, List<Placed> slots) {
        int columns = switch (recipe.category().layout()) {
            case CRAFTING, SMITHING -> 3;
            case PROCESSING -> Math.min(3, Math.max(1, recipe.inputs().size()));
            default -> 1;
        };
        // The grid's column width reserves room even for empty cells (shaped recipes).
        int width = recipe.gridWidth() > 0 ? recipe.gridWidth() : columns;
        // Ceiling division: 5 inputs across 3 columns need 2 rows.
        int inputRows = recipe.inputs().isEmpty() ? 0 : (recipe.inputs().size() + width - 1) / width;
        int outputColumns = Math.min(3, Math.max(1, recipe.outputs().size()));
        int outputRows = recipe.outputs().isEmpty() ? 0 : (recipe.outputs().size() + outputColumns - 1) / outputColumns;
        // Each side reserves at least one row, so an empty side still has height.
        int inHeight = Math.max(1, inputRows) * CELL;
        int outHeight = Math.max(1, outputRows) * OUT;
        int inTop = PAD + Math.max(0, (outHeight - inHeight) / 2);
        // The shorter side centers on the taller. Three input rows (54) against one output row
        // (26) put the outputs at 5 + 14 = 19.
        int outTop = PAD + Math.max(0, (inHeight - outHeight) / 2);

        for (int i = 0; i < recipe.inputs().size(); i++) {
            slots.add(new Placed(recipe.inputs().get(i), Role.INPUT,
                    PAD + (i % width) * CELL, inTop + (i / width) * CELL));
        }
        int gridWidth = Math.max(1, Math.max(width, recipe.gridWidth())) * CELL;
        var catalystTiles = new ArrayList<Placed>();
        for (int i = 0; i < recipe.catalysts().size(); i++) {
            catalystTiles.add(new Placed(recipe.catalysts().get(i), Role.CATALYST,
                    PAD + i * CELL, inTop + inHeight + 2));
        }
        slots.addAll(catalystTiles);
        // The left block's bottom, catalysts included.
        int leftHeight = inTop + inHeight + (recipe.catalysts().isEmpty() ? 0 : 20);

        // With 3 columns the arrow sits at 63 and the outputs start at 91.
        int arrowX = PAD + gridWidth + 4;
        int outX = arrowX + ARROW + 4;
        for (int i = 0; i < recipe.outputs().size(); i++) {
            slots.add(new Placed(recipe.outputs().get(i), Role.OUTPUT,
                    outX + (i % outputColumns) * OUT, outTop + (i / outputColumns) * OUT));
        }
        // Bottom by the taller of the two columns.
        int bottom = Math.max(leftHeight, outTop + outHeight);
        // The 16px arrow centers on the taller side: for 54, 5 + 19 = 24.
        return new int[]{arrowX, PAD + (Math.max(inHeight, outHeight) - ARROW_HEIGHT) / 2, outX + outputColumns * OUT, bottom};
    }

    private RecipeLayout() {}

    /**
     * How many cards starting at `first` fit a page `pageHeight` tall — always at least one, so
     * a card taller than the page still gets a page of its own.
     */
    public static int fit(List<Laid> laid, int first, int pageHeight, int gap) {
        int used = 0, count = 0;
        for (int i = first; i < laid.size(); i++) {
            // Gaps count only between cards. On a 100px page with gap 4, cards of 40 reach 40, 84,
            // then 128, so 2 fit.
            int next = used + (count > 0 ? gap : 0) + laid.get(i).height();
            if (next > pageHeight && count > 0) break;
            used = next; count++;
        }
        return Math.max(1, count);
    }

    /**
     * Mirror of {@link #fit}: the first card of the page ending just before `end`. A card taller
     * than a page gets a page of its own.
     */
    public static int previous(List<Laid> laid, int end, int pageHeight, int gap) {
        // Returns end itself when end is 0.
        int used = 0, first = end;
        for (int i = end - 1; i >= 0; i--) {
            int next = used + (first < end ? gap : 0) + laid.get(i).height();
            if (next > pageHeight && first < end) break;
            used = next; first = i;
        }
        return first;
    }

    /** The height a run of cards occupies, gaps included. */
    public static int height(List<Laid> laid, int first, int count, int gap) {
        int total = 0;
        // Stops at the list's end even if count runs past it.
        for (int i = first; i < first + count && i < laid.size(); i++) {
            total += laid.get(i).height() + (i > first ? gap : 0);
        }
        return total;
    }
}
