package com.belvatix.machine;

import com.belvatix.energy.VoltageTier;

import java.util.List;
import java.util.Locale;

/**
 * The EU auto-helpers. Each comes at {@link #TIERS LV–HV}: a higher tier means a faster cycle
 * (except the collector), a wider harvester and a wider collector.
 */
public enum HelperKind {
    FISHER("fisher", "Fisher"),
    ITEM_COLLECTOR("item_collector", "Item Collector"),
    BLOCK_BREAKER("block_breaker", "Block Breaker"),
    CROP_HARVESTER("crop_harvester", "Crop Harvester");

    public static final List<VoltageTier> TIERS = List.of(VoltageTier.LV, VoltageTier.MV, VoltageTier.HV);
    public static final int SLOTS = 9;
    /** The Item Collector's largest radius. */
    public static final int MAX_COLLECTOR_RADIUS = 8;
    public static final int FISHER_WATER = 5;

    public final String id;
    public final String displayName;

    HelperKind(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String blockId(VoltageTier tier) {
        return tier.name().toLowerCase(Locale.ROOT) + "_" + id;
    }

    /**
     * Tiers above LV: 0 at LV.
     */
    private static int step(VoltageTier tier) {
        return tier.ordinal() - VoltageTier.LV.ordinal();
    }

    /** Ticks per cycle: a higher tier halves it, except for the collector. */
    public int interval(VoltageTier tier) {
        int base = switch (this) {
            case FISHER -> 400; // twenty seconds per catch
            case ITEM_COLLECTOR -> 10; // every 0.5 s
            case BLOCK_BREAKER -> 40;
            case CROP_HARVESTER -> 40;
        };
        // The collector keeps one cadence across tiers.
        return this == ITEM_COLLECTOR ? base : Math.max(1, base >> step(tier));
    }

    /** EU per cycle at {@code tier}. */
    public int euPerAction(VoltageTier tier) {
        return switch (this) {
            // Scales with tier voltage, so a higher tier costs more per cycle even as cycles get
            // faster.
            case FISHER -> tier.voltage * 8;
            case ITEM_COLLECTOR -> tier.voltage / 4;
            case BLOCK_BREAKER -> tier.voltage * 2;
            case CROP_HARVESTER -> tier.voltage / 4;
        };
    }

    /** The harvester's reach: 3 at LV, +1 per tier. */
    public static int harvesterRadius(VoltageTier tier) {
        // One block wider per tier, with no cap.
        return 3 + step(tier);
    }

    /** The collector's reach: 3 at LV, +2 per tier, capped at {@link #MAX_COLLECTOR_RADIUS}. */
    public static int collectorRadius(VoltageTier tier) {
        // 3, 5, 7 over the first steps above LV, then held at 8.
        return Math.min(MAX_COLLECTOR_RADIUS, 3 + 2 * step(tier));
    }
}
