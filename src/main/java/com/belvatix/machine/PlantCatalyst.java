package com.belvatix.machine;

/** Consumable plant catalysts, each with a factor and a number of uses. */
public enum PlantCatalyst {
    /**
     * From each catalyst to the next, both factor and uses double.
     */
    NICKEL("nickel_catalyst_pellets", "Nickel Catalyst Pellets", 2, 256),
    PLATINUM("platinum_catalyst_gauze", "Platinum Catalyst Gauze", 4, 512),
    RHODIUM("rhodium_catalyst_gauze", "Rhodium Catalyst Gauze", 8, 1024);

    public final String id;
    public final String displayName;
    /** The catalyst's strength. */
    public final int factor;
    /** Uses a fresh catalyst carries. */
    public final int uses;

    PlantCatalyst(String id, String displayName, int factor, int uses) {
        this.id = id;
        this.displayName = displayName;
        this.factor = factor;
        this.uses = uses;
    }
}
