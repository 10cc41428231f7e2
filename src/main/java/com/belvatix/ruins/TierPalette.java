package com.belvatix.ruins;

import com.belvatix.energy.VoltageTier;

import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;

/**
 * The builders' shared vocabulary: named {@link VoltageTier tiers} and the block ids that make up
 * each one's <em>ruined</em> materials.
 *
 * <p>Site builders reference a palette by its tier ({@code HV}, {@code LV}, ...). {@link #of}
 * resolves the ids lazily on first use and caches the resulting palette.
 */
public final class TierPalette {
    /**
     * Block states for one voltage tier's <em>ruined</em> materials.
     */
    public record Palette(VoltageTier tier,
                          BlockState hull, BlockState casing, BlockState frame, BlockState cable,
                          BlockState coil, BlockState machine) {}

    /**
     * The tier table, earliest first. Order matters: {@code of} falls back to the table's tail.
     */
    public static final Map<VoltageTier, List<String>> TIERS = new LinkedHashMap<>();

    static {
        //              [ hull,           casing,              frame,        cable,           coil,          machine ]
        // hull        = structural plating / hull block
        // casing      = wall/enclosure block
        // frame       = truss/structural member
        // cable       = mid-wall service conduit
        // coil        = exposed coil element at the base of the machine wall
        // machine     = the power-transform or control block itself
        put(VoltageTier.ULV, "bronze_hull", "bronze_plated_bricks", "bronze_frame",        "minecraft:iron_bars", "firebricks",            "bronze_firebox_casing");
        put(VoltageTier.LV,  "lv_hull", "solid_steel_casing", "steel_frame",         "tin_cable",      "firebricks",            "steel_firebox_casing");
        put(VoltageTier.MV,  "mv_hull", "solid_steel_casing", "steel_frame",         "copper_cable",   "heating_coil",          "steel_pipe_casing");
        put(VoltageTier.HV,  "hv_hull", "heat_proof_casing",  "aluminium_frame",     "gold_cable",     "kanthal_coil",          "frost_proof_casing");
        put(VoltageTier.EV,  "ev_hull", "stable_titanium_casing", "titanium_frame",     "aluminium_cable","nichrome_coil",          "titanium_pipe_casing");
        put(VoltageTier.IV,  "iv_hull", "robust_casing", "tungstensteel_frame","tungsten_cable", "tungstensteel_coil",     "tungstensteel_pipe_casing");
        put(VoltageTier.LuV, "luv_hull", "fusion_casing", "iridium_frame",       "osmium_cable",  "tungstensteel_coil",     "tungstensteel_turbine_casing");
        put(VoltageTier.ZPM, "zpm_hull", "fusion_casing_mk2", "osmium_frame",  "naquadah_cable",    "fusion_coil",          "fusion_casing");
        put(VoltageTier.UV,  "uv_hull", "fusion_casing_mk3", "naquadah_frame", "superconductor_cable", "advanced_fusion_coil", "fusion_casing_mk2");
    }

    /**
     * Putting the same tier twice replaces its row but keeps its first position in the table.
     */
    private static void put(VoltageTier tier, String... ids) {    TIERS.put(tier, List.of(ids)); }

    /**
     * The cache is never changed in place: each miss publishes a new read-only copy, so readers of
     * this volatile field always see a whole map without locking.
     */
    private static volatile Map<VoltageTier, Palette> PALETTES = Map.of();

    public static Palette of(VoltageTier tier) {
        // A tier with no row, including null, gets the UV row, so the palette's tier() may differ
        // from the tier asked for.
        VoltageTier t = TIERS.containsKey(tier) ? tier : VoltageTier.UV;
        Palette p = PALETTES.get(t);
        if (p != null) return p;
        List<String> ids = TIERS.get(t);
        // Each row must hold exactly six ids in the Palette component order, because the indices
        // below are fixed.
        BlockState[] s = new BlockState[ids.size()];
        for (int i = 0; i < s.length; i++)  s[i] = PlanetRuins.block(ids.get(i)).defaultBlockState();
        p = new Palette(t, s[0], s[1], s[2], s[3], s[4], s[5]);
        // A racing caller may build the same palette again; both results come from the same ids.
        Map<VoltageTier, Palette> next = new EnumMap<>(VoltageTier.class);
        next.putAll(PALETTES);
        next.put(t, p);
        PALETTES = Collections.unmodifiableMap(next);
        return p;
    }

    /** Tier of an id anywhere in a tier's row, or {@code null} when it is not part of any palette. */
    public static VoltageTier tierOfBlock(String id) {
        // Rows are searched earliest first, so an id shared by several rows gives the earliest
        // tier, e.g. firebricks gives ULV and fusion_casing_mk2 gives ZPM.
        for (Map.Entry<VoltageTier, List<String>> e : TIERS.entrySet()) {
            if (e.getValue().contains(id)) return e.getKey();
        }
        return null;
    }

    /** Tier of an id that is a tier's <em>first</em> (hull) entry, or {@code null}. */
    public static VoltageTier tierOfHull(String id) {
        for (Map.Entry<VoltageTier, List<String>> e : TIERS.entrySet()) {
            // Only the first entry is compared, so an id used as casing or machine elsewhere does
            // not count. A null id matches nothing.
            if (e.getValue().getFirst().equals(id)) return e.getKey();
        }
        return null;
    }

    private TierPalette() {}
}
