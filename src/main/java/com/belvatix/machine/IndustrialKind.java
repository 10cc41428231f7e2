/*
 * Lists every industrial multiblock kind as an enum constant. Each constant holds its ids, display
 * and casing names, casing material, the process its controller carries, the processes it runs, an
 * optional extra simple process and a hint line. Six chained constructors let each constant pass
 * only the leading arguments it needs: each shorter form fills the rest with defaults and hands
 * off to the next, ending in the seventeen-argument form that stores every field. All fields are
 * final and set once when the enum class is initialised. Three query methods derive traits that
 * are not stored as fields (steam running, screwdriver-picked modes and perfect overclocking) by
 * testing the mega flag or fixed sets of constants, so a new constant has to be added to those
 * checks by hand.
 */
package com.belvatix.machine;

import com.belvatix.energy.VoltageTier;

import java.util.List;

import org.jspecify.annotations.Nullable;

/**
 * The industrial multiblock machines: their casings, the processes they run and the power
 * they need.
 */
public enum IndustrialKind {
    /**
     * Passes an empty process list and a non-null simple process, MACERATING, while its carrier is
     * SIFTING, so the carrier need not appear among the processes. The nine-argument form leaves
     * it uncoiled, unfiltered, non-mega, at HV and height 5.
     */
    GRINDER("industrial_grinder", "Industrial Grinder", "grinding_casing", "Tungstensteel Grinding Casing", "tungstensteel",
            AdvancedProcess.SIFTING, List.of(), ProcessKind.MACERATING,
            "Grinds ores and anything a Macerator takes, many at once"),
    /**
     * Lists two processes but is not named in exclusiveModes, so it gets false there. In every
     * non-empty process list in this enum, the carrier is the first entry.
     */
    WASHING_PLANT("industrial_washing_plant", "Industrial Washing Plant", "washing_casing", "Stainless Washing Casing", "stainless_steel",
            AdvancedProcess.ORE_WASHING, List.of(AdvancedProcess.ORE_WASHING, AdvancedProcess.CHEMICAL_BATHING), null,
            "Washes ores in water, or bathes them in chemicals, many at once"),
    /**
     * CENTRIFUGE and ELECTROLYZER list the same two processes in opposite order, each with its own
     * carrier first. Both are among the six kinds for which exclusiveModes returns true.
     */
    CENTRIFUGE("industrial_centrifuge", "Industrial Centrifuge", "centrifuge_casing", "Titanium Centrifuge Casing", "titanium",
            AdvancedProcess.CENTRIFUGING, List.of(AdvancedProcess.CENTRIFUGING, AdvancedProcess.ELECTROLYZING), null,
            "Runs Centrifuge recipes, or Electrolyzer recipes (screwdriver on its front), many at once"),
    /**
     * Mirror of CENTRIFUGE: the same pair of processes with ELECTROLYZING first as the carrier,
     * and a different casing and material.
     */
    ELECTROLYZER("industrial_electrolyzer", "Industrial Electrolyzer", "electrolytic_casing", "Aluminium Electrolytic Casing", "aluminium",
            AdvancedProcess.ELECTROLYZING, List.of(AdvancedProcess.ELECTROLYZING, AdvancedProcess.CENTRIFUGING), null,
            "Runs Electrolyzer recipes, or Centrifuge recipes (screwdriver on its front), many at once"),
    /**
     * Shares SIFTING as carrier with GRINDER, but here SIFTING is also in the process list,
     * whereas GRINDER's list is empty.
     */
    SIFTER("industrial_sifter", "Industrial Sifter", "sieve_casing", "Steel Sieve Casing", "steel",
            AdvancedProcess.SIFTING, List.of(AdvancedProcess.SIFTING), null,
            "Runs Sifter recipes, many at once"),
    MIXER("industrial_mixer", "Industrial Mixer", "mixing_casing", "Stainless Mixing Casing", "stainless_steel",
            AdvancedProcess.MIXING, List.of(AdvancedProcess.MIXING), null,
            "Runs Mixer recipes, many at once"),
    CUTTING_FACTORY("industrial_cutting_factory", "Industrial Cutting Factory", "cutting_casing", "Titanium Cutting Casing", "titanium",
            AdvancedProcess.CUTTING, List.of(AdvancedProcess.CUTTING), null,
            "Runs Cutting Machine recipes, many at once"),
    /**
     * One of two kinds, with PRESS, that set both a non-empty process list and a simple process
     * (WIREMILLING), so a kind can carry list entries and a simple process together.
     */
    WIRE_FACTORY("industrial_wire_factory", "Industrial Wire Factory", "wire_factory_casing", "Aluminium Wire Factory Casing", "aluminium",
            AdvancedProcess.WIRE_ASSEMBLING, List.of(AdvancedProcess.WIRE_ASSEMBLING), ProcessKind.WIREMILLING,
            "Draws wire and insulates cable (Wiremill and Wire Assembler recipes), many at once"),
    THERMAL_PLANT("thermal_separation_plant", "Thermal Separation Plant", "thermal_casing", "Titanium Thermal Casing", "titanium",
            AdvancedProcess.THERMAL_CENTRIFUGING, List.of(AdvancedProcess.THERMAL_CENTRIFUGING), null,
            "Runs Thermal Centrifuge recipes, many at once"),
    /**
     * FORMING is also the carrier of STEAM_SQUASHER, STEAM_PRESSER, COMPRESSOR_PLANT and
     * HAMMER_PLANT, which list no processes. Here FORMING is listed as well, and BENDING is the
     * simple process.
     */
    PRESS("industrial_press", "Industrial Press", "press_casing", "Tungsten Steel Press Casing", "tungstensteel",
            AdvancedProcess.FORMING, List.of(AdvancedProcess.FORMING), ProcessKind.BENDING,
            "Bends plates and foil and presses boards (Bender and Forming Press recipes), many at once"),
    EXTRUSION_LINE("extrusion_line", "Extrusion Line", "extrusion_casing", "Steel Extrusion Casing", "steel",
            AdvancedProcess.EXTRUDING, List.of(AdvancedProcess.EXTRUDING), null,
            "Runs Extruder recipes (put the extruder shape in an input), many at once"),
    /**
     * Lists PLASMA_SMELTING beside its carrier, yet is not named in exclusiveModes, so both
     * processes are not treated as screwdriver-picked modes.
     */
    ARC_PLANT("arc_smelting_plant", "Arc Smelting Plant", "arc_casing", "Titanium Arc Casing", "titanium",
            AdvancedProcess.ARC_SMELTING, List.of(AdvancedProcess.ARC_SMELTING, AdvancedProcess.PLASMA_SMELTING), null,
            "Runs Arc Furnace recipes, and Plasma Smelter recipes with helium plasma, many at once"),
    /**
     * Uses the ten-argument constructor only to set coiled to true; every later field keeps its
     * default (no filter, not mega, HV, height 5). MEGA_BLAST shares its carrier and process list.
     */
    BLAST_ARRAY("parallel_blast_smelter", "Parallel Blast Smelter", "blast_array_casing", "Reinforced Smelter Casing", "tungstensteel",
            AdvancedProcess.BLAST_FURNACE, List.of(AdvancedProcess.BLAST_FURNACE), null,
            "Runs Electric Blast Smelter recipes many at once; its two rings of coils set the heat like the Blast Smelter's",
            true),
    /**
     * Thirteen-argument form, read by position: coiled true, recipeFilter "cracking",
     * stripExplosives false, parallelByCoils true. It is the only kind with parallelByCoils set.
     * It is not mega, so perfectOverclock returns true for it only through its name check.
     */
    CRACKER("catalytic_cracker", "Catalytic Cracker", "cracker_casing", "Stainless Cracking Casing", "stainless_steel",
            AdvancedProcess.CHEMICAL_REACTION, List.of(AdvancedProcess.CHEMICAL_REACTION), null,
            "Cracks refinery gas, naphtha and LPG with steam or hydrogen; better coils run more at once", true, "cracking",
            false, true),
    /**
     * The only kind passing stripExplosives as true. The empty recipeFilter keeps the whole recipe
     * type, and coiled and parallelByCoils stay false.
     */
    COMPACTOR("electromagnetic_compactor", "Electromagnetic Compactor", "compactor_casing", "Tungsten Steel Compactor Casing", "tungstensteel",
            AdvancedProcess.IMPLOSION_COMPRESSING, List.of(AdvancedProcess.IMPLOSION_COMPRESSING), null,
            "Detonation Compressor recipes without the explosives: magnetic pulses do the squeezing, on a lot of EU",
            false, "", true, false),
    /**
     * Nine-argument form, so every trait past the hint takes its default: uncoiled, unfiltered,
     * non-mega, HV, height 5, untiered casing.
     */
    ORE_REFINERY("ore_refining_complex", "Ore Refining Complex", "refinery_casing", "Hardened Refinery Casing", "tungstensteel",
            AdvancedProcess.ORE_REFINING, List.of(AdvancedProcess.ORE_REFINING), null,
            "Crushes, washes, bakes and grinds ores in one go: all their dust and every byproduct, from one input"),
    /**
     * Fourteen-argument form sets mega to true but leaves minTier at HV and height at 5, unlike
     * the later mega kinds, which name both explicitly.
     */
    MEGA_CHILLER("mega_vacuum_chiller", "Mega Vacuum Chiller", "chiller_casing", "Frost-Hardened Chiller Casing", "aluminium",
            AdvancedProcess.VACUUM_FREEZING, List.of(AdvancedProcess.VACUUM_FREEZING), null,
            "Vacuum Freezer recipes on a huge scale: a 5 x 5 x 5 shell that runs four times as many at once",
            false, "", false, false, true),
    FLUID_EXTRACTION_PLANT("large_fluid_extractor", "Large Fluid Extractor", "extraction_casing", "Stainless Extraction Casing", "stainless_steel",
            AdvancedProcess.FLUID_EXTRACTING, List.of(AdvancedProcess.FLUID_EXTRACTING, AdvancedProcess.EXTRACTING), null,
            "Runs Fluid Extractor and Extractor recipes, many at once"),
    AUTOCLAVE_PLANT("industrial_autoclave", "Industrial Autoclave", "pressure_casing", "Titanium Pressure Casing", "titanium",
            AdvancedProcess.AUTOCLAVING, List.of(AdvancedProcess.AUTOCLAVING), null,
            "Runs Autoclave recipes, many at once"),
    ENGRAVING_PLANT("precision_laser_engraver", "Precision Laser Engraver", "optics_casing", "Tungsten Steel Optics Casing", "tungstensteel",
            AdvancedProcess.LASER_ENGRAVING, List.of(AdvancedProcess.LASER_ENGRAVING), null,
            "Runs Laser Engraver recipes (put the lens in an input; it is kept), many at once"),
    BREWING_PLANT("industrial_brewery", "Industrial Brewery", "brewing_casing", "Stainless Brewing Casing", "stainless_steel",
            AdvancedProcess.BREWING, List.of(AdvancedProcess.BREWING, AdvancedProcess.FERMENTING), null,
            "Brews biomass and ferments it (Brewery and Fermenter recipes), many at once"),
    CANNING_PLANT("industrial_canner", "Industrial Canner", "canning_casing", "Steel Canning Casing", "steel",
            AdvancedProcess.CANNING, List.of(AdvancedProcess.CANNING, AdvancedProcess.ITEM_CANNING), null,
            "Fills and empties containers and cans food (Fluid Canner and Item Canner recipes), many at once"),
    /**
     * Sixteen-argument form: coiled true, mega true, IV minimum, height 9. It is the second kind,
     * after BLAST_ARRAY, to carry BLAST_FURNACE.
     */
    MEGA_BLAST("mega_blast_smelter", "Mega Blast Smelter", "mega_blast_casing", "Heat-Proof Mega Casing", "tungstensteel",
            AdvancedProcess.BLAST_FURNACE, List.of(AdvancedProcess.BLAST_FURNACE), null,
            "Electric Blast Smelter recipes on a huge scale: 7 x 7 x 9 with two walls of heating coils; needs IV power",
            true, "", false, false, true, VoltageTier.IV, 9),
    /**
     * Keeps DISTILLATION and DISTILLING as two separate process entries. It is 9 high with an EV
     * minimum, and not in exclusiveModes.
     */
    MEGA_DISTILLATION("mega_distillation_tower", "Mega Distillation Tower", "mega_distillation_casing",
            "Reinforced Distillation Casing", "stainless_steel",
            AdvancedProcess.DISTILLATION, List.of(AdvancedProcess.DISTILLATION, AdvancedProcess.DISTILLING), null,
            "Distils oil many batches at once (and runs Distillery recipes): each product needs its own Output Hatch; needs EV power",
            false, "", false, false, true, VoltageTier.EV, 9),
    /**
     * One of four kinds whose carrier is CHEMICAL_REACTION, with CRACKER, MEGA_CRACKER and
     * CHEMICAL_PLANT. Only the two crackers narrow that type with the "cracking" filter.
     */
    MEGA_CHEMICAL("mega_chemical_reactor", "Mega Chemical Reactor", "mega_chemical_casing", "Inert Mega Casing",
            "polytetrafluoroethylene",
            AdvancedProcess.CHEMICAL_REACTION, List.of(AdvancedProcess.CHEMICAL_REACTION), null,
            "Chemical Reactor recipes on a huge scale; needs IV power",
            false, "", false, false, true, VoltageTier.IV, 5),

