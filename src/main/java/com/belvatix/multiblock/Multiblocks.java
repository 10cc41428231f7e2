package com.belvatix.multiblock;

import com.belvatix.energy.VoltageTier;
import com.belvatix.machine.CoilTier;
import com.belvatix.machine.GlassTier;
import com.belvatix.machine.LargeBoilerKind;
import com.belvatix.machine.TurbineKind;
import com.belvatix.machine.UltraTier;
import com.belvatix.registry.MachineMultiblocks;
import com.belvatix.registry.ModBlocks;
import com.belvatix.registry.PowerRegistry;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * The built-in multiblock definitions.
 */
public final class Multiblocks {
    /**
     * Holds only static pattern constants and helpers; the private constructor keeps the class
     * from being instantiated.
     */
    private Multiblocks() {}

    // ------------------------------------------------------------------
    //  Electric Blast Furnace
    // ------------------------------------------------------------------

    /** The electric blast furnace: a 3x3x4 build whose two coil layers set
     * its heat. */
    public static final MultiblockPattern ELECTRIC_BLAST_FURNACE = new MultiblockPattern(
            "electric_blast_furnace",
            "3 x 3 wide, 4 tall, built behind the controller. "
                    + "Bottom: 8 Heat-Proof Casings around the controller. "
                    + "Next two layers: rings of 8 coils (Heating 1800 K, Kanthal 2700 K, Nichrome 3600 K, "
                    + "Tungstensteel 5000 K, Naquadah 7200 K; the coolest coil counts) around an empty centre. "
                    + "Top: 9 casings. Any casing can be swapped for an Input/Output Bus, Input/Output Hatch "
                    + "or Energy Hatch.",
            ModBlocks.BLAST_FURNACE,
            Map.of('H', MultiblockPattern.Part.casingOrHatch(ModBlocks.HEAT_PROOF_CASING),
                    'C', CoilTier.part()),
            new String[]{"HKH", "HHH", "HHH"},
            new String[]{"CCC", "C C", "CCC"},
            new String[]{"CCC", "C C", "CCC"},
            new String[]{"HHH", "HHH", "HHH"});

    // ------------------------------------------------------------------
    //  Casing machines: hollow 3x3x3 shells of one casing type
    // ------------------------------------------------------------------

    /** The repeated 3x3x3 shell for the single-type casing machines. */
    private static final String[][] HOLLOW_CUBE = {
            {"XXX", "XXX", "XXX"},
            {"XKX", "X X", "XXX"},
            {"XXX", "XXX", "XXX"},
    };

    /** The implosion compressor: a hollow 3x3x3 of Solid Steel Casings. */
    public static final MultiblockPattern IMPLOSION_COMPRESSOR = new MultiblockPattern(
            "implosion_compressor",
            "A hollow 3 x 3 x 3 cube of Solid Steel Casings with the controller in the middle of the front face. "
                    + "Casings can be swapped for buses, hatches and an Energy Hatch.",
            ModBlocks.IMPLOSION_COMPRESSOR,
            Map.of('X', MultiblockPattern.Part.casingOrHatch(ModBlocks.SOLID_STEEL_CASING)),
            HOLLOW_CUBE);

    /** The vacuum freezer: the same shell, built from Frost-Proof Casings. */
    public static final MultiblockPattern VACUUM_FREEZER = new MultiblockPattern(
            "vacuum_freezer",
            "A hollow 3 x 3 x 3 cube of Frost-Proof Casings with the controller in the middle of the front face. "
                    + "Casings can be swapped for buses, hatches and an Energy Hatch.",
            ModBlocks.VACUUM_FREEZER,
            Map.of('X', MultiblockPattern.Part.casingOrHatch(ModBlocks.FROST_PROOF_CASING)),
            HOLLOW_CUBE);

    // ------------------------------------------------------------------
    //  Large Bronze Boiler and Large Steam Turbine
    // ------------------------------------------------------------------

    /** The Large Bronze Boiler: a firebox layer under bronze plating round a
     * steel pipe. */
    public static final MultiblockPattern LARGE_BOILER = new MultiblockPattern(
            "large_bronze_boiler",
            "3 x 3 wide, 4 tall. Bottom: 8 Firebox Casings around the controller (buses for fuel, hatches for "
                    + "water go here). Middle two layers: Bronze Plated Bricks around a Steel Pipe Casing. "
                    + "Top: 9 Bronze Plated Bricks (Output Hatches for steam).",
            ModBlocks.LARGE_BOILER,
            Map.of('F', MultiblockPattern.Part.casingOrHatch(ModBlocks.FIREBOX_CASING),
                    'B', MultiblockPattern.Part.casingOrHatch(ModBlocks.BRONZE_BRICK_CASING),
                    'P', MultiblockPattern.Part.of(ModBlocks.STEEL_PIPE_CASING)),
            new String[]{"FKF", "FFF", "FFF"},
            new String[]{"BBB", "BPB", "BBB"},
            new String[]{"BBB", "BPB", "BBB"},
            new String[]{"BBB", "BBB", "BBB"});

    /** The repeated 3-wide, 3-tall, 4-deep turbine shell around a gearbox core. */
    private static final String[][] TURBINE = {
            {"TTT", "TTT", "TTT", "TTT"},
            {"TKT", "TGT", "TGT", "TTT"},
            {"TTT", "TTT", "TTT", "TTT"},
    };

    /** The Large Steam Turbine: a turbine casing shell with a gearbox core
     * behind the controller. */
    public static final MultiblockPattern LARGE_STEAM_TURBINE = new MultiblockPattern(
            "large_steam_turbine",
            "3 wide, 4 deep, 3 tall of Steel Turbine Casings, with 2 Steel Gearbox Casings in a line behind the "
                    + "controller. Needs an Input Hatch (steam) and a Dynamo Hatch in place of casings.",
            ModBlocks.LARGE_STEAM_TURBINE,
            Map.of('T', MultiblockPattern.Part.casingOrHatch(ModBlocks.TURBINE_CASING),
                    'G', MultiblockPattern.Part.of(ModBlocks.GEARBOX_CASING)),
            TURBINE);

    // ------------------------------------------------------------------
    //  Large Gas Turbine
    // ------------------------------------------------------------------

    /** The Large Gas Turbine: the large-turbine shell built from gas turbine
     * casings, running on fuel rather than steam. */
    public static final MultiblockPattern LARGE_GAS_TURBINE = new MultiblockPattern(
            "large_gas_turbine",
            "3 wide, 4 deep, 3 tall of Gas Turbine Casings, with 2 Steel Gearbox Casings in a line behind the "
                    + "controller. Needs an Input Hatch (ethanol or hydrogen) and a Dynamo Hatch in place of casings.",
            ModBlocks.LARGE_GAS_TURBINE,
            Map.of('T', MultiblockPattern.Part.casingOrHatch(ModBlocks.GAS_TURBINE_CASING),
                    'G', MultiblockPattern.Part.of(ModBlocks.GEARBOX_CASING)),
            TURBINE);

    // ------------------------------------------------------------------
    //  Oil Drilling Rig
    // ------------------------------------------------------------------

