/*
 * Lists circuit components, board materials, boards and processor chips as constants. Each holds a
 * fixed item id, display name and hint, stored once by the constructor and read through public
 * final fields. Nothing here computes anything, and the constants are not linked to one another.
 */
package com.belvatix.machine;

/** Circuit components and boards, each with an item id, a display name and a hint. */
public enum CircuitPart {

    /**
     * Other code refers to parts by these id strings rather than by constant. CircuitFamily's
     * MICROLITH, for example, names "smd_transistor" and "smd_capacitor", so changing an id breaks
     * those matches without any compile error.
     */
    SMD_RESISTOR("smd_resistor", "SMD Resistor", "Surface-mount resistor for processor circuits"),
    SMD_TRANSISTOR("smd_transistor", "SMD Transistor", "Surface-mount transistor for processor circuits"),
    SMD_CAPACITOR("smd_capacitor", "SMD Capacitor", "Surface-mount capacitor for processor circuits"),
    SMD_DIODE("smd_diode", "SMD Diode", "Surface-mount diode for processor circuits"),
    SMD_INDUCTOR("smd_inductor", "SMD Inductor", "Surface-mount inductor for processor circuits"),

    // Board materials and boards.
    WOOD_PULP("wood_pulp", "Wood Pulp", "Macerated wood; pressed with resin into Phenolic Circuit Boards"),
    GLASS_FIBRE("glass_fibre", "Glass Fibre", "Drawn glass; reinforces Fiber-Reinforced Circuit Boards"),
    /**
     * The id "phenolic_circuit_board" is the boardItem string of the SOLID_STATE and DISCRETE
     * circuit families, so it must stay exactly as written.
     */
    PHENOLIC_BOARD("phenolic_circuit_board", "Phenolic Circuit Board",
            "Board for Integrated Processor circuits"),
    EPOXY_BOARD("epoxy_circuit_board", "Epoxy Circuit Board",
            "Board for Nano Processor circuits"),
    FIBER_BOARD("fiber_reinforced_circuit_board", "Fiber-Reinforced Circuit Board",
            "Board for Quantum Processor circuits"),
    MULTILAYER_BOARD("multilayer_fiber_reinforced_circuit_board", "Multilayer Fiber-Reinforced Circuit Board",
            "Board for Crystal Processor circuits"),
    // Processor chips.
    NANO_CPU_CHIP("nano_cpu_chip", "Nano CPU Chip",
            "A CPU chip with carbon nanotube wiring; for Nano Processor circuits"),
    /**
     * Named by id in the ENTANGLED and SINGULARITY circuit families.
     */
    QBIT_CPU_CHIP("qbit_cpu_chip", "QBit CPU Chip",
            "A Nano CPU chip with an Eye of Ender's entanglement; for Quantum Processor circuits"),
    RAW_CRYSTAL_CHIP("raw_crystal_chip", "Raw Crystal Chip",
            "Grown in an Autoclave from emerald or olivine; engrave it with a laser"),
    ENGRAVED_CRYSTAL_CHIP("engraved_crystal_chip", "Engraved Crystal Chip",
            "Laser-engraved crystal; made into Crystal CPUs"),
    /**
     * Unlike the other chips, this id has no "_chip" suffix, and PRISMATIC and EVENT_HORIZON refer
     * to it as "crystal_cpu".
     */
    CRYSTAL_CPU("crystal_cpu", "Crystal CPU",
            "Crystal processor core; for Crystal Processor circuits"),
    // Early discrete components.
    VACUUM_TUBE("vacuum_tube", "Vacuum Tube",
            "Switches and amplifies with a glowing filament; for the first electronic circuits"),
    TRANSISTOR("transistor", "Transistor", "A silicon switch on legs; for early circuits"),
    CAPACITOR("capacitor", "Capacitor", "Stores a little charge; for early circuits"),
    /**
     * The constant is DIODE but its id is "signal_diode", and lookups by id must use that string,
     * as the SOLID_STATE and DISCRETE families do.
     */
    DIODE("signal_diode", "Signal Diode", "Lets current one way only; for early circuits"),
    INDUCTOR("inductor", "Inductor", "A coil round a steel ring; for early circuits"),
    /**
     * The advanced SMD ids fill the partA and partB slots of the higher circuit families, from
     * NANOLATTICE upward.
     */
    ADVANCED_SMD_RESISTOR("advanced_smd_resistor", "Advanced SMD Resistor",
            "A finer SMD resistor for advanced circuits"),
    ADVANCED_SMD_TRANSISTOR("advanced_smd_transistor", "Advanced SMD Transistor",
            "A finer SMD transistor for advanced circuits"),
    ADVANCED_SMD_CAPACITOR("advanced_smd_capacitor", "Advanced SMD Capacitor",
            "A finer SMD capacitor for advanced circuits"),
    ADVANCED_SMD_DIODE("advanced_smd_diode", "Advanced SMD Diode",
            "A finer SMD diode for advanced circuits"),
    ADVANCED_SMD_INDUCTOR("advanced_smd_inductor", "Advanced SMD Inductor",
            "A finer SMD inductor for advanced circuits");

    public final String id;
    public final String displayName;
    public final String hint;

    CircuitPart(String id, String displayName, String hint) {
        this.id = id;
        this.displayName = displayName;
        this.hint = hint;
    }
}