    PRECISE_ASSEMBLER("precise_assembler", "Precise Assembler", "precision_casing_mk1", "Precision Casing Mk I", "tungstensteel",
            AdvancedProcess.PRECISE_ASSEMBLING, List.of(
                    AdvancedProcess.PRECISE_ASSEMBLING,
                    AdvancedProcess.ASSEMBLING,
                    AdvancedProcess.CIRCUIT_ASSEMBLING), null,
            "Assembler and Circuit Assembler recipes many at once, and precision parts its casings allow (Mk I, II or III: the weakest one counts)",
            false, "", false, false, false, VoltageTier.HV, 5, true),

    /**
     * Tiered like PRECISE_ASSEMBLER but 9 high with an EV minimum. It is also non-mega, so it too
     * is named in perfectOverclock.
     */
    COMPONENT_ASSEMBLY_LINE("component_assembly_line", "Component Assembly Line", "component_casing_mk1", "Component Casing Mk I", "stainless_steel",
            AdvancedProcess.COMPONENT_ASSEMBLING, List.of(AdvancedProcess.COMPONENT_ASSEMBLING), null,
            "Makes machine components 16 at a time for about half the parts; its casings (Mk I, II or III: the weakest counts) set the highest tier; needs EV power",
            false, "", false, false, false, VoltageTier.EV, 9, true),