    /** The Oil Drilling Rig: a solid 3x3 base with a steel-frame derrick
     * standing on it - the controller sits at the front of the base. */
    public static final MultiblockPattern OIL_DRILLING_RIG = new MultiblockPattern(
            "oil_drilling_rig",
            "A 3 x 3 base of Solid Steel Casings with the controller in the middle of the front edge, and a "
                    + "derrick of 3 Steel Frames standing on the centre. Needs an MV Energy Hatch and an "
                    + "Output Hatch in the base.",
            ModBlocks.OIL_DRILLING_RIG,
            Map.of('C', MultiblockPattern.Part.casingOrHatch(ModBlocks.SOLID_STEEL_CASING),
                    'F', MultiblockPattern.Part.of(ModBlocks.STEEL_FRAME)),
            new String[]{"CKC", "CCC", "CCC"},
            new String[]{"...", ".F.", "..."},
            new String[]{"...", ".F.", "..."},
            new String[]{"...", ".F.", "..."});

    // ------------------------------------------------------------------
    //  Distillation Tower
    // ------------------------------------------------------------------

    /** The Distillation Tower: a hollow 3x3 column of distillation casings
     * with the controller in the base and output hatches up the sides. */
    public static final MultiblockPattern DISTILLATION_TOWER = new MultiblockPattern(
            "distillation_tower",
            "3 x 3 wide and 5 tall of Distillation Casings, hollow above the base. The base holds the "
                    + "controller, an Input Hatch for oil and an Energy Hatch; each of the 4 layers above "
                    + "gets one Output Hatch for its product.",
            ModBlocks.DISTILLATION_TOWER,
            Map.of('C', MultiblockPattern.Part.casingOrHatch(ModBlocks.DISTILLATION_CASING)),
            new String[]{"CKC", "CCC", "CCC"},
            new String[]{"CCC", "C C", "CCC"},
            new String[]{"CCC", "C C", "CCC"},
            new String[]{"CCC", "C C", "CCC"},
            new String[]{"CCC", "C C", "CCC"});

    // ------------------------------------------------------------------
    //  Fusion Reactor
    // ------------------------------------------------------------------

    /** The horizontal casing ring pattern shared by the top and bottom fusion
     * layers by every fusion tier. */
    private static final String[] FUSION_CASING_RING = {
            "CCCCCCC",
            "C.....C",
            "C.....C",
            "C.....C",
            "C.....C",
            "C.....C",
            "CCCCCCC"
    };

    /** Builds a fusion structure of one tier: the shared casing rings around
     * its advanced coil ring. */
    private static MultiblockPattern fusionRing(final String name, final Supplier<? extends Block> controller,
                                                final Supplier<? extends Block> casing, final String casingName,
                                                final String tier) {
        // Called from the FUSION_REACTOR_MK2 and MK3 field initializers while the class is still
        // initializing. FUSION_CASING_RING must therefore stay declared above those fields,
        // because static fields are set in textual order and a caller placed higher would pass
        // null for the top and bottom layers. The middle layer holds 23 coils plus the controller
        // (6 + 10 + 7 around the 7 x 7 edge), and each casing layer offers 24 'C' spots. Only the
        // casing supplier shapes the structure; casingName and tier appear only in the description
        // text.
        return new MultiblockPattern(name,
                "A square ring 7 x 7 and 3 tall. Middle layer: Advanced Fusion Coils all round, with the "
                        + "controller in the middle of the front side. Top and bottom layers: " + casingName + ". "
                        + "Casings can be swapped for " + tier + " Energy Hatches, Input Hatches and Output Hatches "
                        + "(the plasma comes out there).",
                controller,
                Map.of('C', MultiblockPattern.Part.casingOrHatch(casing),
                        'F', MultiblockPattern.Part.of(ModBlocks.ADVANCED_FUSION_COIL)),
                FUSION_CASING_RING,
                new String[]{"FFFKFFF", "F.....F", "F.....F", "F.....F", "F.....F", "F.....F", "FFFFFFF"},
                FUSION_CASING_RING);
    }

    /** The Large Chemical Reactor: a 3x3x3 of inert casings around a pipe
     * core, with the controller in the front face. */
    public static final MultiblockPattern LARGE_CHEMICAL_REACTOR = new MultiblockPattern(
            "large_chemical_reactor",
            "A 3 x 3 x 3 cube of Chemically Inert Casings around a Steel Pipe Casing, controller in the middle "
                    + "of the front face. Casings can be swapped for buses, hatches (as many fluid hatches as you "
                    + "like) and an Energy Hatch.",
            ModBlocks.LARGE_CHEMICAL_REACTOR,
            Map.of('X', MultiblockPattern.Part.casingOrHatch(ModBlocks.INERT_CASING),
                    'P', MultiblockPattern.Part.of(ModBlocks.STEEL_PIPE_CASING)),
            new String[]{"XXX", "XXX", "XXX"},
            new String[]{"XKX", "XPX", "XXX"},
            new String[]{"XXX", "XXX", "XXX"});

    // ------------------------------------------------------------------
    //  Pyrolyse Oven
    // ------------------------------------------------------------------

    /** The shell shared by the 3x3x3 coil machines. */
    private static final Map<Character, MultiblockPattern.Part> COIL_PARTS_HEAT_PROOF = Map.of(
            'H', MultiblockPattern.Part.casingOrHatch(ModBlocks.HEAT_PROOF_CASING),
            'C', CoilTier.part());

    /** The Pyrolyse Oven: the EBF's coil arrangement at 3x3x3, with a single
     * coil ring. */
    public static final MultiblockPattern PYROLYSE_OVEN = new MultiblockPattern(
            "pyrolyse_oven",
            "3 x 3 x 3. Bottom: 8 Heat-Proof Casings around the controller. Middle: a ring of 8 coils around "
                    + "an empty centre (hotter coils work faster). Top: 9 casings. Casings can be swapped for "
                    + "buses, hatches and an Energy Hatch.",
            ModBlocks.PYROLYSE_OVEN, COIL_PARTS_HEAT_PROOF,
            new String[]{"HKH", "HHH", "HHH"},
            new String[]{"CCC", "C C", "CCC"},
            new String[]{"HHH", "HHH", "HHH"});

    // ------------------------------------------------------------------
    //  Multi-Smelter
    // ------------------------------------------------------------------

    /** The Multi-Smelter: the coil shell that smelts 8 items at a time,
     * doubled with each better coil. */
    public static final MultiblockPattern MULTI_SMELTER = new MultiblockPattern(
            "multi_smelter",
            "3 x 3 x 3. Bottom: 8 Heat-Proof Casings around the controller. Middle: a ring of 8 coils around "
                    + "an empty centre (Heating Coils smelt 8 at once, each better coil doubles it). Top: 9 "
                    + "casings. Needs an Input Bus, an Output Bus and an Energy Hatch in the casings.",
            ModBlocks.MULTI_SMELTER, COIL_PARTS_HEAT_PROOF,
            new String[]{"HKH", "HHH", "HHH"},
            new String[]{"CCC", "C C", "CCC"},
            new String[]{"HHH", "HHH", "HHH"});

    // ------------------------------------------------------------------
    //  Processing Array
    // ------------------------------------------------------------------

    /** The Processing Array: a hollow 3x3x3 shell of robust casings. */
    public static final MultiblockPattern PROCESSING_ARRAY = new MultiblockPattern(
            "processing_array",
            "A hollow 3 x 3 x 3 cube of Robust Casings with the controller in the middle of the front face. "
                    + "Needs an Input Bus, an Output Bus and an Energy Hatch at least as good as the machines "
                    + "inside.",
            ModBlocks.PROCESSING_ARRAY,
            Map.of('X', MultiblockPattern.Part.casingOrHatch(ModBlocks.ROBUST_CASING)),
            HOLLOW_CUBE);

