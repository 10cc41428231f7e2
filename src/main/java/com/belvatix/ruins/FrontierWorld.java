package com.belvatix.ruins;

import com.belvatix.energy.VoltageTier;
import com.belvatix.material.Materials;
import com.belvatix.material.OreStone;
import com.belvatix.material.OreVein;
import com.belvatix.material.TechMaterial;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * A frontier world: which ruin sites exist on it and which blocks dress them. Every id is
 * derived from the fields, so the naming scheme lives in one place.
 */
public enum FrontierWorld {
    // arrival = the voltage tier the ruins on the world are built at.
    CERES       ("ceres",      "cererian",     3, VoltageTier.IV,  false, "minecraft:calcite",          "minecraft:lantern"),
    GANYMEDE    ("ganymede",   "ganymedean",   4, VoltageTier.LuV, true,  "minecraft:lodestone",        "minecraft:sea_lantern"),
    CALLISTO    ("callisto",   "callistoan",   4, VoltageTier.LuV, true,  "minecraft:smooth_basalt",    "minecraft:lantern"),
    ENCELADUS   ("enceladus",  "enceladean",   4, VoltageTier.LuV, true,  "minecraft:blue_ice",         "minecraft:sea_lantern"),
    TRITON      ("triton",     "tritonian",    5, VoltageTier.ZPM, true,  "minecraft:packed_ice",      "minecraft:sea_lantern"),
    ERIS        ("eris",       "eridian",      6, VoltageTier.UV,  true,  "minecraft:amethyst_block",   "minecraft:sea_lantern");

    public final String world;
    public final String adjective;
    public final int rocketTier;     // rocket tier needed to reach the world
    public final VoltageTier arrival;
    /** Whether the world also has the complex site. */
    public final boolean complex;
    public final String accent;      // accent block
    public final String light;       // light block

    FrontierWorld(String world, String adjective, int rocketTier, VoltageTier arrival,
                  boolean complex, String accent, String light) {
        this.world = world;
        this.adjective = adjective;
        this.rocketTier = rocketTier;
        this.arrival = arrival;
        this.complex = complex;
        this.accent = accent;
        this.light = light;
    }

    /**
     * Used by FrontierRuin's codec, so renaming a constant changes its saved form.
     */
    public String serializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    public static FrontierWorld byName(String name) {
        return valueOf(name.toUpperCase(Locale.ROOT));
    }

    /** The tier one step above arrival. */
    public VoltageTier cap() {
        // Requires arrival not to be the last VoltageTier constant, or the index runs past the
        // array.
        return VoltageTier.values()[arrival.ordinal() + 1];
    }

    /** The arrival tier in lower case, used as an id prefix. */
    public String tierId() {
        // E.g. LuV gives "luv", so hull() returns "luv_hull" and machine("scanner") returns
        // "luv_scanner".
        return arrival.name().toLowerCase(Locale.ROOT);
    }

    public List<FrontierSite> sites() {
        // Keeps FrontierSite declaration order and returns an unmodifiable list. COMPLEX is
        // dropped unless complex is set.
        return Arrays.stream(FrontierSite.values()).filter(s -> s != FrontierSite.COMPLEX || complex).toList();
    }

    // --- Naming --------------------------------------------------------------------------------

    public String structure(FrontierSite site) {
        // E.g. Ganymede's complex gives "ferrant_ganymedean_complex"; cacheLoot appends "_cache".
        return "ferrant_" + adjective + "_" + site.id;
    }

    public String cacheLoot(FrontierSite site) {
        return structure(site) + "_cache";
    }

    /** Vault loot table id, one per world. */
    public String vaultLoot() {
        return "ferrant_" + adjective + "_vault";
    }

    /** The site carrying the vault - the complex when it exists, otherwise the outpost. */
    public FrontierSite vaultSite() {
        // Only CERES has complex false, so its vault goes to the outpost.
        return complex ? FrontierSite.COMPLEX : FrontierSite.OUTPOST;
    }

    public String casing() {
        // default covers every tier not listed, which among the current worlds is only UV.
        return switch (arrival) {
            case IV  -> "robust_casing";
            case LuV -> "fusion_casing";
            case ZPM -> "fusion_casing_mk2";
            default  -> "fusion_casing_mk3";
        };
    }

    public String frame() {
        return switch (arrival) {
            case IV  -> "tungstensteel_frame";
            case LuV -> "iridium_frame";
            case ZPM -> "naquadah_frame";
            default  -> "superconductor_frame";
        };
    }

    /** Hull block id for the arrival tier. */
    public String hull() {
        return tierId() + "_hull";
    }

    public String glass() {
        // Relies on VoltageTier's declaration order: IV and LuV get tungstensteel glass, ZPM and
        // UV get naquadah.
        return arrival.ordinal() <= VoltageTier.LuV.ordinal()
                ? "tungstensteel_reinforced_glass" : "naquadah_reinforced_glass";
    }

    public String machine(String kind) {
        return tierId() + "_" + kind;
    }

    /** Machine kinds the ruins are furnished with; machine() adds the tier prefix. */
    public static final List<String> MACHINES = List.of(
            "macerator", "centrifuge", "ore_washer", "chemical_reactor",
            "scanner", "assembler", "battery_buffer");

    /** Ore block ids of the veins hosted on this world, without duplicates. */
    public List<String> ores() {
        // Requires an OreHost constant with this world's name and an OreStone for that host;
        // otherwise valueOf or orElseThrow throws.
        var host = TechMaterial.OreHost.valueOf(name());
        var stone = Arrays.stream(OreStone.values())
                .filter(s -> s.host == host).findFirst().orElseThrow();
        List<String> out = new ArrayList<>();
        for (var ore : OreVein.values()) {
            if (ore.host == host) {
                var id = Materials.byId(ore.primary).oreId(stone);
                // Veins sharing a primary material give the same id; the first occurrence keeps
                // its position.
                if (!out.contains(id)) {
                    out.add(id);
                }
            }
        }
        return out;
    }

    /** Every block id the world's ruins use. */
    public List<String> blocks() {
        // Eight fixed blocks first, then the seven tiered machines, then the world's ores.
        List<String> out = new ArrayList<>(List.of(
                world + "_regolith", world + "_rock", casing(), frame(), hull(), glass(), accent, light));
        for (String kind : MACHINES) {
            out.add(machine(kind));
        }
        out.addAll(ores());
        return out;
    }
}
