package com.belvatix.client.index;

import com.belvatix.index.ItemIndex;
import com.belvatix.index.OverlayLayout;
import com.belvatix.index.SearchSuggest;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;

/**
 * The completion list drawn above the index search box: it offers mod ids and tag names for the word
 * being typed. Tab takes the first offer and a click takes any; the index forwards those inputs here.
 */
final class IndexSuggest {

    private static final int ROW = 10;
    private static final int PAD = 3;

    private static String forQuery = "";
    private static List<String> shown = List.of();

    private static int x;
    private static int y;
    private static int width;

    private IndexSuggest() {
    }

    /** Drops the cached list and the query it was built for. */
    static void forget() {
        forQuery = "";
        shown = List.of();
    }

    /** The list exists exactly while the field shows one, and recomputes only when the field changed. */
    private static List<String> current(EditBox search) {
        // A hidden or unfocused field offers nothing but keeps the cache, so refocusing costs no
        // rebuild.
        if (search == null || !search.isFocused() || !search.visible) return List.of();
        String query = search.getValue();
        // The list is rebuilt only when the text differs from the cached query. After forget, an
        // empty field keeps the empty list.
        if (!query.equals(forQuery)) {
            forQuery = query;
            ItemIndex items = TechyIndexClient.items();
            // There is nothing to offer when the item index is not loaded or wordStart finds no
            // word to complete.
            shown = items == null || SearchSuggest.wordStart(query) < 0
                    ? List.of()
                    : SearchSuggest.suggest(query, items.modIds(), items.tagNames());
        }
        return shown;
    }

    /** Draws the list above the field, nothing when there is nothing to offer. */
    static void render(GuiGraphicsExtractor graphics, Font font, EditBox search, OverlayLayout.Rect box, int mouseX, int mouseY) {
        List<String> list = current(search);
        if (list.isEmpty()) return;

        // The list is at least as wide as the search box and widens to fit the longest entry plus
        // padding.
        width = box.width();
        for (String name : list) width = Math.max(width, font.width(name) + 2 * PAD);
        int height = list.size() * ROW + 2 * PAD;
        x = box.x();
        // The list sits above the box with a 1-pixel gap.
        y = box.y() - height - 1;

        // Drawn on a new stratum so it sits above the grid.
        graphics.nextStratum();
        IndexOverlay.panel(graphics, x, y, width, height);
        int row = rowAt(mouseX, mouseY);
        for (int i = 0; i < list.size(); i++) {
            int ry = y + PAD + i * ROW;
            if (i == row) graphics.fill(x + 2, ry - 1, x + width - 2, ry + ROW - 1, 0x40FFFFFF);
            graphics.text(font, list.get(i), x + PAD, ry, i == 0 ? 0xFF62C4E6 : 0xFFD8DEE4, false);
        }
    }

    /** The row under the cursor, or -1 when it is off the list. */
    private static int rowAt(double mouseX, double mouseY) {
        if (shown.isEmpty() || mouseX < x || mouseX >= x + width) return -1;
        if (mouseY < y + PAD) return -1;
        // Integer division maps a pixel to a row. Example: mouseY 17 pixels below y + PAD gives
        // row 1.
        int row = (int) ((mouseY - y - PAD) / ROW);
        return row < shown.size() ? row : -1;
    }

    /** Tab: extends by the first offer if there is one, and says whether it did. */
    static boolean tab(EditBox search) {
        List<String> list = current(search);
        if (list.isEmpty()) return false;
        take(search, list.getFirst());
        return true;
    }

    /**
     * A click on a row takes that word; a click anywhere else is not handled here.
     */
    static boolean click(EditBox search, double mouseX, double mouseY) {
        // current runs first so shown matches the field before rowAt reads it. rowAt uses the
        // position from the last render.
        if (current(search).isEmpty()) return false;
        int row = rowAt(mouseX, mouseY);
        if (row < 0) return false;
        take(search, shown.get(row));
        return true;
    }

    /** Extends the field through the query's own code, leaving the caret at the new end. */
    private static void take(EditBox search, String completion) {
        search.setValue(SearchSuggest.accept(search.getValue(), completion));
        // false moves the caret without selecting text.
        search.moveCursorToEnd(false);
    }
}
