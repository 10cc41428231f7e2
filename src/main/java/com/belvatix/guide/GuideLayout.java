/*
 * Computes fixed pixel rectangles for the guide book screen and splits a multiblock entry into
 * pages. The first page holds a preview view, a column of control buttons, up to two rows of part
 * slots and the text lines that fit below them. Leftover parts then fill part-only pages, and
 * leftover lines fill text-only pages, in that order.
 */
package com.belvatix.guide;

import com.belvatix.index.OverlayLayout;

import java.util.ArrayList;
import java.util.List;

/** Page geometry for the guide book screen. */
public final class GuideLayout {
    public static final int WIDTH = 320;
    public static final int HEIGHT = 200;
    public static final int LEFT_PAGE = 118;
    public static final int PAGE_X = 16 + 112;
    public static final int PAGE_RIGHT = WIDTH - 8;
    public static final int TOP = 24;
    public static final int CONTENT_BOTTOM = HEIGHT - 26;
    public static final int LINE = 10;
    public static final int CONTROLS_X = PAGE_RIGHT - 26;
    public static final int CONTROL = 20;
    /** Button height plus gap. */
    public static final int CONTROL_STEP = 18;
    public static final int CONTROLS = 4;
    public static final int VIEW_RIGHT = PAGE_RIGHT - CONTROL - 10;
    /**
     * Matches the button column: the last button starts 3 * 18 = 54 below TOP and is 16 tall,
     * ending at 70, which is 4 * 18 - 2.
     */
    public static final int VIEW_HEIGHT = CONTROLS * CONTROL_STEP - 2;
    public static final int PART_WIDTH = 42;
    public static final int PART_HEIGHT = 18;
    public static final int FIRST_PAGE_PART_ROWS = 2;
    public static final OverlayLayout.Rect PAGE = new OverlayLayout.Rect(PAGE_X, TOP, PAGE_RIGHT - PAGE_X, CONTENT_BOTTOM - TOP);

    private GuideLayout() {
    }

    public record MultiblockPage(OverlayLayout.Rect view, List<OverlayLayout.Rect> controls, int partFrom, int partTo, List<OverlayLayout.Rect> parts, int lineFrom, int lineTo, int textY) {
    }

    public static int partsPerRow() {
        // (312 - 128) / 42 gives 4 slots per row, with 16 pixels left over.
        return (PAGE_RIGHT - PAGE_X) / PART_WIDTH;
    }

    public static List<MultiblockPage> multiblock(int partCount, int lines) {
        List<MultiblockPage> pages = new ArrayList<>();
        int perRow = partsPerRow();

        OverlayLayout.Rect view = new OverlayLayout.Rect(PAGE_X, TOP, VIEW_RIGHT - PAGE_X, VIEW_HEIGHT);
        List<OverlayLayout.Rect> controls = new ArrayList<>();
        for (int i = 0; i < CONTROLS; i++) {
            // Buttons are 16 tall on an 18-pixel step, leaving 2-pixel gaps, and sit at x 286,
            // right of the view's edge at 282.
            controls.add(new OverlayLayout.Rect(CONTROLS_X, TOP + i * CONTROL_STEP, CONTROL, CONTROL - 4));
        }
        int partsTop = view.bottom() + 4;
        // With 10 parts, the first page takes min(10, 2 * 4) = 8, and the other 2 go to a
        // part-only page.
        int firstParts = Math.min(partCount, FIRST_PAGE_PART_ROWS * perRow);
        List<OverlayLayout.Rect> parts = grid(0, firstParts, partsTop, perRow);
        int textY = partsTop + rows(firstParts, perRow) * PART_HEIGHT + (firstParts > 0 ? 2 : 0);
        // Clamped at zero so a tall block of parts can't give a negative count; lines that don't
        // fit move to text pages.
        int firstLines = Math.min(lines, Math.max(0, (CONTENT_BOTTOM - textY) / LINE));
        pages.add(new MultiblockPage(view, controls, 0, firstParts, parts, 0, firstLines, textY));

        // (174 - 24) / 18 = 8 rows of 4, so 32 parts per page.
        int perPage = perRow * ((CONTENT_BOTTOM - TOP) / PART_HEIGHT);
        for (int from = firstParts; from < partCount; from += perPage) {
            int to = Math.min(partCount, from + perPage);
            pages.add(new MultiblockPage(null, List.of(), from, to, grid(from, to, TOP, perRow), firstLines, firstLines, TOP));
        }

        int perTextPage = (CONTENT_BOTTOM - TOP) / LINE;
        // Each text page holds 15 lines; with firstLines 6 and 40 lines, the pages cover 6-21,
        // 21-36 and 36-40.
        for (int from = firstLines; from < lines; from += perTextPage) {
            pages.add(new MultiblockPage(null, List.of(), partCount, partCount, List.of(), from, Math.min(lines, from + perTextPage), TOP));
        }
        return pages;
    }

    private static List<OverlayLayout.Rect> grid(int from, int to, int top, int perRow) {
        List<OverlayLayout.Rect> rects = new ArrayList<>(Math.max(0, to - from));
        for (int i = 0; i < to - from; i++) {
            // Index i, counted from the range start, goes to column i % perRow and row i / perRow;
            // rects are 2 pixels short of the cell to leave a gap.
            rects.add(new OverlayLayout.Rect(PAGE_X + i % perRow * PART_WIDTH, top + i / perRow * PART_HEIGHT, PART_WIDTH - 2, PART_HEIGHT - 2));
        }
        return rects;
    }

    private static int rows(int count, int perRow) {
        return (count + perRow - 1) / perRow;
    }

    /** Centered in the screen. */
    public static OverlayLayout.Rect book(int screenWidth, int screenHeight) {
        // Integer halving puts an odd leftover pixel on the right and bottom.
        return new OverlayLayout.Rect((screenWidth - WIDTH) / 2, (screenHeight - HEIGHT) / 2, WIDTH, HEIGHT);
    }
}
