package com.belvatix.machine;

import com.belvatix.energy.VoltageTier;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Circuit families. Each family has three members (module, array, nexus) on
 * consecutive voltage tiers, beginning at {@link #start}.
 */
public enum CircuitFamily {

    /**
     * Declaration order sets the order of family members in circuits(). DISCRETE and TESSERACT are
     * declared last, so they come after the other families of their tier. chipA, chipB, partA,
     * partB and boardItem are plain item ids and must match the ids registered elsewhere.
     */
    THERMIONIC("thermionic", "Thermionic", VoltageTier.LV, 0xB08A50, 0xF0A040,
            "circuit_board", "vacuum_tube", "capacitor", "resistor", "inductor", "copper"),
    SOLID_STATE("solid_state", "Solid-State", VoltageTier.MV, 0xA06A30, 0xD8D0C8,
            "phenolic_circuit_board", "asic_chip", "nor_memory_chip", "transistor", "signal_diode", "tin"),
    MICROLITH("microlith", "Microlith", VoltageTier.HV, 0x3A7A40, 0xE0C840,
            "plastic_circuit_board", "soc_chip", "nor_memory_chip", "smd_transistor", "smd_capacitor", "gold"),
    NANOLATTICE("nanolattice", "Nanolattice", VoltageTier.EV, 0x6A8A30, 0x3060FF,
            "epoxy_circuit_board", "nano_cpu_chip", "ram_chip", "advanced_smd_transistor", "advanced_smd_capacitor", "electrum"),
    ENTANGLED("entangled", "Entangled", VoltageTier.IV, 0x3A6A8A, 0xB040FF,
            "fiber_reinforced_circuit_board", "qbit_cpu_chip", "nand_chip", "advanced_smd_resistor", "advanced_smd_inductor", "platinum"),
    PRISMATIC("prismatic", "Prismatic", VoltageTier.LuV, 0x3A4A7A, 0x40D070,
            "multilayer_fiber_reinforced_circuit_board", "crystal_cpu", "advanced_soc_chip", "advanced_smd_diode", "advanced_smd_capacitor", "osmium"),
    SYNAPTIC("synaptic", "Synaptic", VoltageTier.ZPM, 0x7A3A8A, 0xFF70D0,
            "neural_circuit_board", "neural_chip", "advanced_soc_chip", "advanced_smd_transistor", "advanced_smd_inductor", "naquadah"),
    PHOTONIC("photonic", "Photonic", VoltageTier.UV, 0x2A3A5A, 0x40C0FF,
            "multilayer_fiber_reinforced_circuit_board", "optical_transceiver_chip", "advanced_soc_chip", "advanced_smd_diode", "advanced_smd_resistor", "superconductor"),
    ASTRAL("astral", "Astral", VoltageTier.UHV, 0x4A2A7A, 0x9A70FF,
            "neural_circuit_board", "neural_chip", "optical_transceiver_chip", "advanced_smd_capacitor", "advanced_smd_transistor", "voltarium"),
    SINGULARITY("singularity", "Singularity", VoltageTier.SV, 0x2A2A30, 0xF2C84A,
            "neural_circuit_board", "highly_advanced_soc_chip", "qbit_cpu_chip", "advanced_smd_inductor", "advanced_smd_diode", "stellarite"),
    EVENT_HORIZON("event_horizon", "Event Horizon", VoltageTier.NV, 0x18141C, 0x3AD0FF,
            "neural_circuit_board", "highly_advanced_soc_chip", "crystal_cpu", "advanced_smd_resistor", "advanced_smd_capacitor", "novium"),
    /**
     * Two families may share a start tier: DISCRETE and THERMIONIC both start at LV, and TESSERACT
     * and EVENT_HORIZON both start at NV.
     */
    DISCRETE("discrete", "Discrete", VoltageTier.LV, 0xA06A30, 0x70E0A0,
            "phenolic_circuit_board", "transistor", "signal_diode", "capacitor", "resistor", "tin"),
    TESSERACT("tesseract", "Tesseract", VoltageTier.NV, 0x2A3050, 0xE070FF,
            "quasicrystal_circuit_board", "highly_advanced_soc_chip", "optical_transceiver_chip", "advanced_smd_transistor", "advanced_smd_inductor", "novium");

    // The three members of every family, indexed alike.
    public static final String[] MEMBERS = { "module", "array", "nexus" };
    /**
     * MEMBERS, MEMBER_NAMES and MADE are read with the same index, so all three must stay the same
     * length and in the same order.
     */
    public static final String[] MEMBER_NAMES = { "Module", "Array", "Nexus" };
    public static final int[] MADE = { 4, 2, 1 };

    public final String id;
    public final String displayName;

    /** The tier of this family's first member; each further member is one tier up ({@link #tier(int)}). */
    public final VoltageTier start;

    public final int board;
    public final int mark;
    public final String boardItem;
    public final String chipA;
    public final String chipB;
    public final String partA;
    public final String partB;
    public final String wire;

    CircuitFamily(String id, String displayName, VoltageTier start, int board, int mark, String boardItem,
            String chipA, String chipB, String partA, String partB, String wire) {
        this.id = id;
        this.displayName = displayName;
        this.start = start;
        this.board = board;
        this.mark = mark;
        this.boardItem = boardItem;
        this.chipA = chipA;
        this.chipB = chipB;
        this.partA = partA;
        this.partB = partB;
        this.wire = wire;
    }

    /** The item id of member {@code i}, e.g. {@code thermionic_module}. */
    public String itemId(int i) {
        // i must be 0, 1 or 2. Anything else throws ArrayIndexOutOfBoundsException.
        return id + "_" + MEMBERS[i];
    }

    public String itemName(int i) {
        return displayName + " " + MEMBER_NAMES[i];
    }

    public VoltageTier tier(int i) {
        // This relies on the declaration order of VoltageTier, e.g. MICROLITH (HV) member 2 is two
        // tiers above HV. It throws if start plus i passes the last tier. circuits() calls this
        // for every member, so a family starting less than two tiers below the top breaks it.
        return VoltageTier.values()[start.ordinal() + i];
    }

    public boolean cleanroom() {
        // The threshold is NANOLATTICE's start tier, so changing that family's start moves it for
        // every family.
        return start.ordinal() >= NANOLATTICE.start.ordinal();
    }

    /**
     * Whether member {@code i} needs a cleanroom: always for families starting at or
     * above Nanolattice's tier, otherwise once the member's tier reaches
     * {@link #FIRST_CLEANROOM_TIER}.
     */
    public boolean cleanroom(int i) {
        // With both thresholds at EV, THERMIONIC's nexus on HV needs no cleanroom, but
        // SOLID_STATE's nexus on EV does.
        return cleanroom() || tier(i).ordinal() >= FIRST_CLEANROOM_TIER.ordinal();
    }

    /** The lowest tier at which any member needs a cleanroom. */
    public static final VoltageTier FIRST_CLEANROOM_TIER = VoltageTier.EV;

    /** The standard circuit for each tier: the named ones from LV up, then the ultra tiers' circuits. */
    public static final Map<VoltageTier, String> STANDARD = standard();

    /**
     * The eight named circuits take the eight consecutive tiers from LV up.
     */
    private static Map<VoltageTier, String> standard() {
        Map<VoltageTier, String> m = new LinkedHashMap<>();
        String[] low = { "basic_circuit", "good_circuit", "advanced_circuit", "elite_circuit",
                "master_circuit", "ultimate_circuit", "superconductor_circuit", "infinite_circuit" };
        for (int i = 0; i < low.length; i++) {
            m.put(VoltageTier.values()[VoltageTier.LV.ordinal() + i], low[i]);
        }
        // If an ultra tier equals one of those eight tiers, its circuit replaces the named one.
        // The LinkedHashMap keeps the earlier insertion position.
        for (UltraTier u : UltraTier.values()) {
            m.put(u.tier, u.circuit);
        }
        return m;
    }

    /** All circuit item ids at {@code tier}: the standard one, if any, then every family member of that tier. */
    public static List<String> circuits(VoltageTier tier) {
        List<String> out = new ArrayList<>();
        // A tier with no standard circuit gets only its family members. A tier with neither gives
        // an empty list.
        if (STANDARD.containsKey(tier)) {
            out.add(STANDARD.get(tier));
        }
        for (CircuitFamily f : values()) {
            for (int i = 0; i < MEMBERS.length; i++) {
                if (f.tier(i) == tier) {
                    out.add(f.itemId(i));
                }
            }
        }
        return out;
    }

    /** The item tag grouping the circuits of {@code tier}. */
    public static String tag(VoltageTier tier) {
        // Locale.ROOT keeps the lowercasing independent of the default locale, e.g. LuV becomes
        // "belvatix:circuits/luv".
        return "belvatix:circuits/" + tier.name().toLowerCase(Locale.ROOT);
    }

}
