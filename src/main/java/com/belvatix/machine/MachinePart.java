/*
 * Each constant is a plain record of three strings: an id, an English display name and a free-text
 * hint. Nothing here computes anything. The production chains (extruder dies, casting molds,
 * lenses and wafers, magnets, scrap, neural parts, nanites) exist only in the wording of the
 * hints. Constant order is declaration order, which is what values() and ordinal() report.
 */
package com.belvatix.machine;

/** The machine parts: id, display name and a hint for each. */
public enum MachinePart {
    /**
     * EMPTY_SHAPE is the blank that, per its hint, is filed into an extruder die. Each of the nine
     * SHAPE_ dies below states an input-to-output ratio and that the die is not consumed.
     */
    EMPTY_SHAPE("empty_extruder_shape", "Empty Extruder Shape", "Blank steel die: craft with a file into an extruder shape"),
    SHAPE_PLATE("extruder_shape_plate", "Extruder Shape (Plate)", "Extruder die: 1 ingot -> 1 plate. Never used up"),
    SHAPE_ROD("extruder_shape_rod", "Extruder Shape (Rod)", "Extruder die: 1 ingot -> 2 rods. Never used up"),
    SHAPE_BOLT("extruder_shape_bolt", "Extruder Shape (Bolt)", "Extruder die: 1 ingot -> 8 bolts. Never used up"),
    SHAPE_RING("extruder_shape_ring", "Extruder Shape (Ring)", "Extruder die: 1 ingot -> 4 rings. Never used up"),
    SHAPE_GEAR("extruder_shape_gear", "Extruder Shape (Gear)", "Extruder die: 4 ingots -> 1 gear. Never used up"),
    SHAPE_BLOCK("extruder_shape_block", "Extruder Shape (Block)", "Extruder die: 9 ingots -> 1 block. Never used up"),
    SHAPE_BOTTLE("extruder_shape_bottle", "Extruder Shape (Bottle)", "Extruder die: 1 glass -> 1 glass bottle. Never used up"),
    SHAPE_SMALL_GEAR("extruder_shape_small_gear", "Extruder Shape (Small Gear)", "Extruder die: 1 ingot -> 1 small gear. Never used up"),
    SHAPE_ROTOR("extruder_shape_rotor", "Extruder Shape (Rotor)", "Extruder die: 5 ingots -> 1 rotor. Never used up"),
    EMPTY_MOLD("empty_mold", "Blank Casting Mold", "Blank steel mold: craft with a file into a casting mold"),
    /**
     * Most mold volumes follow 144 mB per ingot and match the dies above. BLOCK 1296 = 9 x 144
     * matches the 9-ingot block die, and GEAR 576 = 4 x 144 matches the 4-ingot gear die. ROD 72
     * is half an ingot, like 1 ingot -> 2 rods. BOLT 18 = 144 / 8, RING 36 = 144 / 4, and NUGGET
     * 16 = 144 / 9.
     */
    MOLD_INGOT("mold_ingot", "Casting Mold (Ingot)", "Solidifier mold: 144 mB molten metal -> 1 ingot. Never used up"),
    MOLD_NUGGET("mold_nugget", "Casting Mold (Nugget)", "Solidifier mold: 16 mB molten metal -> 1 nugget. Never used up"),
    MOLD_PLATE("mold_plate", "Casting Mold (Plate)", "Solidifier mold: 144 mB molten metal -> 1 plate. Never used up"),
    MOLD_ROD("mold_rod", "Casting Mold (Rod)", "Solidifier mold: 72 mB molten metal -> 1 rod. Never used up"),
    MOLD_LONG_ROD("mold_long_rod", "Casting Mold (Long Rod)", "Solidifier mold: 144 mB molten metal -> 1 long rod. Never used up"),
    MOLD_BOLT("mold_bolt", "Casting Mold (Bolt)", "Solidifier mold: 18 mB molten metal -> 1 bolt. Never used up"),
    MOLD_RING("mold_ring", "Casting Mold (Ring)", "Solidifier mold: 36 mB molten metal -> 1 ring. Never used up"),
    MOLD_GEAR("mold_gear", "Casting Mold (Gear)", "Solidifier mold: 576 mB molten metal -> 1 gear. Never used up"),
    MOLD_BLOCK("mold_block", "Casting Mold (Block)", "Solidifier mold: 1296 mB molten metal -> 1 block. Never used up"),
    MOLD_SMALL_GEAR("mold_small_gear", "Casting Mold (Small Gear)", "Solidifier mold: 144 mB molten metal -> 1 small gear. Never used up"),
    MOLD_ROTOR("mold_rotor", "Casting Mold (Rotor)", "Solidifier mold: 612 mB molten metal -> 1 rotor. Never used up"),
    MOLD_ROUND("mold_round", "Casting Mold (Round)", "Solidifier mold: 16 mB molten metal -> 1 round. Never used up"),
    MOLD_BOTTLE("mold_bottle", "Casting Mold (Bottle)", "Solidifier mold: 144 mB molten glass -> 1 glass bottle. Never used up"),
    /**
     * Each lens hint names the wafer it etches: diamond gives CPU, ruby gives ILC and sapphire
     * gives RAM. EMERALD_LENS and GREEN_SAPPHIRE_LENS both state NAND, so two lenses lead to the
     * same wafer.
     */
    DIAMOND_LENS("diamond_lens", "Diamond Lens", "Laser Engraver lens: etches CPU wafers"),
    RUBY_LENS("ruby_lens", "Ruby Lens", "Laser Engraver lens (red): etches Integrated Logic Circuit wafers"),
    SAPPHIRE_LENS("sapphire_lens", "Sapphire Lens", "Laser Engraver lens (blue): etches RAM wafers"),
    EMERALD_LENS("emerald_lens", "Emerald Lens", "Laser Engraver lens (green): etches NAND memory wafers"),
    GREEN_SAPPHIRE_LENS("green_sapphire_lens", "Green Sapphire Lens", "Laser Engraver lens (green): etches NAND memory wafers"),
    /**
     * Per the hints, one boule cuts into 16 blank wafers, and each of the four etched wafers below
     * cuts into 8 chips of its own kind.
     */
    SILICON_BOULE("silicon_boule", "Monocrystalline Silicon Boule", "Cut into 16 silicon wafers in a Cutting Machine"),
    SILICON_WAFER("silicon_wafer", "Silicon Wafer", "Etch in a Laser Engraver; the lens picks the chip"),
    ILC_WAFER("ilc_wafer", "Integrated Logic Circuit Wafer", "Cut into 8 Integrated Logic Circuit chips"),
    RAM_WAFER("ram_wafer", "RAM Wafer", "Cut into 8 RAM chips"),
    CPU_WAFER("cpu_wafer", "CPU Wafer", "Cut into 8 CPU chips"),
    NAND_WAFER("nand_wafer", "NAND Memory Wafer", "Cut into 8 NAND memory chips"),
    ILC_CHIP("ilc_chip", "Integrated Logic Circuit", "Chip for advanced circuits"),
    RAM_CHIP("ram_chip", "RAM Chip", "Chip for advanced circuits and data storage"),
    CPU_CHIP("cpu_chip", "CPU Chip", "Chip for processor circuits"),
    NAND_CHIP("nand_chip", "NAND Memory Chip", "Chip for data storage circuits"),
    /**
     * All four magnetic rod hints name the Polarizer as their source. SAMARIUM's hint ties it to
     * PRECISION_SERVO below.
     */
    MAGNETIC_IRON_ROD("magnetic_iron_rod", "Magnetic Iron Rod", "Magnet for motors; made in a Polarizer"),
    // the stronger magnet tiers
    MAGNETIC_STEEL_ROD("magnetic_steel_rod", "Magnetic Steel Rod", "Magnet for motors; made in a Polarizer"),
    MAGNETIC_NEODYMIUM_ROD("magnetic_neodymium_rod", "Magnetic Neodymium Rod", "Strong magnet for high-tier motors; made in a Polarizer"),
    MAGNETIC_SAMARIUM_ROD("magnetic_samarium_rod", "Magnetic Samarium Rod", "The strongest magnet, for Precision Servos; made in a Polarizer"),
    /**
     * Per the hints, nine SCRAP pack into one SCRAP_BOX, and opening the box yields one random
     * item.
     */
    SCRAP("scrap", "Scrap", "What the Recycler leaves of an item; pack 9 into a Salvage Crate"),
    SCRAP_BOX("scrap_box", "Salvage Crate", "Right-click to open: one random item, usually junk, now and then something good"),
    /**
     * The tissue sheet and the three neural parts after it all call for sterile conditions in
     * their hints.
     */
    LIVING_TISSUE_SHEET("living_tissue_sheet", "Living Tissue Sheet", "Grown in a Culture Vat in a sterile cleanroom; for neural chips and boards"),
    NEURAL_CHIP("neural_chip", "Neural Chip", "Living neurons on a CPU chip; the heart of the neural circuits (sterile)"),
    NEURAL_CIRCUIT_BOARD("neural_circuit_board", "Neural Circuit Board", "Multilayer board seeded with living tissue; for the neural circuits (sterile)"),
    NEURAL_MAINFRAME("neural_mainframe", "Neural Mainframe", "The UHV circuit: a rack of neural boards (sterile Circuit Assembler)"),
    /**
     * The three precision parts step through Mk I, II and III casings. QUANTUM_LATTICE's hint
     * names the servo and optic as its components.
     */
    PRECISION_SERVO("precision_servo", "Precision Servo", "A motor held to a micron; Precise Assembler (Mk I casings)"),
    PRECISION_OPTIC("precision_optic", "Precision Optic", "A lens ground to the wavelength; Precise Assembler (Mk II casings)"),
    QUANTUM_LATTICE("quantum_lattice", "Quantum Lattice", "Servo and optic locked in a superconducting frame; Precise Assembler (Mk III casings)"),
    // the endgame parts
    SPACETIME_INGOT("spacetime_ingot", "Spacetime Ingot", "Space itself, pressed solid in a Spacetime Compressor"),
    STAR_CORE("star_core", "Star Core", "A captive star, folded in spacetime by the Stellar Harness"),
    // the nanite line: each tier is the catalyst for the next
    NAQUADAH_NANITES("naquadah_nanites", "Naquadah Nanites", "Machines too small to see; Nanite Forge (UHV). The catalyst for Quasarium Nanites"),
    QUASARIUM_NANITES("quasarium_nanites", "Quasarium Nanites", "Nanite Forge (QV), with Naquadah Nanites as catalyst; the catalyst for Quasar Circuits and Cosmolite Nanites"),
    COSMOLITE_NANITES("cosmolite_nanites", "Cosmolite Nanites", "Nanite Forge (CV), with Quasarium Nanites as catalyst; the catalyst for Cosmic Circuits");
    /**
     * All three fields are final and set once by the constructor. They take the same id, name,
     * hint order that the constants pass them.
     */
    public final String id;
    public final String displayName;
    /** A short note on where the part comes from or what it is for. */
    public final String hint;
    MachinePart(String id, String displayName, String hint) {
        this.id = id;
        this.displayName = displayName;
        this.hint = hint;
    }
}