    // ------------------------------------------------------------------
    //  Large Combustion Engine
    // ------------------------------------------------------------------

    /** The Large Combustion Engine: the large-turbine shell built from engine
     * casings, burning fluid fuel. */
    public static final MultiblockPattern LARGE_COMBUSTION_ENGINE = new MultiblockPattern(
            "large_combustion_engine",
            "3 wide, 4 deep, 3 tall of Titanium Engine Casings, with 2 Steel Gearbox Casings in a line behind the "
                    + "controller. Needs Input Hatches (a liquid fuel, and oxygen to triple the power) and a "
                    + "Dynamo Hatch that can take up to 6144 EU/t.",
            ModBlocks.LARGE_COMBUSTION_ENGINE,
            Map.of('T', MultiblockPattern.Part.casingOrHatch(ModBlocks.ENGINE_CASING),
                    'G', MultiblockPattern.Part.of(ModBlocks.GEARBOX_CASING)),
            TURBINE);

    // ------------------------------------------------------------------
    //  Lapotronic Energy Storage
    // ------------------------------------------------------------------

    /** The Lapotronic Energy Storage: a 3x3x4 bank of capacitors inside a
     * substation casing frame. */
    public static final MultiblockPattern LAPOTRONIC_STORAGE = new MultiblockPattern(
            "lapotronic_storage",
            "3 x 3, 4 tall. Bottom: 8 Substation Casings around the controller. Middle two layers: 18 "
                    + "Lapotronic Capacitors (any mix). Top: 9 Substation Casings. Put Energy Hatches (to "
                    + "charge) and Dynamo Hatches (to draw) in the casings.",
            ModBlocks.LAPOTRONIC_STORAGE,
            Map.of('X', MultiblockPattern.Part.casingOrHatch(ModBlocks.SUBSTATION_CASING),
                    'C', MultiblockPattern.Part.of(
                            ModBlocks.CAPACITORS.get(VoltageTier.EV), ModBlocks.CAPACITORS.get(VoltageTier.IV),
                            ModBlocks.CAPACITORS.get(VoltageTier.LuV), ModBlocks.CAPACITORS.get(VoltageTier.ZPM),
                            ModBlocks.CAPACITORS.get(VoltageTier.UV), ModBlocks.CAPACITORS.get(VoltageTier.UHV))),
            new String[]{"XKX", "XXX", "XXX"},
            new String[]{"CCC", "CCC", "CCC"},
            new String[]{"CCC", "CCC", "CCC"},
            new String[]{"XXX", "XXX", "XXX"})
            .exclusive('C');

    // ------------------------------------------------------------------
    //  Coke Oven
    // ------------------------------------------------------------------

    /** The Coke Oven: a hollow 3x3x3 shell built from coke oven bricks, no
     * power needed. */
    public static final MultiblockPattern COKE_OVEN = new MultiblockPattern(
            "coke_oven",
            "A hollow 3 x 3 x 3 cube of Coke Oven Bricks with the controller in the middle of the front face. "
                    + "No power needed.",
            ModBlocks.COKE_OVEN,
            Map.of('X', MultiblockPattern.Part.of(ModBlocks.COKE_OVEN_BRICKS,
                    MachineMultiblocks.COKE_OVEN_HATCH)),
            HOLLOW_CUBE);

    // ------------------------------------------------------------------
    //  Primitive Blast Furnace
    // ------------------------------------------------------------------

    /** The Primitive Blast Furnace: firebricks forming a tower with a hollow
     * shaft. */
    public static final MultiblockPattern PRIMITIVE_BLAST_FURNACE = new MultiblockPattern(
            "primitive_blast_furnace",
            "3 x 3, 4 tall of Firebricks with the controller in the middle of the bottom front row, and a "
                    + "hollow shaft up the middle from the second layer to the top. No power needed.",
            ModBlocks.PRIMITIVE_BLAST_FURNACE,
            Map.of('F', MultiblockPattern.Part.of(ModBlocks.FIREBRICKS)),
            new String[]{"FKF", "FFF", "FFF"},
            new String[]{"FFF", "F F", "FFF"},
            new String[]{"FFF", "F F", "FFF"},
            new String[]{"FFF", "F F", "FFF"});

    // ------------------------------------------------------------------
    //  Primitive Pump
    // ------------------------------------------------------------------

    /** The Primitive Pump: a single 3x3 layer of planks with the controller
     * on the front-middle. */
    public static final MultiblockPattern PRIMITIVE_PUMP = new MultiblockPattern(
            "primitive_pump",
            "A 3 x 3 deck of Treated Planks with the pump in the middle of the front row. It pushes water "
                    + "into pipes and tanks beside it; wetter biomes give more.",
            ModBlocks.PRIMITIVE_PUMP,
            Map.of('P', MultiblockPattern.Part.of(ModBlocks.TREATED_PLANKS)),
            new String[][]{
                    {"PKP", "PPP", "PPP"},
            });

    // ------------------------------------------------------------------
    //  Steam Grinder and Steam Oven: hollow bronze-brick shells
    // ------------------------------------------------------------------

    /** The Steam Grinder: a hollow 3x3x3 of bronze bricks, run on steam. */
    public static final MultiblockPattern STEAM_GRINDER = new MultiblockPattern(
            "steam_grinder",
            "A hollow 3 x 3 x 3 cube of Bronze Plated Bricks with the controller in the middle of the front "
                    + "face. Needs an Input Hatch of steam, an Input Bus and an Output Bus in its walls.",
            ModBlocks.STEAM_GRINDER,
            Map.of('X', MultiblockPattern.Part.casingOrHatch(ModBlocks.BRONZE_BRICK_CASING)),
            HOLLOW_CUBE);

    /** The Steam Oven: the same shell as the Steam Grinder. */
    public static final MultiblockPattern STEAM_OVEN = new MultiblockPattern(
            "steam_oven",
            "A hollow 3 x 3 x 3 cube of Bronze Plated Bricks with the controller in the middle of the front "
                    + "face. Needs an Input Hatch of steam, an Input Bus and an Output Bus in its walls.",
            ModBlocks.STEAM_OVEN,
            Map.of('X', MultiblockPattern.Part.casingOrHatch(ModBlocks.BRONZE_BRICK_CASING)),
            HOLLOW_CUBE);

    // ------------------------------------------------------------------
    //  Fusion reactors: 7x7 rings, 3 tall
    // ------------------------------------------------------------------

    /** The Mk II fusion reactor, taking LuV Energy Hatches. */
    public static final MultiblockPattern FUSION_REACTOR_MK2 =
            fusionRing("fusion_reactor_mk2", ModBlocks.FUSION_REACTOR_MK2, ModBlocks.FUSION_CASING_MK2,
                    "Fusion Casings Mk II", "LuV");
    /** The Mk III fusion reactor, taking ZPM Energy Hatches. */
    public static final MultiblockPattern FUSION_REACTOR_MK3 =
            fusionRing("fusion_reactor_mk3", ModBlocks.FUSION_REACTOR_MK3, ModBlocks.FUSION_CASING_MK3,
                    "Fusion Casings Mk III", "ZPM");

