package com.belvatix.index;

import java.util.List;
import java.util.function.ToIntFunction;

import org.jspecify.annotations.Nullable;

/**
 * Pure geometry and hit-testing for the item index's side panel (grid, controls and mode
 * toggles), with no dependency on screens or Minecraft.
 *
 * <p>All rectangles are in screen pixels.
 */
public final class OverlayLayout {

    /** Slot pitch in pixels (16 item + 2 border). */
    public static final int CELL = 18;
    /** Margin between the panel and the screen edge. */
    public static final int MARGIN = 4;
    /** Gap between the panel and the container. */
    public static final int GAP = 6;
    /** Height of the header row and of the search box. */
    public static final int HEADER = 16;
    /** Number of mode toggles. */
    public static final int MODES = 4;
    /** Inset of the first mode toggle from the row's left edge. */
    public static final int MODE_GAP = 2;
    /** Height of the mode toggle row, and the step from one toggle to the next. */
    public static final int MODE_ROW = 11;
    /** Height kept below the grid for the search box, the mode row and the frame. */
    public static final int FOOTER = 34;
    /** Size of the resize-handle square. */
    public static final int HANDLE = 6;
    /** Columns the grid keeps whenever there is room for them. */
    public static final int MIN_COLUMNS = 5;
    /** Rows the grid keeps whenever there is room for them. */
    public static final int MIN_ROWS = 3;
    /** With fewer free columns than this the panel hides. */
    public static final int FEWEST_COLUMNS = 3;
    /** Width of the frame around the panel. */
    public static final int FRAME = 3;
    /** Size of a small icon button. */
    public static final int GLYPH = 9;

    private OverlayLayout() {}

    /** An axis-aligned rectangle: top-left corner plus size. */
    public record Rect(int x, int y, int width, int height) {
        /** {@code true} if the point lies inside this rectangle. */
        public boolean contains(double px, double py) {
            // Half-open: points on the right and bottom edges are outside, so adjacent rects never
            // share a pixel.
            return px >= x && py >= y && px < x + width && py < y + height;
        }
        /** The right edge (one past the last pixel). */
        public int right() { return x + width; }
        /** The bottom edge (one past the last pixel). */
        public int bottom() { return y + height; }
    }

    /** A resolved pane layout on one side of the container. */
    public record Pane(boolean visible,
                       Rect grid, Rect header, Rect search, Rect handle, int columns, int rows,
                       boolean left) {
        public int perPage() { return columns * rows; }
        /**
         * Row-major index, or -1 when hidden or outside the grid. Example: with 5 columns, a point
         * 37 px right of and 20 px below the grid's corner is column 2, row 1, cell 7.
         */
        public int cellAt(double px, double py) { return visible && grid.contains(px, py)
                ? (int) ((px - grid.x()) / CELL) + (int) ((py - grid.y()) / CELL) * columns : -1; }
        /**
         * The +1 skips the slot border; cell 7 of 5 columns sits at grid.x + 37.
         */
        public int cellX(int cell) { return grid.x() + cell % columns * CELL + 1; }
        public int cellY(int cell) { return grid.y() + cell / columns * CELL + 1; }
        /** The panel's background: header, grid, search box and mode row, plus a frame. */
        public Rect frame() {
            // GLYPH / 3 is 3 px and GLYPH * 2 / 3 is 6 px, so the frame sticks out 3 px on every
            // side of the header-to-mode-row block.
            return new Rect(header.x() - GLYPH / 3, header.y() - GLYPH / 3,
                    grid.width() + GLYPH * 2 / 3, modes().bottom() - header.y() + GLYPH * 2 / 3);
        }
        /** The mode toggle row below the search box. */
        public Rect modes() { return new Rect(search.x(), search.bottom() + 1, search.width(), GLYPH + 2); }
        /** The n-th mode toggle. */
        public Rect mode(int n) { return new Rect(modes().x() + MODE_GAP + n * MODE_ROW,
                modes().y() + 1, GLYPH, GLYPH); }
        /** The search box's text area, left of the filter toggle. */
        public Rect searchText() { int cx = filter().x() - 2;
            // The text area starts GLYPH / 2 (4 px) in and ends 2 px before the filter toggle.
            return new Rect(search.x() + GLYPH / 2, search.y(),
                    Math.max(1, cx - (search.x() + GLYPH / 2)), search.height()); }
        public Rect previous() { return new Rect(header.x() + 2, header.y() + GLYPH / 3, GLYPH, GLYPH); }
        public Rect next() { return new Rect(header.right() - 2 - GLYPH, header.y() + GLYPH / 3, GLYPH, GLYPH); }
        /**
         * Bookmarks sit 22 px in from the header's right and recents 11 px further left, while
         * next takes the last 11 px, so the three never overlap.
         */
        public Rect bookmarks() { return new Rect(header.right() - GLYPH / 2 - CELL, header.y() + GLYPH / 3, GLYPH, GLYPH); }
        public Rect recents() { Rect star = bookmarks();
            return new Rect(star.x() - 2 - GLYPH, star.y(), GLYPH, GLYPH); }
        /** The filter toggle, vertically centered at the search box's right end. */
        public Rect filter() { return new Rect(search.right() - GLYPH / 3 - GLYPH,
                search.y() + (search.height() - GLYPH) / 2, GLYPH, GLYPH); }
        /** The sort button, between the previous arrow and the recents star. Its width is at
         *  most {@link #SORT_WIDTH} and shrinks to the room left; right-click reverses. */
        public Rect sort() { int start = header.x() + GLYPH / 2 + GLYPH;
            // It starts just right of the previous arrow (4 + 9 px in) and stops 2 px before
            // recents. Example: a header at x 0 and 90 wide puts recents at 57, leaving 42 px, so
            // the full 30 is used; at 54 wide only 6 px are left and the button is compact.
            return new Rect(start, header.y() + 2,
                    Math.max(0, Math.min(SORT_WIDTH, recents().x() - 2 - start)), GLYPH + GLYPH / 3); }
        /** Whether the sort button is narrower than its full width. */
        public boolean compact() { return sort().width() < SORT_WIDTH; }
    }

