package com.belvatix.ruins;

/**
 * A room module of a multi-room ruin site, with its size and optional loot table.
 */
public enum RuinRoom {
    /**
     * Rooms with a null loot table hold no chest loot of their own; all ten rows name their site.
     */
    GATEHOUSE(RuinSite.NETHER_FOUNDRY, 9, 10, 7, null),
    FOUNDRY_HALL(RuinSite.NETHER_FOUNDRY, 17, 14, 17, "ferrant_foundry_hall"),
    SLAG_YARD(RuinSite.NETHER_FOUNDRY, 13, 8, 13, null),
    CASTING_ROOM(RuinSite.NETHER_FOUNDRY, 11, 8, 11, "ferrant_foundry_casting"),
    FOUNDRY_VAULT(RuinSite.NETHER_FOUNDRY, 9, 7, 9, "ferrant_foundry_vault"),
    RELAY_PLATFORM(RuinSite.STAR_RELAY, 21, 4, 21, null),
    /**
     * At 26 blocks tall, the tallest room of either site.
     */
    BEACON_FRAME(RuinSite.STAR_RELAY, 9, 26, 9, null),
    STAR_OBSERVATORY(RuinSite.STAR_RELAY, 11, 11, 11, "ferrant_star_observatory"),
    RELAY_QUARTERS(RuinSite.STAR_RELAY, 9, 7, 9, "ferrant_relay_quarters"),
    RELAY_VAULT(RuinSite.STAR_RELAY, 9, 7, 9, "ferrant_relay_vault");

    public final RuinSite site;
    public final int sizeX;
    public final int sizeY;
    public final int sizeZ;
    /** The room's own loot table, or null for rooms without one. */
    public final String loot;

    /**
     * Nothing checks that a room's size fits its site or that its loot table belongs to the site's
     * area.
     */
    RuinRoom(RuinSite site, int sizeX, int sizeY, int sizeZ, String loot) {
        this.site = site;
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.sizeZ = sizeZ;
        this.loot = loot;
    }
}