    /**
     * Mega with a UHV minimum, so perfectOverclock returns true through the mega flag alone,
     * before its name is tested.
     */
    NANITE_FORGE("nanite_forge", "Nanite Forge", "nanite_casing", "Nanite Containment Casing", "naquadah",
            AdvancedProcess.NANITE_FORGING, List.of(AdvancedProcess.NANITE_FORGING), null,
            "Forges nanites, the catalysts of the highest circuits: a 5 x 5 x 5 shell that runs four times as many at once; needs UHV power",
            false, "", false, false, true, VoltageTier.UHV, 5),

    /**
     * Mega, EV minimum, default height 5. Like NANITE_FORGE, it already satisfies perfectOverclock
     * through the flag.
     */
    BOARD_FACTORY("circuit_board_factory", "Circuit Board Factory", "board_fabrication_casing", "Board Fabrication Casing", "stainless_steel",
            AdvancedProcess.BOARD_FABRICATING, List.of(AdvancedProcess.BOARD_FABRICATING), null,
            "Etches every kind of circuit board 16 at a time for about 60% of the materials; the best boards need nanites (never used up); needs EV power",
            false, "", false, false, true, VoltageTier.EV, 5),

    /**
     * Mega with an IV minimum and height 5, built through the sixteen-argument form so that
     * tieredCasing stays false.
     */
    CIRCUIT_LINE("circuit_assembly_line", "Circuit Assembly Line", "circuit_line_casing", "Circuit Line Casing", "tungstensteel",
            AdvancedProcess.CIRCUIT_LINE_ASSEMBLING, List.of(AdvancedProcess.CIRCUIT_LINE_ASSEMBLING), null,
            "Builds any circuit in batches of up to 16 from the Circuit Assembler's recipe, once it has the circuit's research on a card; needs IV power",
            false, "", false, false, true, VoltageTier.IV, 5),

