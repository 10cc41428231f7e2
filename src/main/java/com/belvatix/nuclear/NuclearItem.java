/*
 * Lists the nuclear fuel-cycle items. NuclearBlocks registers one plain item per constant, using
 * id as its registry path, and adds them to the main creative tab in declaration order. Each
 * constant also carries a display name, an int colour, a drawn flag, a radiation level (0 to 3
 * across these constants) and a hint. The two fresh pebble hints contain two %d placeholders each,
 * so whatever formats them has to supply two integers; the other hints have none.
 */
package com.belvatix.nuclear;

/**
 * The nuclear fuel-cycle items, each with its registry id, display name, colour,
 * radiation level and tooltip hint.
 */
public enum NuclearItem {
    /**
     * Declaration order matters: it sets the EnumMap order and so the creative-tab order.
     */
    SILICON_CARBIDE_GRIT("silicon_carbide_grit", "Silicon Carbide Grit", 0x3C4A48, false, 0,
            "Silicon and graphite fired together in the Electric Blast Smelter: the hard, heat-proof shell of a coated fuel kernel"),
    URANIUM_FUEL_KERNEL("uranium_fuel_kernel", "Uranium Fuel Kernel", 0x5A7A3A, true, 2,
            "A bead of uranium oxycarbide; coat it with carbon and silicon carbide before it goes into a pebble"),
    THORIUM_FUEL_KERNEL("thorium_fuel_kernel", "Thorium Fuel Kernel", 0x3A5A48, true, 1,
            "A bead of thorium oxide; coat it with carbon and silicon carbide before it goes into a pebble"),
    COATED_URANIUM_KERNEL("coated_uranium_kernel", "Layered Uranium Kernel", 0x707880, true, 2,
            "A uranium kernel in three shells of carbon and silicon carbide that keep its fission products in; 8 make a pebble"),
    COATED_THORIUM_KERNEL("coated_thorium_kernel", "Layered Thorium Kernel", 0x687070, true, 1,
            "A thorium kernel in three shells of carbon and silicon carbide that keep its fission products in; 8 make a pebble"),
    /**
     * The first %d sits before HU/t and the second before minutes.
     */
    URANIUM_FUEL_PEBBLE("uranium_fuel_pebble", "Uranium Fuel Pebble", 0x303434, true, 2,
            "Pebble-Bed Reactor fuel: %d HU/t for %d minutes. Radioactive"),
    THORIUM_FUEL_PEBBLE("thorium_fuel_pebble", "Thorium Fuel Pebble", 0x2C3230, true, 1,
            "Pebble-Bed Reactor fuel: %d HU/t for %d minutes; breeds uranium-233. Radioactive"),
    DEPLETED_URANIUM_FUEL_PEBBLE("depleted_uranium_fuel_pebble", "Depleted Uranium Fuel Pebble", 0x383028, true, 3,
            "A spent pebble, far more radioactive than fresh: a Chemical Bath of nitric acid recovers its uranium and plutonium"),
    DEPLETED_THORIUM_FUEL_PEBBLE("depleted_thorium_fuel_pebble", "Depleted Thorium Fuel Pebble", 0x34302A, true, 3,
            "A spent pebble, far more radioactive than fresh: a Chemical Bath of nitric acid recovers its thorium and the uranium-233 it bred"),
    URANIUM_233_DUST("uranium_233_dust", "Uranium-233 Dust", 0x98C850, false, 2,
            "Fissile uranium bred from thorium: richer than enriched uranium in fuel salt and fuel kernels");

    /**
     * Registry path under the belvatix namespace.
     */
    public final String id;
    public final String displayName;
    public final int color;
    public final boolean drawn;
    public final int radiation;
    public final String hint;

    /**
     * Stores each argument as given with no checks, so ids must be kept unique by hand, because
     * NuclearBlocks registers one item per id.
     */
    NuclearItem(String id, String displayName, int color, boolean drawn, int radiation, String hint) {
        this.id = id;
        this.displayName = displayName;
        this.color = color;
        this.drawn = drawn;
        this.radiation = radiation;
        this.hint = hint;
    }
}