    /** The fusion reactor: a hollow square ring, three tall, of fusion casings
     * above and below a ring of fusion coils. */
    public static final MultiblockPattern FUSION_REACTOR = new MultiblockPattern(
            "fusion_reactor",
            "A square ring 7 x 7 and 3 tall. Middle layer: Fusion Coils all round, with the controller in the "
                    + "middle of the front side. Top and bottom layers: Fusion Casings. The inside can be "
                    + "anything. Casings can be swapped for IV Energy Hatches, Input Hatches (deuterium, "
                    + "tritium), Dynamo Hatches and an Output Hatch (helium).",
            ModBlocks.FUSION_REACTOR,
            Map.of('C', MultiblockPattern.Part.casingOrHatch(ModBlocks.FUSION_CASING),
                    'F', MultiblockPattern.Part.of(ModBlocks.FUSION_COIL)),
            FUSION_CASING_RING,
            new String[]{"FFFKFFF", "F.....F", "F.....F", "F.....F", "F.....F", "F.....F", "FFFFFFF"},
            FUSION_CASING_RING);

    // ------------------------------------------------------------------
    //  Cleanroom: five tall, five deep, five wide
    // ------------------------------------------------------------------

    /** A full wall ring of the cleanroom box. */
    private static final String[] CLEANROOM_WALLS = {
            "PPPPP", "P...P", "P...P", "P...P", "PPPPP"
    };

    /** A floor/ceiling layer of the cleanroom box. */
    private static final String[] CLEANROOM_SOLID = {"PPPPP", "PPPPP", "PPPPP", "PPPPP", "PPPPP"};

    /** The cleanroom: a 5x5x5 box - plascrete floor and walls, a ceiling of
     * filter casings - with the controller at the centre of the front wall and
     * room for machines inside. */
    public static final MultiblockPattern CLEANROOM = new MultiblockPattern(
            "cleanroom",
            "A 5 x 5 x 5 box. Floor and walls: Plascrete (iron doors and Item or Fluid Wall Ports may replace "
                    + "wall blocks, and an Energy Hatch goes in a wall). Ceiling: 25 Filter Casings. The "
                    + "controller sits in the middle of the front wall. The 3 x 3 x 3 inside is for your "
                    + "machines.",
            ModBlocks.CLEANROOM,
            Map.of('P', new MultiblockPattern.Part(
                            List.of(ModBlocks.PLASCRETE, (Supplier<Block>) () -> Blocks.IRON_DOOR,
                                    ModBlocks.ITEM_WALL_PORT, ModBlocks.FLUID_WALL_PORT), true),
                    // any of the three filter casings may form the ceiling
                    'F', MultiblockPattern.Part.of(ModBlocks.FILTER_CASING,
                            MachineMultiblocks.STERILE_FILTER_CASING, MachineMultiblocks.UV_LAMP_CASING)),
            CLEANROOM_SOLID,
            CLEANROOM_WALLS,
            new String[]{"PPKPP", "P...P", "P...P", "P...P", "PPPPP"},
            CLEANROOM_WALLS,
            new String[]{"FFFFF", "FFFFF", "FFFFF", "FFFFF", "FFFFF"});

    // ------------------------------------------------------------------
    //  Assembly Line
    // ------------------------------------------------------------------

    /** The assembly line's top layer: all casings. */
    private static final String[] ASSEMBLY_LINE_CASINGS = {"CCC", "CCC", "CCC", "CCC", "CCC"};

    /** The Assembly Line: 3 wide, 5 long, 3 tall - casings top and bottom,
     * glass on both sides of the row of units. */
    public static final MultiblockPattern ASSEMBLY_LINE = new MultiblockPattern(
            "assembly_line",
            "3 wide, 5 long, 3 tall. Bottom and top: Assembly Line Casings, with the controller in the middle "
                    + "of the front. Middle: glass on both sides of a row of 5 Assembly Line Units. Casings "
                    + "can hold Input Buses, Input Hatches, an IV Energy Hatch and an Output Bus.",
            ModBlocks.ASSEMBLY_LINE,
            Map.of('C', MultiblockPattern.Part.casingOrHatch(ModBlocks.ASSEMBLY_LINE_CASING),
                    'U', MultiblockPattern.Part.of(ModBlocks.ASSEMBLY_LINE_UNIT),
                    'G', GlassTier.part()),
            new String[]{"CKC", "CCC", "CCC", "CCC", "CCC"},
            new String[]{"GUG", "GUG", "GUG", "GUG", "GUG"},
            ASSEMBLY_LINE_CASINGS);

    // ------------------------------------------------------------------
    //  Large Plasma Turbine: the large turbine shell on plasma casings
    // ------------------------------------------------------------------

    /** The Large Plasma Turbine: the large-turbine shell built from plasma
     * turbine casings, burning helium plasma. */
    public static final MultiblockPattern LARGE_PLASMA_TURBINE = new MultiblockPattern(
            "large_plasma_turbine",
            "3 wide, 4 deep, 3 tall of Plasma Turbine Casings, with 2 Steel Gearbox Casings in a line behind "
                    + "the controller. Needs an Input Hatch (helium plasma) and Dynamo Hatches that can take "
                    + "the power (ZPM or better at full speed).",
            ModBlocks.LARGE_PLASMA_TURBINE,
            Map.of('T', MultiblockPattern.Part.casingOrHatch(ModBlocks.PLASMA_TURBINE_CASING),
                    'G', MultiblockPattern.Part.of(ModBlocks.GEARBOX_CASING)),
            TURBINE);

    /** The core multiblock patterns, in a fixed order. */
    public static final List<MultiblockPattern> ALL = List.of(
            ELECTRIC_BLAST_FURNACE, IMPLOSION_COMPRESSOR, VACUUM_FREEZER, LARGE_BOILER, LARGE_STEAM_TURBINE,
            LARGE_GAS_TURBINE, OIL_DRILLING_RIG, DISTILLATION_TOWER, FUSION_REACTOR, CLEANROOM, ASSEMBLY_LINE,
            LARGE_PLASMA_TURBINE, FUSION_REACTOR_MK2, FUSION_REACTOR_MK3, LARGE_CHEMICAL_REACTOR,
            PYROLYSE_OVEN, MULTI_SMELTER, PROCESSING_ARRAY, LARGE_COMBUSTION_ENGINE, LAPOTRONIC_STORAGE,
            COKE_OVEN, PRIMITIVE_BLAST_FURNACE, PRIMITIVE_PUMP, STEAM_GRINDER, STEAM_OVEN);

    // ------------------------------------------------------------------
    //  Large boilers: a kind in, a pattern out
    // ------------------------------------------------------------------