    /**
     * Mega with a UV minimum; PLASMA_FORGE below has the same trait set with its own process.
     */
    PLASMA_MIXER("plasma_mixer", "Plasma Mixer", "plasma_mixer_casing", "Plasma-Proof Mixer Casing", "superconductor",
            AdvancedProcess.PLASMA_MIXING, List.of(AdvancedProcess.PLASMA_MIXING), null,
            "Mixes the metals above UV (voltarium to cosmolite) in plasma at twice the Mixer's yield; needs UV power",
            false, "", false, false, true, VoltageTier.UV, 5),

    PLASMA_FORGE("plasma_forge", "Plasma Forge", "plasma_forge_casing", "Plasma Forge Casing", "naquadah",
            AdvancedProcess.PLASMA_FORGING, List.of(AdvancedProcess.PLASMA_FORGING), null,
            "The hottest smelter: helium plasma melts 16 dusts of the hardest metals (4500 K and up) straight into cool ingots; needs UV power",
            false, "", false, false, true, VoltageTier.UV, 5),

    /**
     * NV minimum. STELLAR_HARNESS below uses QV and the same casing material, quasarium.
     */
    SPACETIME_COMPRESSOR("spacetime_compressor", "Spacetime Compressor", "spacetime_casing", "Spacetime Casing", "quasarium",
            AdvancedProcess.SPACETIME_COMPRESSING, List.of(AdvancedProcess.SPACETIME_COMPRESSING), null,
            "Crushes quasarium and novium in plasma until space itself sets into an ingot; needs Nova Voltage",
            false, "", false, false, true, VoltageTier.NV, 5),

    STELLAR_HARNESS("stellar_harness", "Stellar Harness", "stellar_harness_casing", "Stellar Harness Casing", "quasarium",
            AdvancedProcess.STELLAR_HARNESSING, List.of(AdvancedProcess.STELLAR_HARNESSING), null,
            "Folds spacetime and the stellar metals round a captive star into a Star Core; needs Quasar Voltage",
            false, "", false, false, true, VoltageTier.QV, 5),

