package com.belvatix.storage;

/**
 * The two tank tiers. Same 3..9 footprint limit; steel holds four times the fluid of wood
 * and also takes hot and lighter-than-air fluids.
 */
public enum TankKind {
    WOODEN("wooden", "Wooden", 16_000, false),
    STEEL("steel", "Steel", 64_000, true);

    /** Interior span limits on each axis. */
    public static final int MIN_INSIDE = 1;
    /**
     * Interior 1..7 plus a one-block shell on each side gives the 3..9 footprint. At most 7*7*7 =
     * 343 blocks of steel hold 21,952,000 mB, well within int range.
     */
    public static final int MAX_INSIDE = 7;

    /** Ticks between structure checks. */
    public static final int CHECK_INTERVAL = 40;

    public final String id;
    public final String displayName;
    /** mB of fluid each formed interior block adds. */
    public final int perBlock;
    /** Whether the tank accepts lighter-than-air and hot fluids. */
    public final boolean anyFluid;

    TankKind(String id, String displayName, int perBlock, boolean anyFluid) {
        this.id = id;
        this.displayName = displayName;
        this.perBlock = perBlock;
        this.anyFluid = anyFluid;
    }

    public String casingId() {
        return id + "_tank_casing";
    }

    public String valveId() {
        return id + "_tank_valve";
    }
}