    /** The sort button's full width. */
    public static final int SORT_WIDTH = 30;
    /** Colour of the query text. */
    public static final int SEARCH_TEXT = 0xFFD8DEE4;

    /** The overlay's background opacity (percent) as a drawing alpha, clamped to [0.2, 1]. */
    public static float panelAlpha(int percent) {
        // Example: 50 gives 0.5, 10 is raised to 0.2, and 150 is cut to 1.
        return Math.clamp(percent / 100F, 0.2F, 1F);
    }

    /** Whether a key press goes to the search box: only while it takes input, and never Escape. */
    public static boolean keyGoesToSearch(boolean searchTakesInput, boolean escape) {
        return searchTakesInput && !escape;
    }

    /**
     * MODE carries the toggle's index in Click.item; the other chrome actions carry -1.
     */
    public enum Action { PASS, SWALLOW, DRAG, PREVIOUS, NEXT, BOOKMARKS, SORT, REVERSE_SORT, RECIPES, USES, RECENTS, FILTER, MODE }

    /** The mouse button pressed. */
    public enum Button { LEFT, RIGHT, OTHER }

    /** The panel's click rule: over the panel a click never reaches what lies beneath;
     *  chrome buttons act, empty panel space swallows, and a grid slot left-clicks RECIPES /
     *  right-clicks USES for the item beneath the cursor. Outside the panel, everything
     *  passes through. */
    public record Click(Action action, int item) {}

    /**
     * Order matters. The handle overlaps the grid's corner cells and the filter toggle lies inside
     * the search box, so each is tested before the area that contains it. A click on the search
     * box passes through so the box itself receives it.
     */
    public static Click click(Pane pane, double mx, double my, Button button, int page, int total) {
        if (!pane.visible() || !(pane.frame().contains(mx, my) || pane.handle().contains(mx, my)))
            return new Click(Action.PASS, -1);
        if (pane.handle().contains(mx, my)) return new Click(Action.DRAG, -1);
        if (pane.filter().contains(mx, my)) return new Click(Action.FILTER, -1);
        for (int n = 0; n < MODES; n++)
            if (pane.mode(n).contains(mx, my)) return new Click(Action.MODE, n);
        if (pane.search().contains(mx, my)) return new Click(Action.PASS, -1);
        if (pane.previous().contains(mx, my)) return new Click(Action.PREVIOUS, -1);
        if (pane.next().contains(mx, my)) return new Click(Action.NEXT, -1);
        if (pane.bookmarks().contains(mx, my)) return new Click(Action.BOOKMARKS, -1);
        if (pane.recents().contains(mx, my)) return new Click(Action.RECENTS, -1);
        if (pane.sort().contains(mx, my))
            return new Click(button == Button.RIGHT ? Action.REVERSE_SORT : Action.SORT, -1);
        int cell = pane.cellAt(mx, my);
        // Row-major item index across pages. Example: a 5 x 3 grid on page 2, cell 4, gives item
        // 34; with a total of 30 that is past the list and is swallowed.
        int item = page * pane.perPage() + cell;
        if (cell < 0 || item < 0 || item >= total) return new Click(Action.SWALLOW, -1);
        // Only left and right buttons act on items; other buttons are still swallowed.
        if (button == Button.OTHER) return new Click(Action.SWALLOW, -1);
        return new Click(button == Button.RIGHT ? Action.USES : Action.RECIPES, item);
    }