    /** The steam-fuelled plants, all built of bronze plated bricks. */
    STEAM_SQUASHER("steam_squasher", "Steam Squasher", "bronze_plated_bricks", "Bronze Plated Bricks", "bronze",
            AdvancedProcess.FORMING, List.of(), ProcessKind.COMPRESSING,
            "Compressor recipes on steam, 8 at once (16 when every casing is Solid Steel)", false, "", false, false, false,
            VoltageTier.ULV, 5),
    /**
     * Shares casingId with every steam kind, so casingId does not tell kinds apart. Its processes
     * are empty with HAMMERING as the simple process, the same simple process as HAMMER_PLANT.
     */
    STEAM_PRESSER("steam_presser", "Steam Presser", "bronze_plated_bricks", "Bronze Plated Bricks", "bronze",
            AdvancedProcess.FORMING, List.of(), ProcessKind.HAMMERING,
            "Forge Hammer recipes on steam, 8 at once (16 when every casing is Solid Steel)", false, "", false, false, false,
            VoltageTier.ULV, 5),
    /**
     * Unlike the squasher and presser, the remaining steam kinds list their process and set no
     * simple process. All seven steam kinds pass ULV and height 5 and are exactly the ones steam()
     * names.
     */
    STEAM_SEPARATOR("steam_separator", "Steam Separator", "bronze_plated_bricks", "Bronze Plated Bricks", "bronze",
            AdvancedProcess.CENTRIFUGING, List.of(AdvancedProcess.CENTRIFUGING), null,
            "Centrifuge recipes on steam, 8 at once (16 when every casing is Solid Steel)", false, "", false, false, false,
            VoltageTier.ULV, 5),
    STEAM_PURIFIER("steam_purifier", "Steam Purifier", "bronze_plated_bricks", "Bronze Plated Bricks", "bronze",
            AdvancedProcess.ORE_WASHING, List.of(AdvancedProcess.ORE_WASHING), null,
            "Ore Washer recipes on steam, 8 at once (16 when every casing is Solid Steel)", false, "", false, false, false,
            VoltageTier.ULV, 5),
    STEAM_BLENDER("steam_blender", "Steam Blender", "bronze_plated_bricks", "Bronze Plated Bricks", "bronze",
            AdvancedProcess.MIXING, List.of(AdvancedProcess.MIXING), null,
            "Mixer recipes on steam, 8 at once (16 when every casing is Solid Steel)", false, "", false, false, false,
            VoltageTier.ULV, 5),
    STEAM_ALLOY_KILN("steam_alloy_kiln", "Steam Alloy Kiln", "bronze_plated_bricks", "Bronze Plated Bricks", "bronze",
            AdvancedProcess.ALLOY_SMELTING, List.of(AdvancedProcess.ALLOY_SMELTING), null,
            "Alloy Smelter recipes on steam, 8 at once (16 when every casing is Solid Steel)", false, "", false, false, false,
            VoltageTier.ULV, 5),
    STEAM_SQUEEZER("steam_squeezer", "Steam Squeezer", "bronze_plated_bricks", "Bronze Plated Bricks", "bronze",
            AdvancedProcess.EXTRACTING, List.of(AdvancedProcess.EXTRACTING), null,
            "Extractor recipes on steam, 8 at once (16 when every casing is Solid Steel)", false, "", false, false, false,
            VoltageTier.ULV, 5),
    /**
     * Nine-argument defaults. LATHING is also the carrier of VERSATILE_PLANT, which runs it as one
     * of eight modes.
     */
    LATHE_PLANT("industrial_lathe", "Industrial Lathe", "lathe_casing", "Steel Lathe Casing", "steel",
            AdvancedProcess.LATHING, List.of(AdvancedProcess.LATHING), null,
            "Runs Lathe recipes, many at once"),
    /**
     * Same carrier and simple process as STEAM_SQUASHER, but with its own casing and the default
     * HV minimum instead of ULV, and steam() returns false for it.
     */
    COMPRESSOR_PLANT("industrial_compressor", "Industrial Compressor", "compression_casing", "Stainless Compression Casing", "stainless_steel",
            AdvancedProcess.FORMING, List.of(), ProcessKind.COMPRESSING,
            "Runs Compressor recipes, many at once"),
    SOLIDIFIER_PLANT("industrial_solidifier", "Industrial Solidifier", "solidifier_casing", "Steel Solidifier Casing", "steel",
            AdvancedProcess.SOLIDIFYING, List.of(AdvancedProcess.SOLIDIFYING), null,
            "Runs Fluid Solidifier recipes (put the mold in an input; it is kept), many at once"),
    /**
     * Electric counterpart of STEAM_PRESSER: empty process list, HAMMERING as the simple process,
     * HV by default.
     */
    HAMMER_PLANT("industrial_forge_hammer", "Industrial Forge Hammer", "hammer_casing", "Tungstensteel Hammer Casing", "tungstensteel",
            AdvancedProcess.FORMING, List.of(), ProcessKind.HAMMERING,
            "Runs Forge Hammer recipes, many at once"),
    PACKAGING_PLANT("industrial_packager", "Industrial Packager", "packaging_casing", "Steel Packaging Casing", "steel",
            AdvancedProcess.PACKAGING, List.of(AdvancedProcess.PACKAGING, AdvancedProcess.UNPACKAGING), null,
            "Packs and unpacks (Packager and Unpackager recipes), many at once"),
    HEATING_PLANT("industrial_fluid_heater", "Industrial Fluid Heater", "heater_casing", "Invar Heater Casing", "invar",
            AdvancedProcess.FLUID_HEATING, List.of(AdvancedProcess.FLUID_HEATING), null,
            "Runs Fluid Heater recipes, many at once"),
    POLARIZING_PLANT("industrial_polarizer", "Industrial Polarizer", "polarizer_casing", "Neodymium Polarizer Casing", "neodymium",
            AdvancedProcess.POLARIZING, List.of(AdvancedProcess.POLARIZING), null,
            "Runs Polarizer recipes, many at once"),
    SEPARATION_PLANT("industrial_electromagnetic_separator", "Industrial Electromagnetic Separator", "separator_casing", "Titanium Separator Casing", "titanium",
            AdvancedProcess.ELECTROMAGNETIC_SEPARATION, List.of(AdvancedProcess.ELECTROMAGNETIC_SEPARATION), null,
            "Runs Electromagnetic Separator recipes, many at once"),
    ROCK_BREAKING_PLANT("industrial_rock_breaker", "Industrial Rock Breaker", "rock_breaker_casing", "Steel Rock Breaker Casing", "steel",
            AdvancedProcess.ROCK_BREAKING, List.of(AdvancedProcess.ROCK_BREAKING), null,
            "Runs Rock Breaker recipes, many at once"),
    COKING_PLANT("industrial_coke_oven", "Industrial Coke Oven", "coking_casing", "Heat-Resistant Coking Casing", "steel",
            AdvancedProcess.COKING, List.of(AdvancedProcess.COKING), null,
            "Runs Coke Oven recipes on EU, many at once"),
    /**
     * Keeps CRACKER's "cracking" filter but passes coiled and parallelByCoils as false. It reaches
     * perfectOverclock through its mega flag, with an EV minimum at height 5.
     */
    MEGA_CRACKER("mega_oil_cracker", "Mega Oil Cracker", "mega_cracker_casing", "Reinforced Cracking Casing", "stainless_steel",
            AdvancedProcess.CHEMICAL_REACTION, List.of(AdvancedProcess.CHEMICAL_REACTION), null,
            "Catalytic Cracker recipes on a huge scale: a 5 x 5 x 5 shell that runs four times as many at once; needs EV power",
            false, "cracking", false, false, true, VoltageTier.EV, 5),
    /**
     * Same trait set as MEGA_BLAST (coiled, mega, IV, height 9) with ALLOY_BLAST_SMELTING as its
     * only process.
     */
    MEGA_ALLOY_BLAST("mega_alloy_blast_smelter", "Mega Alloy Blast Smelter", "mega_alloy_casing", "Heat-Proof Alloy Mega Casing", "tungstensteel",
            AdvancedProcess.ALLOY_BLAST_SMELTING, List.of(AdvancedProcess.ALLOY_BLAST_SMELTING), null,
            "Alloy Blast Smelter recipes on a huge scale: 7 x 7 x 9 with two walls of heating coils; needs IV power",
            true, "", false, false, true, VoltageTier.IV, 9),
    /**
     * Ten-argument form with coiled true only. It is neither mega nor named in perfectOverclock,
     * so that method returns false for it, unlike CRACKER with the same carrier.
     */
    CHEMICAL_PLANT("chemical_plant", "Chemical Plant", "chemical_plant_casing", "Chemical Plant Casing", "stainless_steel",
            AdvancedProcess.CHEMICAL_REACTION, List.of(AdvancedProcess.CHEMICAL_REACTION), null,
            "Runs Chemical Reactor recipes in parallel: better coils run them faster, the pipe casings cap how many at once, and a catalyst in its inputs multiplies them",
            true),
    /**
     * Eight processes with LATHING first as carrier; one of the six kinds exclusiveModes names.
     * The hint's pieces are joined with + into one constant string.
     */
    VERSATILE_PLANT("versatile_processing_plant", "Versatile Processing Plant", "versatile_casing", "Versatile Machine Casing", "steel",
            AdvancedProcess.LATHING, List.of(
                    AdvancedProcess.LATHING, AdvancedProcess.POLARIZING,
                    AdvancedProcess.LASER_ENGRAVING, AdvancedProcess.AUTOCLAVING,
                    AdvancedProcess.SOLIDIFYING, AdvancedProcess.EXTRACTING,
                    AdvancedProcess.FERMENTING, AdvancedProcess.FLUID_EXTRACTING), null,
            "Runs one of eight machines' recipes (Lathe, Polarizer, Laser Engraver, Autoclave, Fluid Solidifier, "
                    + "Extractor, Fermenter, Fluid Extractor), picked with a screwdriver on its front, "
                    + "at half the parallel runs of a dedicated plant"),

