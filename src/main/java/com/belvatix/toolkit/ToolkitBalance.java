package com.belvatix.toolkit;

/** Balance numbers for the toolkit items. */
public final class ToolkitBalance {

    /* --- Pocket toolkit --- */
    /** Pocket toolkit durability. */
    public static final int POCKET_TOOLKIT_USES = 768;
    /** The crafting-tool jobs a pocket toolkit covers. */
    public static final String[] POCKET_TOOLKIT_JOBS = {"knife", "saw", "file", "screwdriver", "wire_cutter"};

    /* --- Pruning loppers --- */
    /** Loppers durability. */
    public static final int LOPPERS_USES = 512;
    /** Mining speed on leaves. */
    public static final float LOPPERS_SPEED = 12f;
    /** Upper bound on derived sapling-drop rolls (see PruningLoppersItem.sapling). */
    public static final int LOPPERS_ROLLS = 64;

    /* --- Beam cutter --- */
    public static final int PRECISION_SURCHARGE = 3;

    /**
     * Per-mode cost is maxBlocks times euPerBlock. For example, a full BORE cut costs 8 * 2,000 =
     * 16,000, so BEAM_CUTTER_CAPACITY covers 1,600 of them.
     */
    public enum Beam {
        BORE("bore", "Bore", 24, 8, 2_000, 10),
        /**
         * Only one block per use, so the whole cost of a PINPOINT use is 800.
         */
        PINPOINT("pinpoint", "Pinpoint", 24, 1, 800, 4),
        REACH("reach", "Reach", 48, 16, 3_000, 16),
        LEVEL("level", "Level", 24, 8, 2_000, 10),
        SMELT("smelt", "Smelt", 24, 6, 4_000, 12);

        public final String id;
        public final String displayName;
        public final int range;
        public final int maxBlocks;
        public final int euPerBlock;
        public final int cooldown;

        Beam(String id, String displayName, int range, int maxBlocks, int euPerBlock, int cooldown) {
            this.id = id;
            this.displayName = displayName;
            this.range = range;
            this.maxBlocks = maxBlocks;
            this.euPerBlock = euPerBlock;
            this.cooldown = cooldown;
        }

        /**
         * The key is built from id, e.g. "tooltip.belvatix.beam.bore". Renaming an id breaks its
         * translation.
         */
        public String langKey() {
            return "tooltip.belvatix.beam." + id;
        }
    }

    /** Energy capacity and the hardness ceiling; per-block cost comes from the mode. */
    public static final long BEAM_CUTTER_CAPACITY = 25_600_000L;
    public static final float BEAM_MAX_HARDNESS = 50f;

    /* --- Charge harness --- */
    public static final long CHARGE_HARNESS_CAPACITY = 1_600_000L;
    public static final long CRYSTAL_HARNESS_CAPACITY = 25_600_000L;
    public static final int CHARGE_HARNESS_RATE = 128;
    public static final int CRYSTAL_HARNESS_RATE = 2048;
    /** Ticks between harness pulls. */
    public static final int HARNESS_INTERVAL = 10;
    public static final int READOUT_LOW_AT = 20;

    private ToolkitBalance() {
    }
}