    /** The recipe book's width and height, and the width of its tab strip. */
    public static final int RECIPE_BOOK = 147, BOOK_HEIGHT = 166, BOOK_TABS = 32;
    /** How far the open book shifts it left from the screen's center. */
    public static final int BOOK_OFFSET = 86;
    /** Narrowest screen on which the open book is shifted and the container moves aside. */
    public static final int BOOK_NARROW = 379;

    /** Where the open recipe book is drawn, its tab strip included. */
    public static Rect recipeBook(int screenWidth, int screenHeight) {
        // On screens at least BOOK_NARROW wide the book shifts BOOK_OFFSET left. Example: width
        // 427 gives (427 - 147) / 2 - 86 = 54, so with the 32 px tabs the rect starts at 22.
        int left = (screenWidth - RECIPE_BOOK) / 2 - (screenWidth < BOOK_NARROW ? 0 : BOOK_OFFSET);
        return new Rect(left - BOOK_TABS, (screenHeight - BOOK_HEIGHT) / 2, RECIPE_BOOK + BOOK_TABS, BOOK_HEIGHT);
    }

    /** The container's x: centered, or moved right beside the open recipe book when the
     *  screen is wide enough. */
    public static int containerX(int screenWidth, int imageWidth, boolean bookOpen) {
        // Example: screen 427 and image 176 with the book open give 177 + 51 / 2 = 202 instead of
        // the centred 125.
        return bookOpen && screenWidth >= BOOK_NARROW
                ? 177 + (screenWidth - imageWidth - 200) / 2
                : (screenWidth - imageWidth) / 2;
    }

    /** Grow the container rectangle right to cover every occupied area sticking out beyond
     *  it, except {@code ours}. Returns the original rectangle unchanged when nothing does. */
    public static Rect widen(Rect container, List<Rect> occupied, @Nullable Rect ours) {
        int right = container.right();
        for (Rect rect : occupied) {
            // Record equality applies: any area equal to ours is skipped, and with ours null
            // nothing is.
            if (!rect.equals(ours)) right = Math.max(right, rect.right());
        }
        // Returns the same instance when nothing reaches past the right edge; areas to the left
        // never move x.
        return right == container.right() ? container
                : new Rect(container.x(), container.y(), right - container.x(), container.height());
    }

    /** The container grown to cover the open recipe book, kept from going past the screen's
     *  left edge. */
    public static Rect withRecipeBook(Rect container, int screenWidth, int screenHeight, boolean recipeBookOpen) {
        if (!recipeBookOpen) return container;
        Rect book = recipeBook(screenWidth, screenHeight);
        // Clamping x to 0 trims the width rather than moving the right edge, which stays the
        // farther of the two.
        int x = Math.max(0, Math.min(container.x(), book.x()));
        int y = Math.min(container.y(), book.y());
        int right = Math.max(container.right(), book.right());
        int bottom = Math.max(container.bottom(), book.bottom());
        return new Rect(x, y, right - x, bottom - y);
    }