    CARVING_PLANT("industrial_carver", "Industrial Carver", "masonry_casing", "Masonry Casing", "steel",
            AdvancedProcess.CARVING, List.of(AdvancedProcess.CARVING), null,
            "Dresses stone as the Masonry Carver does, many at once"),
    /**
     * Two processes, but not in exclusiveModes, so it is not one of the screwdriver-picked kinds
     * there.
     */
    DRYING_KILN("industrial_drying_kiln", "Industrial Drying Kiln", "drying_casing", "Invar Drying Casing", "invar",
            AdvancedProcess.DESICCATING, List.of(AdvancedProcess.DESICCATING, AdvancedProcess.CALCINING), null,
            "Dries and roasts as the Desiccator and the Calcining Oven do (sea water to salt, sulfide ores to metal), "
                    + "many at once"),
    /**
     * Two processes and named in exclusiveModes, as are FINISHING_WORKS and KITCHEN_WORKS below.
     */
    SALVAGE_WORKS("salvage_works", "Salvage Works", "salvage_casing", "Steel Salvage Casing", "steel",
            AdvancedProcess.DISASSEMBLING, List.of(AdvancedProcess.DISASSEMBLING, AdvancedProcess.RECYCLING), null,
            "Takes assembled items apart as the Disassembler does, or (screwdriver on its front) grinds anything to scrap "
                    + "as the Recycler does, many at once"),
    FINISHING_WORKS("finishing_works", "Finishing Works", "finishing_casing", "Titanium Finishing Casing", "titanium",
            AdvancedProcess.COATING, List.of(AdvancedProcess.COATING, AdvancedProcess.ARC_FIXING), null,
            "Coats as the Coating Booth does, or (screwdriver on its front) fixes nitrogen from the air as the Arc "
                    + "Fixation Chamber does, many at once"),
    KITCHEN_WORKS("kitchen_works", "Kitchen Works", "kitchen_casing", "Stainless Kitchen Casing", "stainless_steel",
            AdvancedProcess.SLICING, List.of(AdvancedProcess.SLICING, AdvancedProcess.MICROWAVING), null,
            "Slices as the Slicer does, or (screwdriver on its front) cooks as the Microwave does, many at once"),
    /**
     * A single process with the nine-argument defaults; nothing in this enum marks the sapling or
     * saw it describes.
     */
    TREE_FARM("industrial_tree_farm", "Industrial Tree Farm", "arboretum_casing", "Arboretum Casing", "steel",
            AdvancedProcess.TREE_FARMING, List.of(AdvancedProcess.TREE_FARMING), null,
            "Grows a sapling in its inputs (kept) with water into logs, saplings and sticks; it needs a saw "
                    + "in its inputs, which wears a point a run"),
    /**
     * Lists two processes but is not in exclusiveModes. It is mega with a UHV minimum and height
     * 9.
     */
    MATTER_TRANSFORMER("matter_transformer", "Matter Transformer", "transmutation_casing", "Transmutation Casing", "voltarium",
            AdvancedProcess.MATTER_TRANSFORMING, List.of(
                    AdvancedProcess.MATTER_TRANSFORMING,
                    AdvancedProcess.ELEMENT_REPLICATING), null,
            "Transmutes a stack of one element's dust into the next for Strange Matter, or replicates an element "
                    + "from UU Matter with a dust of it as the pattern: a 5 x 5 tower 9 tall; needs UHV power",
            false, "", false, false, true, VoltageTier.UHV, 9),