    /** Builds a boiler structure from a kind's blocks: a firebox layer, wall
     * casings around a pipe, a casing top. */
    private static MultiblockPattern largeBoiler(final LargeBoilerKind kind, final String fireboxName,
                                                 final String wallName, final String pipeName,
                                                 final Supplier<? extends Block> firebox,
                                                 final Supplier<? extends Block> wall,
                                                 final Supplier<? extends Block> pipe) {
        // Same layout as LARGE_BOILER: a first layer with the controller and 8 firebox spots, two
        // layers of 8 wall spots around one pipe, and a top of 9 walls, giving 25 wall spots and 2
        // pipes. The pipe goes through Part.of, not casingOrHatch, so unlike the firebox and wall
        // it cannot be swapped for a hatch. The format string takes wallName twice, for the middle
        // and top layers. pipeName is inserted straight after "around", so callers pass it with
        // its article. Example: STEEL gives "Middle two layers: Solid Steel Casings around a Steel
        // Pipe Casing. Top: 9 Solid Steel Casings".
        return new MultiblockPattern(kind.blockId,
                ("3 x 3 wide, 4 tall. Bottom: 8 %s around the controller (buses for fuel, hatches for water "
                        + "go here).                 Middle two layers: %s around %s. Top: 9 %s (Output Hatches for steam).")
                        .formatted(fireboxName, wallName, pipeName, wallName),
                PowerRegistry.LARGE_BOILERS.get(kind),
                Map.of('F', MultiblockPattern.Part.casingOrHatch(firebox),
                        'B', MultiblockPattern.Part.casingOrHatch(wall),
                        'P', MultiblockPattern.Part.of(pipe)),
                new String[]{"FKF", "FFF", "FFF"},
                new String[]{"BBB", "BPB", "BBB"},
                new String[]{"BBB", "BPB", "BBB"},
                new String[]{"BBB", "BBB", "BBB"});
    }

    /**
     * The steel boiler takes its firebox from PowerRegistry, but its wall and pipe are the
     * ModBlocks solid steel casing and steel pipe casing that other patterns in this class also
     * use.
     */
    public static final MultiblockPattern LARGE_STEEL_BOILER = largeBoiler(LargeBoilerKind.STEEL,
            "Steel Firebox Casings", "Solid Steel Casings", "a Steel Pipe Casing",
            PowerRegistry.STEEL_FIREBOX_CASING, ModBlocks.SOLID_STEEL_CASING, ModBlocks.STEEL_PIPE_CASING);
    /**
     * The titanium boiler's wall and pipe are the same blocks the Large Heat Exchanger uses. The
     * two structures differ only in the bottom layer (firebox here, plain casing there) and in the
     * controller.
     */
    public static final MultiblockPattern LARGE_TITANIUM_BOILER = largeBoiler(LargeBoilerKind.TITANIUM,
            "Titanium Firebox Casings", "Stable Titanium Casings",
            "a Titanium Pipe Casing", PowerRegistry.TITANIUM_FIREBOX_CASING,
            PowerRegistry.STABLE_TITANIUM_CASING, PowerRegistry.TITANIUM_PIPE_CASING);
    /**
     * The tungstensteel boiler's wall is ModBlocks.ROBUST_CASING, the same casing as the
     * processing array and void miner. Its firebox and pipe come from PowerRegistry.
     */
    public static final MultiblockPattern LARGE_TUNGSTENSTEEL_BOILER = largeBoiler(LargeBoilerKind.TUNGSTENSTEEL,
            "Tungstensteel Firebox Casings", "Robust Casings",
            "a Tungstensteel Pipe Casing", PowerRegistry.TUNGSTENSTEEL_FIREBOX_CASING,
            ModBlocks.ROBUST_CASING, PowerRegistry.TUNGSTENSTEEL_PIPE_CASING);

    /** The structure of the large boiler of the given kind. */
    public static MultiblockPattern largeBoiler(final LargeBoilerKind kind) {
        // A switch expression over an enum with no default must cover every constant, so adding a
        // LargeBoilerKind without a case here stops compilation. A null kind throws
        // NullPointerException. The returned fields are set during class initialization, so a call
        // made from an initializer placed above them would return null.
        return switch (kind) {
            // Bronze returns the hand-written LARGE_BOILER, whose controller is
            // ModBlocks.LARGE_BOILER and whose id is "large_bronze_boiler". The other three are
            // built by the helper above from kind.blockId and PowerRegistry.LARGE_BOILERS. Only
            // the bronze one is listed in ALL.
            case BRONZE -> LARGE_BOILER;
            case STEEL -> LARGE_STEEL_BOILER;
            case TITANIUM -> LARGE_TITANIUM_BOILER;
            case TUNGSTENSTEEL -> LARGE_TUNGSTENSTEEL_BOILER;
        };
    }

    // ------------------------------------------------------------------
    //  Large Heat Exchanger: titanium casings around two pipe casings
    // ------------------------------------------------------------------

    /** The Large Heat Exchanger: hot fluid and water in, steam out the top,
     * the cooled fluid out the bottom. */
    public static final MultiblockPattern LARGE_HEAT_EXCHANGER = new MultiblockPattern(
            "large_heat_exchanger",
            "3 x 3 wide, 4 tall of Stable Titanium Casings around 2 Titanium Pipe Casings in the middle, "
                    + "controller in the bottom layer.             Input Hatches for lava or helium plasma and for water; "
                    + "Output Hatches in the top layer get the steam,             those in the bottom layer the cooled "
                    + "fluid.",
            PowerRegistry.LARGE_HEAT_EXCHANGER,
            Map.of('C', MultiblockPattern.Part.casingOrHatch(PowerRegistry.STABLE_TITANIUM_CASING),
                    'P', MultiblockPattern.Part.of(PowerRegistry.TITANIUM_PIPE_CASING)),
            new String[]{"CKC", "CCC", "CCC"},
            new String[]{"CCC", "CPC", "CCC"},
            new String[]{"CCC", "CPC", "CCC"},
            new String[]{"CCC", "CCC", "CCC"});

    // ------------------------------------------------------------------
    //  Extreme Combustion Engine: the large-turbine shell on robust casings
    // ------------------------------------------------------------------

    /** The Extreme Combustion Engine: the large-turbine shell of robust
     * casings, with oxygen tripling its power. */
    public static final MultiblockPattern EXTREME_COMBUSTION_ENGINE = new MultiblockPattern(
            "extreme_combustion_engine",
            "3 wide, 4 deep, 3 tall of Robust Casings, with 2 Steel Gearbox Casings in a line behind the controller. "
                    + "            Needs Input Hatches (a liquid fuel, and oxygen to triple the power) and Dynamo Hatches "
                    + "that can take up to 24576 EU/t.",
            PowerRegistry.EXTREME_COMBUSTION_ENGINE,
            Map.of('T', MultiblockPattern.Part.casingOrHatch(ModBlocks.ROBUST_CASING),
                    'G', MultiblockPattern.Part.of(ModBlocks.GEARBOX_CASING)),
            TURBINE);

    // ------------------------------------------------------------------
    //  Large steam/gas turbines: the large-turbine shell on tier casings
    // ------------------------------------------------------------------