    /** Resolve the panel's geometry (columns x rows of the wanted size, shrunk to fit) on
     *  the right of the container, flipping to the left when the right has room for fewer
     *  than {@link #MIN_COLUMNS} columns and the left has more. */
    public static Pane layout(int screenWidth, int screenHeight, Rect container, int wantedColumns, int wantedRows) {
        // Whole cells between the container (plus GAP) and the screen's margin. Example: screen
        // 427 and container right 301 give (427 - 4 - 301 - 6) / 18 = 6 columns.
        int rightColumns = Math.max(0, (screenWidth - MARGIN - container.right() - GAP) / CELL);
        int leftColumns = Math.max(0, (container.x() - GAP - MARGIN) / CELL);
        // The pane flips only when the right is short of MIN_COLUMNS and the left is strictly
        // wider; a tie stays right.
        boolean left = rightColumns < MIN_COLUMNS && leftColumns > rightColumns;
        int wide = left ? leftColumns : rightColumns;
        // Rows left after both margins, the header and the footer. Example: height 240 gives (240
        // - 8 - 16 - 34) / 18 = 10.
        int tall = Math.max(0, (screenHeight - 2 * MARGIN - HEADER - FOOTER) / CELL);
        // A hidden pane carries zero-size rects so no hit test lands, but it still reports the
        // chosen side.
        if (wide < FEWEST_COLUMNS || tall < 1) {
            Rect none = new Rect(0, 0, 0, 0);
            return new Pane(false, none, none, none, none, 0, 0, left);
        }
        int anchor = left ? container.x() - GAP : screenWidth - MARGIN;
        // The floor is MIN_COLUMNS, or wide when there is less room, so the floor never exceeds
        // wide. Example: with wide 6, a wanted 2 becomes 5 and a wanted 9 becomes 6; with wide 4
        // the result is 4.
        int newColumns = clamp(wantedColumns, Math.min(MIN_COLUMNS, wide), wide);
        int newRows = clamp(wantedRows, Math.min(MIN_ROWS, tall), tall);
        int width = newColumns * CELL;
        // The right pane hugs the screen margin, so a grid narrower than the room leaves the spare
        // gap next to the container.
        int x = left ? MARGIN : anchor - width;
        Rect header = new Rect(x, MARGIN, width, HEADER);
        Rect grid = new Rect(x, MARGIN + HEADER, width, newRows * CELL);
        Rect search = new Rect(x, grid.bottom() + FRAME, width, HEADER);
        // The handle is centred on the grid's bottom corner that faces the container, half of it
        // inside the grid.
        Rect handle = new Rect((left ? grid.right() : x) - HANDLE / 2, grid.bottom() - HANDLE / 2,
                HANDLE, HANDLE);
        return new Pane(true, grid, header, search, handle, newColumns, newRows, left);
    }

    /** Trims text to {@code width}, ending in an ellipsis when cut; empty when nothing
     *  of it fits. */
    public static String fitText(String text, int width, ToIntFunction<String> measure) {
        // The whole text is returned when it fits. Otherwise characters are dropped from the end
        // one at a time, measuring each candidate, until the rest plus the ellipsis fits.
        if (measure.applyAsInt(text) <= width) return text;
        String ellipsis = "\u2026";
        int room = width - measure.applyAsInt(ellipsis);
        int end = text.length();
        while (end > 0 && measure.applyAsInt(text.substring(0, end)) > room) --end;
        // Trailing spaces are stripped so the ellipsis never follows a gap. When not even one
        // character fits, the result is empty rather than a lone ellipsis.
        return end <= 0 ? "" : text.substring(0, end).stripTrailing() + ellipsis;
    }

    /** The panel dimensions from dragging the right pane's resize handle by a cursor delta. */
    public static int[] dragged(int startColumns, int startRows, double dx, double dy) {
        // Right pane.
        return dragged(startColumns, startRows, dx, dy, false);
    }

    /** The panel dimensions from dragging a resize handle by a cursor delta: one column per
     *  cell dragged outward (leftward for the right pane, rightward for the left pane), one
     *  row per cell dragged downward, at least one of each. */
    public static int[] dragged(int startColumns, int startRows, double dx, double dy, boolean left) {
        // Rounds to the nearest cell. Example: a right pane dragged 40 px left gains round(2.22) =
        // 2 columns. Only the floor of 1 applies here, with no upper bound.
        int columns = startColumns + (int) Math.round((left ? dx : -dx) / (double) CELL);
        int rows = startRows + (int) Math.round(dy / (double) CELL);
        return new int[] { Math.max(1, columns), Math.max(1, rows) };
    }

    /** Page count for a filtered list (ceiling division; at least one page). */
    public static int pages(int items, int perPage) {
        // Example: 31 items at 15 per page make 3 pages; 0 items, or a page size of zero or less,
        // make 1.
        return perPage <= 0 ? 1 : Math.max(1, (items + perPage - 1) / perPage);
    }

    /** Wrap a page number into {@code [0, pages)}. */
    public static int page(int page, int pages) {
        // floorMod wraps both ways: page -1 of 3 becomes 2, and page 3 becomes 0.
        return Math.floorMod(page, Math.max(1, pages));
    }

    /**
     * If min exceeds max, min wins.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