    /**
     * Uses the full sixteen-argument form for LuV and height 5 but passes mega false. Since it is
     * not named in perfectOverclock either, that method returns false for it.
     */
    EUV_SCANNER("euv_lithography_scanner", "EUV Lithography Scanner", "euv_mirror_casing", "Rhodium Mirror Casing", "rhodium",
            AdvancedProcess.EUV_LITHOGRAPHY, List.of(AdvancedProcess.EUV_LITHOGRAPHY), null,
            "Prints twice the chip wafers a Laser Engraver etches from the same wafer, with EUV photoresist, a small "
                    + "tin dust, the lens and a Multilayer Mirror (both kept); needs LuV power",
            false, "", false, false, false, VoltageTier.LuV, 5),

    /**
     * Mega with a UHV minimum at height 5, the same trait set as NANITE_FORGE.
     */
    ANTIMATTER_COLLIDER("antimatter_collider", "Antimatter Collider", "magnetic_trap_casing", "Magnetic Trap Casing", "voltarium",
            AdvancedProcess.ANTIMATTER_COLLIDING, List.of(AdvancedProcess.ANTIMATTER_COLLIDING), null,
            "Smashes fusion plasma into a trickle of antimatter held in magnetic traps: a 5 x 5 x 5 shell that runs "
                    + "four times as many at once; needs UHV power",
            false, "", false, false, true, VoltageTier.UHV, 5),

    /**
     * Mega with a ZPM minimum; the only kind in this list with ZPM.
     */
    RESONANCE_REFINERY("resonance_refinery", "Resonance Refinery", "resonance_casing", "Resonance Field Casing", "osmium",
            AdvancedProcess.RESONANCE_REFINING, List.of(AdvancedProcess.RESONANCE_REFINING), null,
            "Runs the platinum-group and naquadah chains in one step from 16 crushed ore: circuit 1 for "
                    + "everything, 2 and up (with helium plasma) for more of one product; "
                    + "a 5 x 5 x 5 shell; needs ZPM power",
            false, "", false, false, true, VoltageTier.ZPM, 5),

    /**
     * Mega with an IV minimum at height 5. This last constant ends with the semicolon that closes
     * the constant list before the fields.
     */
    PARTICLE_CYCLOTRON("particle_cyclotron", "Particle Cyclotron", "cyclotron_casing", "Cyclotron Magnet Casing", "niobium_titanium",
            AdvancedProcess.PARTICLE_BOMBARDING, List.of(AdvancedProcess.PARTICLE_BOMBARDING), null,
            "Fires the gas it is fed as a beam (hydrogen: protons, deuterium: deuterons, helium: alpha particles): "
                    + "helium-3 from lithium, tritium from deuterium, californium from curium; "
                    + "a 5 x 5 x 5 shell; needs IV power",
            false, "", false, false, true, VoltageTier.IV, 5);

    public static final int PARALLEL_PER_TIER = 4;

    /**
     * Lowercase key; each constant's id differs from every other's, whereas casingId repeats
     * across the seven steam kinds.
     */
    public final String id;
    public final String displayName;
    /**
     * Not unique: all seven steam kinds pass "bronze_plated_bricks", so look kinds up by id, not
     * by casing.
     */
    public final String casingId;
    public final String casingName;
    /**
     * Lowercase material key shared by many kinds, for example "titanium" or "tungstensteel".
     */
    public final String casingMaterial;
    /** The process the controller carries. */
    public final AdvancedProcess carrier;
    /** The processes this machine runs. */
    public final List<AdvancedProcess> processes;
    /** The extra simple-archetype process this machine also runs, or {@code null}. */
    public final @Nullable ProcessKind simple;
    /** Short description line. */
    public final String hint;
    /** Whether the plant is built with heating coils. */
    public final boolean coiled;
    /** A recipe family the plant is restricted to ("" = the whole type). */
    public final String recipeFilter;
    /** Whether explosives are stripped from the recipes' inputs. */
    public final boolean stripExplosives;
    /** Whether better coils raise how many recipes run at once. */
    public final boolean parallelByCoils;
    /** A <em>Mega</em> machine, running {@link #MEGA_FACTOR} times as many at once. */
    public final boolean mega;
    /** The lowest voltage tier the machine needs. */
    public final VoltageTier minTier;
    /** Multiblock height. */
    public final int height;
    /** Whether the casings come in tiers (Mk I, II or III), the weakest one counting. */
    public final boolean tieredCasing;

    /**
     * Fixed at 4. As a compile-time constant it is inlined into the code that reads it, so
     * changing it needs that code recompiled.
     */
    public static final int MEGA_FACTOR = 4;

    /**
     * Shortest form, used by the plain many-at-once plants: delegates with coiled false, and the
     * next form adds further defaults.
     */
    IndustrialKind(String id, String displayName, String casingId, String casingName, String casingMaterial,
                   AdvancedProcess carrier, List<AdvancedProcess> processes, @Nullable ProcessKind simple,
                   String hint) {
        this(id, displayName, casingId, casingName, casingMaterial, carrier, processes, simple, hint, false);
    }

    /**
     * Adds coiled. It fills recipeFilter with "" (the whole recipe type) and sets both
     * stripExplosives and parallelByCoils to false.
     */
    IndustrialKind(String id, String displayName, String casingId, String casingName, String casingMaterial,
                   AdvancedProcess carrier, List<AdvancedProcess> processes, @Nullable ProcessKind simple,
                   String hint, boolean coiled) {
        this(id, displayName, casingId, casingName, casingMaterial, carrier, processes, simple, hint, coiled,
                "", false, false);
    }

