package com.belvatix.machine;

import com.belvatix.material.Form;

/**
 * The work an anvil does on a material form: what it takes, what it makes, and how many strikes
 * it needs.
 */
public enum AnvilWork {
    /**
     * One ingot into one plate, at six strikes the most of any work.
     */
    PLATE(Form.INGOT, 1, Form.PLATE, 1, 6),
    /** Two ingots into one double ingot. */
    DOUBLE_INGOT(Form.INGOT, 2, Form.DOUBLE_INGOT, 1, 4),
    /** Plate into curved plate. */
    CURVED_PLATE(Form.PLATE, 1, Form.CURVED_PLATE, 1, 4),
    /** One plate beaten into three foils. */
    FOIL(Form.PLATE, 1, Form.FOIL, 3, 4);

    public static final int MAX_WEAR = 512;

    /** Consumed from the input stack. */
    public final Form from;
    public final int takes;

    /** Delivered as {@link #count} items. */
    public final Form makes;
    public final int count;

    /** Hits to finish the work. */
    public final int strikes;

    AnvilWork(Form from, int takes, Form makes, int count, int strikes) {
        this.from = from;
        this.takes = takes;
        this.makes = makes;
        this.count = count;
        this.strikes = strikes;
    }

    /** The work a face offers: face 0 makes plates, or double ingots when sneaking; faces 1 and 2
     *  make curved plates and foil; null anywhere else. */
    public static AnvilWork of(int face, boolean sneaking) {
        // Faces outside 0 to 2, negatives included, get null, so callers must check before using
        // the result.
        return switch (face) {
            case 0 -> sneaking ? DOUBLE_INGOT : PLATE;
            case 1 -> CURVED_PLATE;
            case 2 -> FOIL;
            default -> null;
        };
    }
}