    public static final MultiblockPattern HIGH_PRESSURE_STEAM_TURBINE = new MultiblockPattern(
            "high_pressure_steam_turbine",
            "3 wide, 4 deep, 3 tall of Titanium Turbine Casings, with 2 Steel Gearbox Casings in a line behind the "
                    + "controller. Needs an Input Hatch (superheated steam), a Dynamo Hatch and a rotor.",
            PowerRegistry.HIGH_PRESSURE_STEAM_TURBINE,
            Map.of('T', MultiblockPattern.Part.casingOrHatch(PowerRegistry.TITANIUM_TURBINE_CASING),
                    'G', MultiblockPattern.Part.of(ModBlocks.GEARBOX_CASING)),
            TURBINE);
    /**
     * Differs from HIGH_PRESSURE_STEAM_TURBINE only in its casing block, controller and id; both
     * use the TURBINE shell.
     */
    public static final MultiblockPattern SUPERCRITICAL_STEAM_TURBINE = new MultiblockPattern(
            "supercritical_steam_turbine",
            "3 wide, 4 deep, 3 tall of Tungstensteel Turbine Casings, with 2 Steel Gearbox Casings in a line behind "
                    + "the controller. Needs an Input Hatch (superheated steam), a Dynamo Hatch and a rotor.",
            PowerRegistry.SUPERCRITICAL_STEAM_TURBINE,
            Map.of('T', MultiblockPattern.Part.casingOrHatch(PowerRegistry.TUNGSTENSTEEL_TURBINE_CASING),
                    'G', MultiblockPattern.Part.of(ModBlocks.GEARBOX_CASING)),
            TURBINE);
    /**
     * Uses the same casing and shell as HIGH_PRESSURE_STEAM_TURBINE, so the blocks placed around
     * the controller are identical; only the controller block and id tell the two apart.
     */
    public static final MultiblockPattern TITANIUM_GAS_TURBINE = new MultiblockPattern(
            "titanium_gas_turbine",
            "3 wide, 4 deep, 3 tall of Titanium Turbine Casings, with 2 Steel Gearbox Casings in a line behind the "
                    + "controller. Needs an Input Hatch (a gas or liquid fuel), a Dynamo Hatch and a rotor.",
            PowerRegistry.TITANIUM_GAS_TURBINE,
            Map.of('T', MultiblockPattern.Part.casingOrHatch(PowerRegistry.TITANIUM_TURBINE_CASING),
                    'G', MultiblockPattern.Part.of(ModBlocks.GEARBOX_CASING)),
            TURBINE);
    /**
     * Pairs with SUPERCRITICAL_STEAM_TURBINE the same way: the same tungstensteel casings and
     * shell, told apart only by controller and id.
     */
    public static final MultiblockPattern TUNGSTENSTEEL_GAS_TURBINE = new MultiblockPattern(
            "tungstensteel_gas_turbine",
            "3 wide, 4 deep, 3 tall of Tungstensteel Turbine Casings, with 2 Steel Gearbox Casings in a line behind "
                    + "the controller. Needs an Input Hatch (a gas or liquid fuel), a Dynamo Hatch and a rotor.",
            PowerRegistry.TUNGSTENSTEEL_GAS_TURBINE,
            Map.of('T', MultiblockPattern.Part.casingOrHatch(PowerRegistry.TUNGSTENSTEEL_TURBINE_CASING),
                    'G', MultiblockPattern.Part.of(ModBlocks.GEARBOX_CASING)),
            TURBINE);

    // ------------------------------------------------------------------
    //  XL turbines: a 5 x 5 x 4 shell around 18 gearboxes
    // ------------------------------------------------------------------

    /** The repeated 5-wide, 5-tall, 4-deep XL turbine shell around a 3x3x2
     * gearbox core behind the controller. */
    private static final String[][] XL_TURBINE = {
            {"TTTTT", "TTTTT", "TTTTT", "TTTTT"},
            {"TTTTT", "TGGGT", "TGGGT", "TTTTT"},
            {"TTKTT", "TGGGT", "TGGGT", "TTTTT"},
            {"TTTTT", "TGGGT", "TGGGT", "TTTTT"},
            {"TTTTT", "TTTTT", "TTTTT", "TTTTT"},
    };

    /** The XL Steam Turbine: the XL shell of tungstensteel turbine casings,
     * with up to four rotors. */
    public static final MultiblockPattern XL_STEAM_TURBINE = new MultiblockPattern(
            "xl_steam_turbine",
            "5 wide, 5 tall, 4 deep of Tungstensteel Turbine Casings round 18 Steel Gearbox Casings, the "
                    + "controller in the middle of the front. Up to four Rotor Holders in the casing, each rotor "
                    + "adding 16,384 EU/t at full speed; Input Hatches of superheated steam and Dynamo Hatches.",
            PowerRegistry.XL_STEAM_TURBINE,
            Map.of('T', MultiblockPattern.Part.casingOrHatch(PowerRegistry.TUNGSTENSTEEL_TURBINE_CASING),
                    'G', MultiblockPattern.Part.of(ModBlocks.GEARBOX_CASING)),
            XL_TURBINE);

    /** The XL Gas Turbine: the same XL shell, burning gas or liquid fuel. */
    public static final MultiblockPattern XL_GAS_TURBINE = new MultiblockPattern(
            "xl_gas_turbine",
            "5 wide, 5 tall, 4 deep of Tungstensteel Turbine Casings round 18 Steel Gearbox Casings, the "
                    + "controller in the middle of the front. Up to four Rotor Holders in the casing, each rotor "
                    + "adding 16,384 EU/t at full speed; Input Hatches of a gas or liquid fuel and Dynamo Hatches.",
            PowerRegistry.XL_GAS_TURBINE,
            Map.of('T', MultiblockPattern.Part.casingOrHatch(PowerRegistry.TUNGSTENSTEEL_TURBINE_CASING),
                    'G', MultiblockPattern.Part.of(ModBlocks.GEARBOX_CASING)),
            XL_TURBINE);

    /** The XL Plasma Turbine: the XL shell of plasma turbine casings, burning
     * plasma. */
    public static final MultiblockPattern XL_PLASMA_TURBINE = new MultiblockPattern(
            "xl_plasma_turbine",
            "5 wide, 5 tall, 4 deep of Plasma Turbine Casings round 18 Steel Gearbox Casings, the controller "
                    + "in the middle of the front. Up to four Rotor Holders in the casing, each rotor adding "
                    + "262,144 EU/t at full speed; Input Hatches of plasma and Dynamo Hatches that can take it.",
            PowerRegistry.XL_PLASMA_TURBINE,
            Map.of('T', MultiblockPattern.Part.casingOrHatch(ModBlocks.PLASMA_TURBINE_CASING),
                    'G', MultiblockPattern.Part.of(ModBlocks.GEARBOX_CASING)),
            XL_TURBINE);

    // ------------------------------------------------------------------
    //  Tiered plasma turbines: one per ultra tier
    // ------------------------------------------------------------------

    /** Builds one plasma turbine per ultra tier, each from that tier's plasma
     * turbine casings. */
    private static Map<TurbineKind, MultiblockPattern> tierPlasmaTurbines() {
        // EnumMap iterates in TurbineKind declaration order, whatever order the tiers are put in.
        // A null ultra.turbine makes put throw NullPointerException. Two ultra tiers naming the
        // same turbine kind leave only the later tier's pattern in the map.
        var turbines = new EnumMap<TurbineKind, MultiblockPattern>(TurbineKind.class);
        for (var ultra : UltraTier.values()) {
            // The result is keyed by ultra.turbine, while the controller and casing come from
            // PowerRegistry maps keyed by the UltraTier itself. The tier is named in the text
            // through name(), inserted as the constant is spelled. Every tier reuses the shared
            // TURBINE shell, so each gets 2 gearboxes behind the controller and 33 casing or hatch
            // spots (36 positions minus the controller and 2 gearboxes).
            turbines.put(ultra.turbine, new MultiblockPattern(ultra.turbineId(),
                    ("3 wide, 4 deep, 3 tall of %s Turbine Casings, with 2 Steel Gearbox Casings in a line behind "
                            + "the controller. Needs an Input Port (helium plasma), a rotor and Power Output Ports "
                            + "that can take the power (%s at full speed).")
                            .formatted(ultra.metalName, ultra.tier.name()),
                    PowerRegistry.PLASMA_TURBINES.get(ultra),
                    Map.of('T', MultiblockPattern.Part.casingOrHatch(PowerRegistry.PLASMA_TURBINE_CASINGS.get(ultra)),
                            'G', MultiblockPattern.Part.of(ModBlocks.GEARBOX_CASING)),
                    TURBINE));
        }
        // Runs once, from the TIER_PLASMA_TURBINES initializer below. A get on the result returns
        // null for any turbine kind that no ultra tier maps to.
        return turbines;
    }

