package com.belvatix.machine;

/**
 * A turbine rotor's material: how much flow it handles, how efficient it is and how long it lasts.
 */
public enum RotorMaterial {
    /**
     * Durability doubles with each step (36000, 72000, 144000, 288000). Tungstensteel's efficiency
     * of 1.0 converts the full potential.
     */
    BRONZE("bronze", "Bronze", 1.0, 0.80, 36000),
    STEEL("steel", "Steel", 1.25, 0.90, 72000),
    TITANIUM("titanium", "Titanium", 1.5, 0.95, 144000),
    TUNGSTENSTEEL("tungstensteel", "Tungstensteel", 2.0, 1.0, 288000);

    /** Material id the rotor is made of. */
    public final String material;
    public final String displayName;
    /** Turbine flow: multiples of stock. */
    public final double flow;
    /** Fraction of the raw potential energy the blades convert. */
    public final double efficiency;
    /** Rotor durability. */
    public final int durability;

    RotorMaterial(String material, String displayName, double flow, double efficiency, int durability) {
        this.material = material;
        this.displayName = displayName;
        this.flow = flow;
        this.efficiency = efficiency;
        this.durability = durability;
    }

    /**
     * Built from the material id, e.g. "steel_turbine_rotor".
     */
    public String itemId() {
        return material + "_turbine_rotor";
    }
}
