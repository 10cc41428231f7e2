package com.belvatix.compat;

import java.util.ArrayList;
import java.util.List;

/**
 * The pixel budget of the pages JEI shows this mod's recipes on, gathered in one
 * place. {@link #problems()} checks that each part of a page ends before the next
 * one starts and that no page is taller than the panel.
 */
public final class JeiLayout {

    /** A full line advance. */
    public static final int FONT_LINE = 9;
    /** One item slot. */
    public static final int SLOT = 18;
    /** The frame drawn around a slot. */
    public static final int SLOT_FRAME = 4;
    /** The tallest page JEI shows without scrolling. */
    public static final int PANEL_MAX = 160;

    // the ore vein page: title, ores, text lines, a rocks label and the rocks
    public static final int VEIN_WIDTH = 176;
    /**
     * 134 is VEIN_ROCKS_Y 114 plus one SLOT 18 (132), leaving 2 px.
     */
    public static final int VEIN_HEIGHT = 134;
    public static final int VEIN_ORE_Y = 18;
    public static final int VEIN_TEXT_Y = 46;
    // the material line sometimes wraps to two: flush lines, no blank row between
    public static final int VEIN_WRAPPED = 2 * 9 + 2;
    public static final int VEIN_LINE = 10;
    public static final int VEIN_ROCKS_LABEL_Y = 103;
    public static final int VEIN_ROCKS_Y = 114;

    // the deposit page: a title line, below it a fluid slot and the rate
    public static final int DEPOSIT_WIDTH = 176;
    public static final int DEPOSIT_HEIGHT = 58;
    public static final int DEPOSIT_TITLE_Y = 3;
    public static final int DEPOSIT_TOP = 16;
    public static final int DEPOSIT_TOP_WRAPPED = 25;
    public static final int DEPOSIT_RATE_HEIGHT = 20;

    // the ore chain page: a title above the seven-row chain
    public static final int CHAIN_WIDTH = 176;
    public static final int CHAIN_TOP = 15;
    public static final int CHAIN_ROW = 19;
    public static final int CHAIN_ROWS = 7;
    public static final int CHAIN_HEIGHT = 148;

    // the multiblock page: up to three parts rows (18px stride) below the view,
    // which keeps no smaller than this many pixels
    public static final int MULTIBLOCK_HEIGHT = 142;
    /**
     * 9 slots of 18 px take 162 of the 176 px.
     */
    public static final int MULTIBLOCK_PER_ROW = 9;      // the 176px page, centred
    public static final int MULTIBLOCK_MAX_ROWS = 3;
    public static final int MULTIBLOCK_MIN_VIEW = 80;

    /** The view pixels left once the parts sit in the given number of rows. */
    public static int multiblockView(int rows) {
        // For example, 3 rows leave 142 - 54 = 88 px, and 1 row leaves 124 px.
        return MULTIBLOCK_HEIGHT - rows * SLOT;
    }

    /**
     * Every layout constraint failure, empty when the numbers fit together.
     */
    public static List<String> problems() {
        List<String> problems = new ArrayList<>();
        // worst case: the wrapped material line plus three more lines
        int veinText = VEIN_TEXT_Y + VEIN_WRAPPED + 3 * VEIN_LINE;
        check(problems, "ore vein text stack", veinText, VEIN_ROCKS_LABEL_Y);
        // The title, 11 px, must end by the slot frame's top, 18 - 4 = 14.
        check(problems, "ore vein title", 9 + 2, VEIN_ORE_Y - SLOT_FRAME);
        check(problems, "ore vein world and heights", 43, VEIN_TEXT_Y);
        // 103 + 9 = 112, within 114.
        check(problems, "ore vein rocks label", VEIN_ROCKS_LABEL_Y + FONT_LINE,
                VEIN_ROCKS_Y);
        check(problems, "ore vein rocks", VEIN_ROCKS_Y + SLOT, VEIN_HEIGHT);
        check(problems, "deposit title (one line)", DEPOSIT_TITLE_Y + 9, DEPOSIT_TOP);
        check(problems, "deposit title (two lines)", DEPOSIT_TITLE_Y + 18, DEPOSIT_TOP_WRAPPED);
        // 25 + 18 + 8 = 51, within 58.
        check(problems, "deposit fluid slot", DEPOSIT_TOP_WRAPPED + SLOT + 2 * SLOT_FRAME, DEPOSIT_HEIGHT);
        check(problems, "deposit rate", 56, DEPOSIT_HEIGHT);
        check(problems, "ore chain title", 9 + 2, CHAIN_TOP);
        // 15 + 7 * 19 - 1 = 147, within 148.
        check(problems, "ore chain rows", CHAIN_TOP + CHAIN_ROWS * CHAIN_ROW - 1, CHAIN_HEIGHT);
        // the parts rows and the view must share the page
        for (int rows = 1; rows <= MULTIBLOCK_MAX_ROWS; rows++) {
            // multiblockView(rows) + rows * SLOT always equals MULTIBLOCK_HEIGHT, so this only
            // trips if multiblockView changes.
            check(problems, "multiblock parts (" + rows + " rows)",
                    multiblockView(rows) + rows * SLOT, MULTIBLOCK_HEIGHT);
            if (multiblockView(rows) < MULTIBLOCK_MIN_VIEW) {
                problems.add("multiblock view with " + rows + " rows is only "
                        + multiblockView(rows) + " px");
            }
        }
        // no page may be taller than the panel
        check(problems, "ore vein page height", VEIN_HEIGHT, PANEL_MAX);
        check(problems, "deposit page height", DEPOSIT_HEIGHT, PANEL_MAX);
        check(problems, "ore chain page height", CHAIN_HEIGHT, PANEL_MAX);
        check(problems, "multiblock page height", MULTIBLOCK_HEIGHT, PANEL_MAX);
        return problems;
    }

    /** Records a part that reaches past its limit. */
    private static void check(List<String> problems, String what, int reaches, int limit) {
        // Reaching exactly the limit passes.
        if (reaches > limit) problems.add(what + " reaches " + reaches + " past " + limit);
    }

    private JeiLayout() {}
}