    /** The tiered plasma turbines by turbine kind. */
    public static final Map<TurbineKind, MultiblockPattern> TIER_PLASMA_TURBINES = tierPlasmaTurbines();

    // ------------------------------------------------------------------
    //  Ore Drilling Plant: a solid 3x3 base with a steel-frame derrick
    // ------------------------------------------------------------------

    /** The Ore Drilling Plant: solid steel casings with a steel-frame
     * derrick. */
    public static final MultiblockPattern ORE_DRILLING_PLANT = new MultiblockPattern(
            "ore_drilling_plant",
            "A 3 x 3 floor of Solid Steel Casings with the controller at the front, and a derrick of 3 Steel "
                    + "Frames rising from its middle. The floor takes an EV (or better) Energy Hatch, an Input "
                    + "Hatch of water and Output Buses for the crushed ore.",
            PowerRegistry.ORE_DRILLING_PLANT_BLOCK,
            Map.of('C', MultiblockPattern.Part.casingOrHatch(ModBlocks.SOLID_STEEL_CASING),
                    'F', MultiblockPattern.Part.of(ModBlocks.STEEL_FRAME)),
            new String[]{"CKC", "CCC", "CCC"},
            new String[]{"...", ".F.", "..."},
            new String[]{"...", ".F.", "..."},
            new String[]{"...", ".F.", "..."});

    // ------------------------------------------------------------------
    //  Void Miner: robust casings with a steel-frame derrick
    // ------------------------------------------------------------------

    /** The Void Miner: a floor of robust casings with a steel-frame
     * derrick. */
    public static final MultiblockPattern VOID_MINER = new MultiblockPattern(
            "void_miner",
            "A 3 x 3 floor of Robust Casings with the controller at the front, and a derrick of 3 Steel "
                    + "Frames rising from its middle. The floor takes a ZPM or UV Energy Hatch, an Input "
                    + "Hatch of lubricant (or water) and Output Buses for the ore.",
            PowerRegistry.VOID_MINER,
            Map.of('C', MultiblockPattern.Part.casingOrHatch(ModBlocks.ROBUST_CASING),
                    'F', MultiblockPattern.Part.of(ModBlocks.STEEL_FRAME)),
            new String[]{"CKC", "CCC", "CCC"},
            new String[]{"...", ".F.", "..."},
            new String[]{"...", ".F.", "..."},
            new String[]{"...", ".F.", "..."});

    // ------------------------------------------------------------------
    //  Large Naquadah Reactor: a containment wall around a coil column
    // ------------------------------------------------------------------

    /** The Large Naquadah Reactor: containment casings around a column of
     * three naquadah coils. */
    public static final MultiblockPattern LARGE_NAQUADAH_REACTOR = new MultiblockPattern(
            "large_naquadah_reactor",
            "3 x 3 wide, 5 tall of Reactor Containment Casings around a column of 3 Naquadah Coils, controller "
                    + "in the bottom layer. Input Hatches for naquadah fuel or naquadria and for coolant, Output "
                    + "Hatches for the hot coolant, and Dynamo Hatches for up to 131,072 EU/t.",
            PowerRegistry.LARGE_NAQUADAH_REACTOR_BLOCK,
            Map.of('C', MultiblockPattern.Part.casingOrHatch(PowerRegistry.REACTOR_CASING),
                    'N', MultiblockPattern.Part.of(ModBlocks.NAQUADAH_COIL)),
            new String[]{"CKC", "CCC", "CCC"},
            new String[]{"CCC", "CNC", "CCC"},
            new String[]{"CCC", "CNC", "CCC"},
            new String[]{"CCC", "CNC", "CCC"},
            new String[]{"CCC", "CCC", "CCC"});

    // ------------------------------------------------------------------
    //  Large Fuel Cell: inert casings around a titanium pipe
    // ------------------------------------------------------------------

    /** The Large Fuel Cell: a 3x3x3 of inert casings around a titanium pipe
     * casing. */
    public static final MultiblockPattern LARGE_FUEL_CELL = new MultiblockPattern(
            "large_fuel_cell",
            "A 3 x 3 x 3 cube of Inert Casings around a Titanium Pipe Casing, the controller in the middle of "
                    + "the bottom layer's front. Input Hatches for hydrogen or methane, and Dynamo Hatches for "
                    + "up to 4,096 EU/t.",
            PowerRegistry.LARGE_FUEL_CELL_BLOCK,
            Map.of('C', MultiblockPattern.Part.casingOrHatch(ModBlocks.INERT_CASING),
                    'P', MultiblockPattern.Part.of(PowerRegistry.TITANIUM_PIPE_CASING)),
            new String[]{"CKC", "CCC", "CCC"},
            new String[]{"CCC", "CPC", "CCC"},
            new String[]{"CCC", "CCC", "CCC"});

    // ------------------------------------------------------------------
    //  Thermal Boiler: a solid cube of steel casings
    // ------------------------------------------------------------------

    /** The Thermal Boiler: a solid 3x3x3 of steel casings that turns lava and
     * water into steam. */
    public static final MultiblockPattern THERMAL_BOILER = new MultiblockPattern(
            "thermal_boiler",
            "A 3 x 3 x 3 cube of Solid Steel Casings, the controller in the middle of the front. Input Hatches "
                    + "for lava and water, Output Hatches for the steam, Output Buses for what the lava leaves, "
                    + "and an Input Bus for a Lava Filter if you want its metals.",
            PowerRegistry.THERMAL_BOILER_BLOCK,
            Map.of('C', MultiblockPattern.Part.casingOrHatch(ModBlocks.SOLID_STEEL_CASING)),
            new String[]{"CCC", "CCC", "CCC"},
            new String[]{"CKC", "CCC", "CCC"},
            new String[]{"CCC", "CCC", "CCC"});

    // ------------------------------------------------------------------
    //  Industrial Fishing Pond: a casing basin lined over a water pool
    // ------------------------------------------------------------------

    /** The Fishing Pond: a 5x5 solid-steel basin holding a 3x3 water pool. */
    public static final MultiblockPattern FISHING_POND = new MultiblockPattern(
            "industrial_fishing_pond",
            "A 5 x 5 basin of Solid Steel Casings, the controller in the middle of the front rim, holding a "
                    + "3 x 3 pool of water. An Energy Hatch (its tier sets the speed), Output Buses for the "
                    + "catch, and an Input Bus for bait if you like.",
            PowerRegistry.FISHING_POND_BLOCK,
            Map.of('C', MultiblockPattern.Part.casingOrHatch(ModBlocks.SOLID_STEEL_CASING),
                    'W', MultiblockPattern.Part.of(() -> Blocks.WATER)),
            new String[]{"CCCCC", "CCCCC", "CCCCC", "CCCCC", "CCCCC"},
            new String[]{"CCKCC", "CWWWC", "CWWWC", "CWWWC", "CCCCC"});

    // ------------------------------------------------------------------
    //  Solar Tower: a casing tower topped with a solar receiver
    // ------------------------------------------------------------------