    /**
     * Adds the filter and the two flags, and passes mega false onward.
     */
    IndustrialKind(String id, String displayName, String casingId, String casingName, String casingMaterial,
                   AdvancedProcess carrier, List<AdvancedProcess> processes, @Nullable ProcessKind simple,
                   String hint, boolean coiled, String recipeFilter,
                   boolean stripExplosives, boolean parallelByCoils) {
        this(id, displayName, casingId, casingName, casingMaterial, carrier, processes, simple, hint, coiled,
                recipeFilter, stripExplosives, parallelByCoils, false);
    }

    /**
     * Adds mega. It defaults minTier to HV and height to 5, the values of every kind built through
     * this form or a shorter one.
     */
    IndustrialKind(String id, String displayName, String casingId, String casingName, String casingMaterial,
                   AdvancedProcess carrier, List<AdvancedProcess> processes, @Nullable ProcessKind simple,
                   String hint, boolean coiled, String recipeFilter,
                   boolean stripExplosives, boolean parallelByCoils, boolean mega) {
        this(id, displayName, casingId, casingName, casingMaterial, carrier, processes, simple, hint, coiled,
                recipeFilter, stripExplosives, parallelByCoils, mega, VoltageTier.HV, 5);
    }

    /**
     * Adds tier and height, and passes tieredCasing false; only the two Mk-cased assemblers call
     * the longer form.
     */
    IndustrialKind(String id, String displayName, String casingId, String casingName, String casingMaterial,
                   AdvancedProcess carrier, List<AdvancedProcess> processes, @Nullable ProcessKind simple,
                   String hint, boolean coiled, String recipeFilter, boolean stripExplosives, boolean parallelByCoils,
                   boolean mega, VoltageTier minTier, int height) {
        this(id, displayName, casingId, casingName, casingMaterial, carrier, processes, simple, hint, coiled,
                recipeFilter, stripExplosives, parallelByCoils, mega, minTier, height, false);
    }

    /**
     * The only constructor that assigns fields; every other form ends here. It stores each
     * argument as given with no checks. Every constant passes a List.of list, which is
     * unmodifiable, and simple may be null.
     */
    IndustrialKind(String id, String displayName, String casingId, String casingName, String casingMaterial,
                   AdvancedProcess carrier, List<AdvancedProcess> processes, @Nullable ProcessKind simple,
                   String hint, boolean coiled, String recipeFilter,
                   boolean stripExplosives, boolean parallelByCoils, boolean mega,
                   VoltageTier minTier, int height, boolean tieredCasing) {
        this.id = id;
        this.displayName = displayName;
        this.casingId = casingId;
        this.casingName = casingName;
        this.casingMaterial = casingMaterial;
        this.carrier = carrier;
        this.processes = processes;
        this.simple = simple;
        this.hint = hint;
        this.coiled = coiled;
        this.recipeFilter = recipeFilter;
        this.stripExplosives = stripExplosives;
        this.parallelByCoils = parallelByCoils;
        this.mega = mega;
        this.minTier = minTier;
        this.height = height;
        this.tieredCasing = tieredCasing;
    }

    /** True for the steam-fuelled machines. */
    public boolean steam() {
        // Decided by constant rather than by a field: the seven bronze-brick kinds listed return
        // true, and the default arm covers every other constant. A new steam kind must be added to
        // this case list; a ULV tier or a bronze casing alone does not make this return true.
        return switch (this) {
            case STEAM_SQUASHER, STEAM_PRESSER, STEAM_SEPARATOR, STEAM_PURIFIER,
                 STEAM_BLENDER, STEAM_ALLOY_KILN, STEAM_SQUEEZER -> true;
            default -> false;
        };
    }

    /** True for the machines whose mode is picked with a screwdriver on the front. */
    public boolean exclusiveModes() {
        // Tests identity against six kinds. Several others also list two or more processes
        // (WASHING_PLANT, ARC_PLANT, BREWING_PLANT, DRYING_KILN, MATTER_TRANSFORMER and more) but
        // get false, so a long process list alone does not make modes exclusive.
        return this == CENTRIFUGE || this == ELECTROLYZER || this == VERSATILE_PLANT
                || this == SALVAGE_WORKS || this == FINISHING_WORKS || this == KITCHEN_WORKS;
    }

    /** True for the mega machines and the others that overclock perfectly. */
    public boolean perfectOverclock() {
        // True whenever mega is set, which covers every kind built with mega true, from
        // MEGA_CHILLER to PARTICLE_CYCLOTRON. Of the names tested, only CRACKER, PRECISE_ASSEMBLER
        // and COMPONENT_ASSEMBLY_LINE are non-mega, so the name checks change the result only for
        // those three. EUV_SCANNER, which is neither mega nor named, gets false.
        return mega || this == CRACKER || this == PRECISE_ASSEMBLER
                || this == COMPONENT_ASSEMBLY_LINE || this == NANITE_FORGE
                || this == BOARD_FACTORY || this == CIRCUIT_LINE
                || this == PLASMA_MIXER || this == PLASMA_FORGE
                || this == SPACETIME_COMPRESSOR || this == STELLAR_HARNESS;
    }
}