    /** The Solar Tower: a casing floor and frame mast with a solar receiver on
     * top, heated by the heliostats around it. */
    public static final MultiblockPattern SOLAR_TOWER = new MultiblockPattern(
            "solar_tower",
            "A 3 x 3 floor of Heat-Proof Casings with the controller at the front, a mast of 3 Steel Frames "
                    + "from its middle and a Solar Receiver on top. Heliostats with open sky, within 12 blocks "
                    + "of the receiver, heat it by day. Input Hatches of coolant salt in the floor, Output "
                    + "Hatches for the hot coolant salt.",
            PowerRegistry.SOLAR_TOWER_BLOCK,
            Map.of('C', MultiblockPattern.Part.casingOrHatch(ModBlocks.HEAT_PROOF_CASING),
                    'F', MultiblockPattern.Part.of(ModBlocks.STEEL_FRAME),
                    'R', MultiblockPattern.Part.of(PowerRegistry.SOLAR_RECEIVER)),
            new String[]{"CKC", "CCC", "CCC"},
            new String[]{"...", ".F.", "..."},
            new String[]{"...", ".F.", "..."},
            new String[]{"...", ".F.", "..."},
            new String[]{"...", ".R.", "..."});

    // ------------------------------------------------------------------
    //  Tesla Tower: substation casings with a column of tesla coils
    // ------------------------------------------------------------------

    /** The Tesla Tower: four tesla coils on a casing base, powering machines
     * and gear around it. */
    public static final MultiblockPattern TESLA_TOWER = new MultiblockPattern(
            "tesla_tower",
            "A 3 x 3 floor of Substation Casings with the controller at the front, and a column of 4 Tesla "
                    + "Coils rising from its middle. Energy Hatches in the floor; it powers every machine "
                    + "within 32 blocks, and players' gear.",
            PowerRegistry.TESLA_TOWER_BLOCK,
            Map.of('C', MultiblockPattern.Part.casingOrHatch(ModBlocks.SUBSTATION_CASING),
                    'T', MultiblockPattern.Part.of(PowerRegistry.TESLA_COIL)),
            new String[]{"CKC", "CCC", "CCC"},
            new String[]{"...", ".T.", "..."},
            new String[]{"...", ".T.", "..."},
            new String[]{"...", ".T.", "..."},
            new String[]{"...", ".T.", "..."});

    // ------------------------------------------------------------------
    //  Energy Infuser: a substation casing shell around an active
    //  transformer coil
    // ------------------------------------------------------------------

    /** The Energy Infuser: a 3x3x3 shell around an active transformer coil,
     * charging the inserted tools and armour. */
    public static final MultiblockPattern ENERGY_INFUSER = new MultiblockPattern(
            "energy_infuser",
            "A 3 x 3 x 3 cube of Substation Casings round an Active Transformer Coil, the controller in the "
                    + "middle of the bottom layer's front. Energy Hatches (any tier; items up to the best "
                    + "one's tier are charged), Input Buses for the tools and armour to charge, Output Buses "
                    + "for them charged.",
            PowerRegistry.ENERGY_INFUSER_BLOCK,
            Map.of('C', MultiblockPattern.Part.casingOrHatch(ModBlocks.SUBSTATION_CASING),
                    'X', MultiblockPattern.Part.of(PowerRegistry.ACTIVE_TRANSFORMER_COIL)),
            new String[]{"CKC", "CCC", "CCC"},
            new String[]{"CCC", "CXC", "CCC"},
            new String[]{"CCC", "CCC", "CCC"});

    // ------------------------------------------------------------------
    //  Large Semi Fluid Burner: firebox around a pipe core
    // ------------------------------------------------------------------

    /** The Large Semi Fluid Burner: a firebox floor under steel casings round
     * a pipe core, burning semi-fluid fuels. */
    public static final MultiblockPattern LARGE_SEMI_FLUID_BURNER = new MultiblockPattern(
            "large_semi_fluid_burner",
            "3 x 3 x 3: a floor of Steel Firebox Casings, then Solid Steel Casings round a Steel Pipe "
                    + "Casing, the controller in the middle of the second layer's front. Input Hatches "
                    + "for oil, creosote, heavy fuel or biomass, Dynamo Hatches for up to 4,096 EU/t, and "
                    + "a Muffler Hatch for its smoke.",
            PowerRegistry.LARGE_SEMI_FLUID_BURNER_BLOCK,
            Map.of('F', MultiblockPattern.Part.of(PowerRegistry.STEEL_FIREBOX_CASING),
                    'C', MultiblockPattern.Part.casingOrHatch(ModBlocks.SOLID_STEEL_CASING),
                    'P', MultiblockPattern.Part.of(ModBlocks.STEEL_PIPE_CASING)),
            new String[]{"FFF", "FFF", "FFF"},
            new String[]{"CKC", "CPC", "CCC"},
            new String[]{"CCC", "CCC", "CCC"});

    // ------------------------------------------------------------------
    //  Large Rocket Engine: air intakes in front of a pipe-cored body
    // ------------------------------------------------------------------

    /** The Large Rocket Engine: a front of air intakes round the controller,
     * then heat-proof casings round a line of pipe casings. */
    public static final MultiblockPattern LARGE_ROCKET_ENGINE = new MultiblockPattern(
            "large_rocket_engine",
            "3 wide, 3 tall and 5 deep: a front of 8 Air Intakes round the controller, then Heat-Proof "
                    + "Casings round a line of 3 Tungstensteel Pipe Casings. Every intake needs open air in "
                    + "front of it for the engine's full power. Input Hatches for rocket fuel, Dynamo "
                    + "Hatches for up to 32,768 EU/t, and a Muffler Hatch helps.",
            PowerRegistry.LARGE_ROCKET_ENGINE_BLOCK,
            Map.of('C', MultiblockPattern.Part.casingOrHatch(ModBlocks.HEAT_PROOF_CASING),
                    'P', MultiblockPattern.Part.of(PowerRegistry.TUNGSTENSTEEL_PIPE_CASING),
                    'I', MultiblockPattern.Part.of(PowerRegistry.AIR_INTAKE)),
            new String[]{"III", "CCC", "CCC", "CCC", "CCC"},
            new String[]{"IKI", "CPC", "CPC", "CPC", "CCC"},
            new String[]{"III", "CCC", "CCC", "CCC", "CCC"});

    // ------------------------------------------------------------------
    //  Active Transformer: a casing cube around the transformer coil
    // ------------------------------------------------------------------

    /** The Active Transformer: energy hatches take power in, dynamo hatches
     * send it out. */
    public static final MultiblockPattern ACTIVE_TRANSFORMER = new MultiblockPattern(
            "active_transformer",
            "A 3 x 3 x 3 cube of Substation Casings with an Active Transformer Coil in the middle and "
                    + "the controller in the middle of the front face. Energy Hatches take power in, "
                    + "Dynamo Hatches send it out, any tiers and amps.",
            PowerRegistry.ACTIVE_TRANSFORMER_BLOCK,
            Map.of('X', MultiblockPattern.Part.casingOrHatch(ModBlocks.SUBSTATION_CASING),
                    'C', MultiblockPattern.Part.of(PowerRegistry.ACTIVE_TRANSFORMER_COIL)),
            new String[]{"XXX", "XXX", "XXX"},
            new String[]{"XKX", "XCX", "XXX"},
            new String[]{"XXX", "XXX", "XXX"});
}
