/*
 * Declares and registers blocks through one deferred block register, exposing each as a holder
 * field or in lookup maps keyed by material, stone, tier or kind. Field initializers and the
 * static blocks run in textual order during class initialization, so the first access to any field
 * runs every registration at once; that must happen before the block registry event fires, after
 * which the register refuses new entries. Block families are generated in loops over enums and
 * balance tables. The property helpers at the end set color, hardness, resistance, tool
 * requirement and sound for each family.
 */
package com.belvatix.registry;

import com.belvatix.block.BatteryBufferBlock;
import com.belvatix.block.CableBlock;
import com.belvatix.block.CharcoalIgniterBlock;
import com.belvatix.block.CombustionGeneratorBlock;
import com.belvatix.block.ElectricMachineBlock;
import com.belvatix.block.FluidPipeBlock;
import com.belvatix.block.LargeTurbineBlock;
import com.belvatix.block.MachineBlock;
import com.belvatix.block.MultiblockControllerBlock;
import com.belvatix.block.OreSampleBlock;
import com.belvatix.block.PrimitiveFurnaceBlock;
import com.belvatix.block.ProcessingArrayBlock;
import com.belvatix.block.ProcessingMachineBlock;
import com.belvatix.block.ProcessingMultiblockBlock;
import com.belvatix.block.SmallCoalBoilerBlock;
import com.belvatix.block.SolarPanelBlock;
import com.belvatix.block.SteamAlloySmelterBlock;
import com.belvatix.block.SteamMachineBlock;
import com.belvatix.block.SteamTurbineBlock;
import com.belvatix.block.TankBlock;
import com.belvatix.energy.CableType;
import com.belvatix.energy.VoltageTier;
import com.belvatix.fluid.PipeType;
import com.belvatix.machine.AdvancedProcess;
import com.belvatix.machine.BoilerKind;
import com.belvatix.machine.ElectricKind;
import com.belvatix.machine.MachineKind;
import com.belvatix.machine.ProcessingMachineKind;
import com.belvatix.machine.TurbineKind;
import com.belvatix.material.Materials;
import com.belvatix.material.OreStone;
import com.belvatix.material.StoneType;
import com.belvatix.material.TechMaterial;
import com.belvatix.multiblock.HatchKind;
import com.belvatix.multiblock.Multiblocks;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * All blocks. Ores/small ores/storage blocks are driven by the material
 * registry, one per (material, stone).
 */
public final class ModBlocks {

    /**
     * Every name passed to registerBlock or registerSimpleBlock becomes an id in the belvatix
     * namespace, e.g. "bronze_hull" becomes belvatix:bronze_hull. The factories and property
     * functions are stored and run only when the register fires during the block registry event,
     * so a holder's get() is usable only after that. Registering the same name twice makes the
     * register throw during class initialization.
     */
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("belvatix");

    // === Ores, driven by the material registry ===
    /** Ore per material on its main stone. */
    public static final Map<TechMaterial, DeferredBlock<Block>> ORES = new LinkedHashMap<>();
    /** Deepslate ore per material. */
    public static final Map<TechMaterial, DeferredBlock<Block>> DEEPSLATE_ORES = new LinkedHashMap<>();
    /**
     * Ore blocks keyed first by stone, then by material, filled by the material loop in the last
     * static block. An inner map is created only the first time a material generates a full ore on
     * that stone, so a stone with no generated ore has no key and get returns null. Inner maps
     * keep Materials.ALL order.
     */
    public static final Map<OreStone, Map<TechMaterial, DeferredBlock<Block>>> ORE_BLOCKS =
            new EnumMap<>(OreStone.class);
    /**
     * Keyed the same way as ORE_BLOCKS, but a small ore is registered for every ore stone of every
     * material without the generatesOre check, so this map can hold stones and materials that
     * ORE_BLOCKS lacks.
     */
    public static final Map<OreStone, Map<TechMaterial, DeferredBlock<Block>>> SMALL_ORES =
            new EnumMap<>(OreStone.class);
    /** Stone family per stone type, one block per variant. */
    public static final Map<StoneType, Map<StoneType.Variant, DeferredBlock<Block>>> STONES =
            new EnumMap<>(StoneType.class);
    /** Metal storage block per material. */
    public static final Map<TechMaterial, DeferredBlock<Block>> STORAGE_BLOCKS = new LinkedHashMap<>();

    /**
     * Plain block with no subclass; machineProperties gives it the orange, copper-sounding,
     * tool-required bronze look.
     */
    public static final DeferredBlock<Block> BRONZE_HULL = BLOCKS.registerSimpleBlock(
            "bronze_hull", ModBlocks::machineProperties);

    /**
     * Luminance is computed per block state: 13 while LIT is true, 0 otherwise. getValue throws
     * for a state that lacks the property, so the block class's state definition must include
     * MachineBlock.LIT; the same holds for every block below that has a LIT-based light level.
     */
    public static final DeferredBlock<SmallCoalBoilerBlock> SMALL_COAL_BOILER =
            BLOCKS.registerBlock("small_coal_boiler", SmallCoalBoilerBlock::new,
                    p -> machineProperties(p).lightLevel(s ->
                            s.getValue(MachineBlock.LIT) ? 13 : 0));

    // === Steam machines (all share SteamMachineBlock), one block per machine kind ===
    public static final Map<MachineKind, DeferredBlock<SteamMachineBlock>> STEAM_MACHINES =
            new EnumMap<>(MachineKind.class);
    /** High-pressure variants — same kinds, steel-tier hull. */
    public static final Map<MachineKind, DeferredBlock<SteamMachineBlock>> HIGH_PRESSURE_STEAM_MACHINES =
            new EnumMap<>(MachineKind.class);

    // === High-pressure (steel) coal boiler ===
    public static final DeferredBlock<SmallCoalBoilerBlock> HIGH_PRESSURE_COAL_BOILER =
            BLOCKS.registerBlock("high_pressure_coal_boiler",
                    p -> new SmallCoalBoilerBlock(p, BoilerKind.HIGH_PRESSURE_COAL),
                    p -> steelProperties(p).lightLevel(s -> s.getValue(MachineBlock.LIT) ? 13 : 0));
    /** Lava-fired boiler. */
    public static final DeferredBlock<SmallCoalBoilerBlock> LAVA_BOILER =
            BLOCKS.registerBlock("lava_boiler",
                    p -> new SmallCoalBoilerBlock(p, BoilerKind.LAVA),
                    p -> steelProperties(p).lightLevel(s -> s.getValue(MachineBlock.LIT) ? 13 : 0));
    /** Solar-powered boiler. */
    public static final DeferredBlock<SmallCoalBoilerBlock> SOLAR_BOILER =
            BLOCKS.registerBlock("solar_boiler",
                    p -> new SmallCoalBoilerBlock(p, BoilerKind.SOLAR),
                    ModBlocks::machineProperties);

    // === Steam alloy smelters ===
    public static final DeferredBlock<SteamAlloySmelterBlock> STEAM_ALLOY_SMELTER =
            BLOCKS.registerBlock("steam_alloy_smelter",
                    p -> new SteamAlloySmelterBlock(p, false), ModBlocks::machineProperties);
    /**
     * Differs from the plain smelter only in the true constructor flag and in steelProperties,
     * which give hardness 4.0 instead of 3.5 and a metal sound instead of copper.
     */
    public static final DeferredBlock<SteamAlloySmelterBlock> HIGH_PRESSURE_STEAM_ALLOY_SMELTER =
            BLOCKS.registerBlock("high_pressure_steam_alloy_smelter",
                    p -> new SteamAlloySmelterBlock(p, true), ModBlocks::steelProperties);

    // === Primitive blocks ===
    /** Coke Oven — brick multiblock. */
    public static final DeferredBlock<PrimitiveFurnaceBlock> COKE_OVEN =
            BLOCKS.registerBlock("coke_oven",
                    p -> new PrimitiveFurnaceBlock(p, PrimitiveFurnaceBlock.Kind.COKE_OVEN,
                            () -> Multiblocks.COKE_OVEN),
                    p -> brickProperties(p).lightLevel(s -> s.getValue(MachineBlock.LIT) ? 11 : 0));
    /** Primitive Blast Furnace — brick multiblock. */
    public static final DeferredBlock<PrimitiveFurnaceBlock> PRIMITIVE_BLAST_FURNACE =
            BLOCKS.registerBlock("primitive_blast_furnace",
                    p -> new PrimitiveFurnaceBlock(p, PrimitiveFurnaceBlock.Kind.PRIMITIVE_BLAST_FURNACE,
                            () -> Multiblocks.PRIMITIVE_BLAST_FURNACE),
                    p -> brickProperties(p).lightLevel(s -> s.getValue(MachineBlock.LIT) ? 13 : 0));
    /**
     * Both brick blocks use brickProperties: red map color, hardness 2.5, resistance 6.0, stone
     * sound and a correct tool for drops.
     */
    public static final DeferredBlock<Block> COKE_OVEN_BRICKS = BLOCKS.registerSimpleBlock(
            "coke_oven_bricks", ModBlocks::brickProperties);
    /**
     * Same properties as the coke oven bricks; the two differ only in id.
     */
    public static final DeferredBlock<Block> FIREBRICKS = BLOCKS.registerSimpleBlock(
            "firebricks", ModBlocks::brickProperties);
    /**
     * Hardness 5.0 and resistance 6.0, like the metal storage blocks, but with a black map color
     * and the default stone sound because no sound is set.
     */
    public static final DeferredBlock<Block> COAL_COKE_BLOCK = BLOCKS.registerSimpleBlock(
            "coal_coke_block", p -> p.mapColor(MapColor.COLOR_BLACK).strength(5.0F, 6.0F)
                    .requiresCorrectToolForDrops());
    /**
     * Wood sound and hardness 2.0 with no tool requirement, so breaking it by hand does not
     * suppress its drops.
     */
    public static final DeferredBlock<Block> TREATED_PLANKS = BLOCKS.registerSimpleBlock(
            "treated_planks", p -> p.mapColor(MapColor.COLOR_BROWN).strength(2.0F, 3.0F)
                    .sound(SoundType.WOOD));
    /** Primitive pump — wooden multiblock controller. */
    public static final DeferredBlock<MultiblockControllerBlock> PRIMITIVE_PUMP =
            BLOCKS.registerBlock("primitive_pump",
                    p -> new MultiblockControllerBlock(p, ModBlockEntities.PRIMITIVE_PUMP),
                    p -> p.mapColor(MapColor.COLOR_BROWN).strength(2.0F, 3.0F)
                            .sound(SoundType.WOOD));
    /**
     * Called with one argument, strength sets both hardness and blast resistance to 0.5. With no
     * tool requirement it breaks almost at once.
     */
    public static final DeferredBlock<Block> BRITTLE_CHARCOAL = BLOCKS.registerSimpleBlock(
            "brittle_charcoal", p -> p.mapColor(MapColor.COLOR_BLACK).strength(0.5F)
                    .sound(SoundType.GRAVEL));
    /**
     * One-argument constructor reference with the brick properties, so the igniter matches the
     * coke oven bricks in hardness, sound and tool rule.
     */
    public static final DeferredBlock<CharcoalIgniterBlock> CHARCOAL_PILE_IGNITER =
            BLOCKS.registerBlock("charcoal_pile_igniter", CharcoalIgniterBlock::new,
                    ModBlocks::brickProperties);
    /** Steam Grinder — multiblock controller on the parallel-array block entity. */
    public static final DeferredBlock<MultiblockControllerBlock> STEAM_GRINDER =
            BLOCKS.registerBlock("steam_grinder",
                    p -> new MultiblockControllerBlock(p, ModBlockEntities.PARALLEL_ARRAY),
                    ModBlocks::machineProperties);
    /** Steam Oven — multiblock controller on the parallel-array block entity. */
    public static final DeferredBlock<MultiblockControllerBlock> STEAM_OVEN =
            BLOCKS.registerBlock("steam_oven",
                    p -> new MultiblockControllerBlock(p, ModBlockEntities.PARALLEL_ARRAY),
                    ModBlocks::machineProperties);

    /**
     * Package-private, unlike the other property helpers, so other classes in
     * com.belvatix.registry can reuse it.
     */
    static BlockBehaviour.Properties brickProperties(BlockBehaviour.Properties p) {
        return p.mapColor(MapColor.COLOR_RED)
                .strength(2.5F, 6.0F)
                .sound(SoundType.STONE)
                .requiresCorrectToolForDrops();
    }

    // === LV ===
    public static final DeferredBlock<Block> LV_HULL = BLOCKS.registerSimpleBlock(
            "lv_hull", ModBlocks::steelProperties);

    public static final DeferredBlock<SteamTurbineBlock> STEAM_TURBINE =
            BLOCKS.registerBlock("steam_turbine", SteamTurbineBlock::new, ModBlocks::steelProperties);

    // === Per-tier voltage blocks ===
    /** Electric machines, indexed [tier][kind]. */
    public static final Map<VoltageTier, Map<ElectricKind, DeferredBlock<ElectricMachineBlock>>>
            ELECTRIC_MACHINES = new EnumMap<>(VoltageTier.class);
    /** Battery buffers, indexed by tier. */
    public static final Map<VoltageTier, DeferredBlock<BatteryBufferBlock>> BATTERY_BUFFERS =
            new EnumMap<>(VoltageTier.class);
    /** Electric processing machines, indexed [tier][kind]. */
    public static final Map<VoltageTier, Map<ProcessingMachineKind, DeferredBlock<ProcessingMachineBlock>>>
            PROCESSING_MACHINES = new EnumMap<>(VoltageTier.class);

    /** Electric Blast Furnace — MV multiblock. */
    public static final DeferredBlock<ProcessingMultiblockBlock> BLAST_FURNACE =
            BLOCKS.registerBlock("electric_blast_furnace",
                    p -> new ProcessingMultiblockBlock(p, ModBlockEntities.BLAST_FURNACE,
                            () -> Multiblocks.ELECTRIC_BLAST_FURNACE,
                            AdvancedProcess.BLAST_FURNACE, VoltageTier.MV),
                    p -> steelProperties(p).lightLevel(s -> s.getValue(MachineBlock.LIT) ? 12 : 0));
    /** Implosion Compressor — LV multiblock. */
    public static final DeferredBlock<ProcessingMultiblockBlock> IMPLOSION_COMPRESSOR =
            BLOCKS.registerBlock("implosion_compressor",
                    p -> new ProcessingMultiblockBlock(p, ModBlockEntities.PROCESSING_MULTIBLOCK,
                            () -> Multiblocks.IMPLOSION_COMPRESSOR,
                            AdvancedProcess.IMPLOSION_COMPRESSING, VoltageTier.LV),
                    p -> steelProperties(p).lightLevel(s -> s.getValue(MachineBlock.LIT) ? 8 : 0));
    /** Vacuum Freezer — MV multiblock. */
    public static final DeferredBlock<ProcessingMultiblockBlock> VACUUM_FREEZER =
            BLOCKS.registerBlock("vacuum_freezer",
                    p -> new ProcessingMultiblockBlock(p, ModBlockEntities.PROCESSING_MULTIBLOCK,
                            () -> Multiblocks.VACUUM_FREEZER,
                            AdvancedProcess.VACUUM_FREEZING, VoltageTier.MV),
                    p -> steelProperties(p).lightLevel(s -> s.getValue(MachineBlock.LIT) ? 8 : 0));

    // === Large bronze boiler ===
    public static final DeferredBlock<MultiblockControllerBlock> LARGE_BOILER =
            BLOCKS.registerBlock("large_bronze_boiler",
                    p -> new MultiblockControllerBlock(p, ModBlockEntities.LARGE_BOILER),
                    p -> machineProperties(p).lightLevel(s -> s.getValue(MachineBlock.LIT) ? 14 : 0));

    // === Large turbines ===
    public static final DeferredBlock<LargeTurbineBlock> LARGE_STEAM_TURBINE =
            BLOCKS.registerBlock("large_steam_turbine",
                    p -> new LargeTurbineBlock(p, TurbineKind.STEAM), ModBlocks::steelProperties);
    /**
     * The large turbines and the large combustion engine further down share LargeTurbineBlock and
     * steel properties. The TurbineKind argument is the only difference between them.
     */
    public static final DeferredBlock<LargeTurbineBlock> LARGE_GAS_TURBINE =
            BLOCKS.registerBlock("large_gas_turbine",
                    p -> new LargeTurbineBlock(p, TurbineKind.GAS), ModBlocks::steelProperties);
    public static final DeferredBlock<LargeTurbineBlock> LARGE_PLASMA_TURBINE =
            BLOCKS.registerBlock("large_plasma_turbine",
                    p -> new LargeTurbineBlock(p, TurbineKind.PLASMA), ModBlocks::steelProperties);

    // === Prospecting ===
    /** One ore-sample block per vein primary material. */
    public static final Map<TechMaterial, DeferredBlock<OreSampleBlock>> ORE_SAMPLES = new LinkedHashMap<>();

    static {
        // Ore samples — one per distinct vein primary material.
        for (var v : com.belvatix.material.OreVein.values()) {
            // m is effectively final, so each factory lambda captures its own material for the
            // OreSampleBlock it builds later.
            TechMaterial m = Materials.byId(v.primary);
            // Several veins can share a primary material. The check registers a sample only for
            // the first such vein, because a second registerBlock with the same "<id>_ore_sample"
            // name would throw. ORE_SAMPLES therefore follows the order in which each material
            // first appears as a primary.
            if (!ORE_SAMPLES.containsKey(m)) {
                // noOcclusion stops neighbouring faces from being culled against the sample, and
                // PushReaction.POPPED makes pistons break it instead of moving it. strength 0.2
                // sets hardness and resistance alike.
                ORE_SAMPLES.put(m, BLOCKS.registerBlock(m.id() + "_ore_sample",
                    p -> new OreSampleBlock(p, m), p -> p.mapColor(MapColor.STONE)
                        .strength(0.2F).sound(SoundType.STONE).noOcclusion()
                        .pushReaction(net.minecraft.world.level.material.PushReaction.POPPED)));
            }
        }
    }

    // === Combustion path ===
    /** Large Combustion Engine — combustion kind of the large turbine. */
    public static final DeferredBlock<LargeTurbineBlock> LARGE_COMBUSTION_ENGINE =
            BLOCKS.registerBlock("large_combustion_engine",
                    p -> new LargeTurbineBlock(p, TurbineKind.COMBUSTION),
                    ModBlocks::steelProperties);

    public static final DeferredBlock<Block> ENGINE_CASING = BLOCKS.registerSimpleBlock(
            "engine_casing", ModBlocks::steelProperties);

    /** Per-tier solar panels with their peak output. */
    public static final java.util.Map<VoltageTier,
            net.neoforged.neoforge.registries.DeferredBlock<SolarPanelBlock>>
            SOLAR_PANELS = new java.util.EnumMap<>(VoltageTier.class);

    /** Lapotronic storage multiblock controller. */
    public static final net.neoforged.neoforge.registries.DeferredBlock<com.belvatix.block.MultiblockControllerBlock>
            LAPOTRONIC_STORAGE = BLOCKS.registerBlock("lapotronic_storage",
                p -> new com.belvatix.block.MultiblockControllerBlock(p,
                    ModBlockEntities.LAPOTRONIC_STORAGE), ModBlocks::steelProperties);

    public static final net.neoforged.neoforge.registries.DeferredBlock<Block> SUBSTATION_CASING =
            BLOCKS.registerSimpleBlock("substation_casing", ModBlocks::steelProperties);

    /** Lapotronic capacitors per EV+ tier — each tier holds 4× the previous one. */
    public static final java.util.Map<VoltageTier,
            net.neoforged.neoforge.registries.DeferredBlock<Block>>
            CAPACITORS = new java.util.EnumMap<>(VoltageTier.class);

    static {
        // Parallel to solarTiers: index i pairs a tier with its peak rate, so LV gets 8, MV 32 and
        // HV 128, each four times the one before. The loop is bounded by solarTiers.length and
        // reads solarRates[i], so both arrays must have the same length.
        int[] solarRates = {8, 32, 128};
        VoltageTier[] solarTiers = {VoltageTier.LV, VoltageTier.MV, VoltageTier.HV};
        for (int i = 0; i < solarTiers.length; i++) {
            // Copied into finals because a lambda cannot capture the changing index i; each
            // factory keeps this iteration's tier and rate.
            final VoltageTier solarTier = solarTiers[i];
            final int rate = solarRates[i];
            // The id is the lowercased enum name plus a suffix, e.g. MV gives "mv_solar_panel".
            SOLAR_PANELS.put(solarTier, BLOCKS.registerBlock(
                solarTier.name().toLowerCase(java.util.Locale.ROOT) + "_solar_panel",
                p -> new SolarPanelBlock(p, solarTier, rate), ModBlocks::steelProperties));
        }
    }

    static {
        // The six capacitor tiers. The tiers array in capacitorCapacity must list only these,
        // because it reads CAPACITORS for each of its tiers.
        for (VoltageTier t : java.util.List.of(VoltageTier.EV, VoltageTier.IV,
                VoltageTier.LuV, VoltageTier.ZPM, VoltageTier.UV, VoltageTier.UHV)) {
            // Ids use the lowercased enum name, e.g. LuV gives "luv_lapotronic_capacitor" and IV
            // gives "iv_lapotronic_capacitor". Locale.ROOT keeps "I" from becoming a dotless i
            // under a Turkish default locale, which would change the registry id.
            CAPACITORS.put(t, BLOCKS.registerSimpleBlock(
                t.name().toLowerCase(java.util.Locale.ROOT) + "_lapotronic_capacitor",
                ModBlocks::steelProperties));
        }
    }

    public static final DeferredBlock<Block> PLASMA_TURBINE_CASING = BLOCKS.registerSimpleBlock(
            "plasma_turbine_casing", ModBlocks::steelProperties);

    /** Oil Drilling Rig controller. */
    public static final DeferredBlock<MultiblockControllerBlock> OIL_DRILLING_RIG =
            BLOCKS.registerBlock("oil_drilling_rig",
                    p -> new MultiblockControllerBlock(p, ModBlockEntities.OIL_RIG),
                    ModBlocks::steelProperties);

    /** Distillation Tower — MV multiblock. */
    public static final DeferredBlock<ProcessingMultiblockBlock> DISTILLATION_TOWER =
            BLOCKS.registerBlock("distillation_tower",
                    p -> new ProcessingMultiblockBlock(p, ModBlockEntities.DISTILLATION_TOWER,
                            () -> Multiblocks.DISTILLATION_TOWER,
                            AdvancedProcess.DISTILLATION, VoltageTier.MV),
                    p -> steelProperties(p).lightLevel(s -> s.getValue(MachineBlock.LIT) ? 8 : 0));
    /** Oil fluid block. */
    public static final DeferredBlock<net.minecraft.world.level.block.LiquidBlock> OIL =
            BLOCKS.registerBlock("oil",
                    p -> new net.minecraft.world.level.block.LiquidBlock(
                            com.belvatix.fluid.ModFluids.OIL.get(), p),
                    p -> p.mapColor(MapColor.COLOR_BLACK).replaceable().noCollision()
                            .strength(100.0F)
                            .pushReaction(net.minecraft.world.level.material.PushReaction.POPPED)
                            .noLootTable().liquid().sound(SoundType.EMPTY));

    // === Cleanroom and wall ports ===
    public static final DeferredBlock<MultiblockControllerBlock> CLEANROOM = BLOCKS.registerBlock(
            "cleanroom", p -> new MultiblockControllerBlock(p, ModBlockEntities.CLEANROOM),
            ModBlocks::steelProperties);
    public static final DeferredBlock<Block> PLASCRETE = BLOCKS.registerSimpleBlock(
            "plascrete", ModBlocks::steelProperties);
    /**
     * The item and fluid wall ports share WallPortBlock and differ only in the boolean constructor
     * argument: false here, true for FLUID_WALL_PORT.
     */
    public static final DeferredBlock<com.belvatix.block.WallPortBlock> ITEM_WALL_PORT =
            BLOCKS.registerBlock("item_wall_port",
                    p -> new com.belvatix.block.WallPortBlock(p, false), ModBlocks::steelProperties);
    public static final DeferredBlock<com.belvatix.block.WallPortBlock> FLUID_WALL_PORT =
            BLOCKS.registerBlock("fluid_wall_port",
                    p -> new com.belvatix.block.WallPortBlock(p, true), ModBlocks::steelProperties);

    public static final DeferredBlock<Block> FILTER_CASING = BLOCKS.registerSimpleBlock(
            "filter_casing", ModBlocks::steelProperties);

    public static final DeferredBlock<com.belvatix.block.DrawHatchBlock> DRAW_HATCH =
            BLOCKS.registerBlock("draw_hatch", com.belvatix.block.DrawHatchBlock::new,
                    ModBlocks::steelProperties);

    // ---- Assembly Line ----
    /** Assembly Line — IV multiblock. */
    public static final DeferredBlock<ProcessingMultiblockBlock> ASSEMBLY_LINE =
            BLOCKS.registerBlock("assembly_line",
                    p -> new ProcessingMultiblockBlock(p, ModBlockEntities.PROCESSING_MULTIBLOCK,
                            () -> Multiblocks.ASSEMBLY_LINE, AdvancedProcess.ASSEMBLY_LINE,
                            VoltageTier.IV),
                    p -> steelProperties(p).lightLevel(s -> s.getValue(MachineBlock.LIT) ? 8 : 0));
    public static final DeferredBlock<Block> ASSEMBLY_LINE_CASING = BLOCKS.registerSimpleBlock(
            "assembly_line_casing", ModBlocks::steelProperties);
    /**
     * noOcclusion on the unit and the steel frame stops the renderer from culling neighbouring
     * faces against them, unlike the full-cube assembly line casing above.
     */
    public static final DeferredBlock<Block> ASSEMBLY_LINE_UNIT = BLOCKS.registerSimpleBlock(
            "assembly_line_unit", p -> steelProperties(p).noOcclusion());
    public static final DeferredBlock<Block> STEEL_FRAME = BLOCKS.registerSimpleBlock(
            "steel_frame", p -> steelProperties(p).noOcclusion());
    public static final DeferredBlock<Block> DISTILLATION_CASING = BLOCKS.registerSimpleBlock(
            "distillation_casing", ModBlocks::steelProperties);

    // ---- Multiblock casings ----
    public static final DeferredBlock<Block> SOLID_STEEL_CASING = BLOCKS.registerSimpleBlock(
            "solid_steel_casing", ModBlocks::steelProperties);
    public static final DeferredBlock<Block> FROST_PROOF_CASING = BLOCKS.registerSimpleBlock(
            "frost_proof_casing", ModBlocks::steelProperties);
    /**
     * The firebox and brick casings use the bronze machineProperties, not steel. Their registry
     * ids, "bronze_firebox_casing" and "bronze_plated_bricks", differ from the field names, so
     * search by id when looking for models, loot tables or recipes.
     */
    public static final DeferredBlock<Block> FIREBOX_CASING = BLOCKS.registerSimpleBlock(
            "bronze_firebox_casing", ModBlocks::machineProperties);
    public static final DeferredBlock<Block> BRONZE_BRICK_CASING = BLOCKS.registerSimpleBlock(
            "bronze_plated_bricks", ModBlocks::machineProperties);
    public static final DeferredBlock<Block> STEEL_PIPE_CASING = BLOCKS.registerSimpleBlock(
            "steel_pipe_casing", ModBlocks::steelProperties);

    /**
     * Field names and ids differ here too: the ids are "steel_turbine_casing" and, below,
     * "steel_gearbox_casing".
     */
    public static final DeferredBlock<Block> TURBINE_CASING = BLOCKS.registerSimpleBlock(
            "steel_turbine_casing", ModBlocks::steelProperties);
    public static final DeferredBlock<Block> GAS_TURBINE_CASING = BLOCKS.registerSimpleBlock(
            "gas_turbine_casing", ModBlocks::steelProperties);
    public static final DeferredBlock<Block> GEARBOX_CASING = BLOCKS.registerSimpleBlock(
            "steel_gearbox_casing", ModBlocks::steelProperties);
    /** Large Chemical Reactor — HV multiblock. */
    public static final DeferredBlock<ProcessingMultiblockBlock> LARGE_CHEMICAL_REACTOR =
            BLOCKS.registerBlock("large_chemical_reactor",
                    p -> new ProcessingMultiblockBlock(p, ModBlockEntities.PROCESSING_MULTIBLOCK,
                            () -> Multiblocks.LARGE_CHEMICAL_REACTOR, AdvancedProcess.CHEMICAL_REACTION,
                            VoltageTier.HV),
                    ModBlocks::steelProperties);
    public static final DeferredBlock<Block> INERT_CASING =
            BLOCKS.registerSimpleBlock("inert_casing", ModBlocks::steelProperties);

    /** Pyrolyse Oven — MV multiblock. */
    public static final DeferredBlock<ProcessingMultiblockBlock> PYROLYSE_OVEN =
            BLOCKS.registerBlock("pyrolyse_oven",
                    p -> new ProcessingMultiblockBlock(p, ModBlockEntities.PROCESSING_MULTIBLOCK,
                            () -> Multiblocks.PYROLYSE_OVEN, AdvancedProcess.PYROLYSIS, VoltageTier.MV),
                    ModBlocks::steelProperties);

    /**
     * ProcessingArrayBlock receives the same PARALLEL_ARRAY block entity type as the steam
     * grinder, steam oven and multi smelter controllers, so all four share one block entity type.
     */
    public static final DeferredBlock<ProcessingArrayBlock> PROCESSING_ARRAY =
            BLOCKS.registerBlock("processing_array", p -> new ProcessingArrayBlock(p, ModBlockEntities.PARALLEL_ARRAY),
                    ModBlocks::steelProperties);

    // ---- Multiblocks ----
    public static final DeferredBlock<Block> ROBUST_CASING = BLOCKS.registerSimpleBlock(
            "robust_casing", ModBlocks::steelProperties);
    public static final DeferredBlock<MultiblockControllerBlock> MULTI_SMELTER =
            BLOCKS.registerBlock("multi_smelter",
                    p -> new MultiblockControllerBlock(p, ModBlockEntities.PARALLEL_ARRAY),
                    ModBlocks::steelProperties);
    public static final DeferredBlock<Block> HEAT_PROOF_CASING = BLOCKS.registerSimpleBlock(
            "heat_proof_casing", ModBlocks::steelProperties);

    // ---- Storage tanks ----
    public static final DeferredBlock<TankBlock> STEEL_TANK = BLOCKS.registerBlock(
            "steel_tank", p -> new TankBlock(p, 64_000), p -> steelProperties(p).noOcclusion());
    /**
     * Tank capacities are written as int literals: 64,000 for the steel tank, 4,000,000 here and
     * 1,000,000,000 for the quantum tank. All are below Integer.MAX_VALUE.
     */
    public static final DeferredBlock<TankBlock> SUPER_TANK = BLOCKS.registerBlock(
            "super_tank", p -> new TankBlock(p, 4_000_000), p -> steelProperties(p).noOcclusion());
    public static final DeferredBlock<TankBlock> QUANTUM_TANK = BLOCKS.registerBlock(
            "quantum_tank", p -> new TankBlock(p, 1_000_000_000), p -> steelProperties(p).noOcclusion());
    // ---- Bulk item storage ----
    public static final DeferredBlock<com.belvatix.block.BulkChestBlock> SUPER_CHEST =
            BLOCKS.registerBlock("super_chest",
                    p -> new com.belvatix.block.BulkChestBlock(p, 4_000_000),
                    ModBlocks::steelProperties);
    /**
     * 2,000,000,000 lies just under Integer.MAX_VALUE (2,147,483,647); any literal above that
     * would not compile as an int.
     */
    public static final DeferredBlock<com.belvatix.block.BulkChestBlock> QUANTUM_CHEST =
            BLOCKS.registerBlock("quantum_chest",
                    p -> new com.belvatix.block.BulkChestBlock(p, 2_000_000_000),
                    ModBlocks::steelProperties);

    public static final DeferredBlock<Block> HEATING_COIL = BLOCKS.registerSimpleBlock(
            "heating_coil", ModBlocks::steelProperties);

    // === Rubber trees ===
    /** Worldgen key for the rubber tree feature. */
    public static final ResourceKey<net.minecraft.world.level.levelgen.feature.Feature>
            RUBBER_TREE_FEATURE = ResourceKey.create(net.minecraft.core.registries.Registries.FEATURE,
                    net.minecraft.resources.Identifier.fromNamespaceAndPath("belvatix", "rubber_tree"));
    /** Grower for the rubber sapling. */
    public static final net.minecraft.world.level.block.grower.TreeGrower RUBBER_TREE =
            new net.minecraft.world.level.block.grower.TreeGrower(
                    "belvatix_rubber",
                    net.minecraft.util.random.WeightedList.of(RUBBER_TREE_FEATURE),
                    net.minecraft.util.random.WeightedList.of(),
                    net.minecraft.util.random.WeightedList.of(),
                    RUBBER_TREE_FEATURE);

    /**
     * randomTicks turns on random ticking, so the block's randomTick hook is called; ignitedByLava
     * lets nearby lava set it alight.
     */
    public static final DeferredBlock<com.belvatix.block.RubberLogBlock> RUBBER_LOG =
            BLOCKS.registerBlock("rubber_log",
                    com.belvatix.block.RubberLogBlock::new, p -> p.mapColor(MapColor.WOOD)
                            .strength(2.0F).sound(SoundType.WOOD).ignitedByLava().randomTicks());
    /**
     * These leaves do not suffocate entities inside them, do not conduct redstone, allow spawns
     * only for ocelots or parrots through Blocks::ocelotOrParrot, and pop when pushed.
     * noAmbientSound gives them no ambient leaf sound.
     */
    public static final DeferredBlock<net.minecraft.world.level.block.LeavesBlock> RUBBER_LEAVES =
            BLOCKS.registerBlock("rubber_leaves",
                    p -> new net.minecraft.world.level.block.LeavesBlock(
                            net.minecraft.world.level.block.sounds.AmbientLeavesBlockSoundPlayer
                                    .noAmbientSound(), p), p -> p.mapColor(MapColor.PLANT)
                            .strength(0.2F).randomTicks().sound(SoundType.GRASS).noOcclusion()
                            .isValidSpawn(net.minecraft.world.level.block.Blocks::ocelotOrParrot)
                            .isSuffocating((s, l, pos) -> false).ignitedByLava()
                            .pushReaction(net.minecraft.world.level.material.PushReaction.POPPED)
                            .isRedstoneConductor((s, l, pos) -> false));
    /** Rubber tree sapling — grows via {@link #RUBBER_TREE}. */
    public static final DeferredBlock<net.minecraft.world.level.block.SaplingBlock> RUBBER_SAPLING =
            BLOCKS.registerBlock("rubber_sapling",
                    p -> new net.minecraft.world.level.block.SaplingBlock(RUBBER_TREE, p),
                    p -> p.mapColor(MapColor.PLANT).noCollision().randomTicks()
                            .instabreak().sound(SoundType.GRASS)
                            .pushReaction(net.minecraft.world.level.material.PushReaction.POPPED));
    /**
     * The coils are plain steel blocks like HEATING_COIL; nothing in this registration gives them
     * per-coil values.
     */
    public static final DeferredBlock<Block> KANTHAL_COIL = BLOCKS.registerSimpleBlock(
            "kanthal_coil", ModBlocks::steelProperties);
    public static final DeferredBlock<Block> TUNGSTENSTEEL_COIL = BLOCKS.registerSimpleBlock(
            "tungstensteel_coil", ModBlocks::steelProperties);
    public static final DeferredBlock<Block> NAQUADAH_COIL = BLOCKS.registerSimpleBlock(
            "naquadah_coil", ModBlocks::steelProperties);

    // === High tiers ===
    /** Hulls for {@code ElectricBalance.HIGH_TIERS}, indexed by tier. */
    public static final Map<VoltageTier, DeferredBlock<Block>> HIGH_HULLS = new EnumMap<>(VoltageTier.class);
    /**
     * Filled alongside HIGH_HULLS in the loop below, one TransformerBlock per tier in
     * ElectricBalance.HIGH_TIERS.
     */
    public static final Map<VoltageTier, DeferredBlock<com.belvatix.block.TransformerBlock>> HIGH_TRANSFORMERS =
            new EnumMap<>(VoltageTier.class);
    static {
        // HIGH_TIERS must not contain LV, MV, HV, EV or IV. Those hulls, and the MV to IV
        // transformers, are registered under the same ids by explicit fields, and a repeated name
        // makes the register throw during class initialization.
        for (VoltageTier hv : com.belvatix.machine.ElectricBalance.HIGH_TIERS) {
            // For example, a tier named ZPM would give "zpm_hull" and "zpm_transformer".
            String base = hv.name().toLowerCase(java.util.Locale.ROOT);
            HIGH_HULLS.put(hv, BLOCKS.registerSimpleBlock(base + "_hull", ModBlocks::steelProperties));
            // The enhanced-for variable is effectively final for each iteration, so each factory
            // captures its own tier.
            HIGH_TRANSFORMERS.put(hv, BLOCKS.registerBlock(base + "_transformer",
                    p -> new com.belvatix.block.TransformerBlock(p, hv), ModBlocks::steelProperties));
        }
    }
    public static final DeferredBlock<Block> NICHROME_COIL = BLOCKS.registerSimpleBlock(
            "nichrome_coil", ModBlocks::steelProperties);
    public static final DeferredBlock<Block> IV_HULL = BLOCKS.registerSimpleBlock(
            "iv_hull", ModBlocks::steelProperties);
    public static final DeferredBlock<com.belvatix.block.TransformerBlock> IV_TRANSFORMER =
            BLOCKS.registerBlock("iv_transformer",
                    p -> new com.belvatix.block.TransformerBlock(p, VoltageTier.IV),
                    ModBlocks::steelProperties);
    /**
     * The three fusion reactors share FusionReactorBlock and differ only in FusionMark. Each gives
     * off the maximum light level, 15, while LIT.
     */
    public static final DeferredBlock<com.belvatix.block.FusionReactorBlock> FUSION_REACTOR =
            BLOCKS.registerBlock("fusion_reactor",
                    p -> new com.belvatix.block.FusionReactorBlock(p, com.belvatix.machine.FusionMark.MK1),
                    p -> steelProperties(p).lightLevel(s -> s.getValue(MachineBlock.LIT) ? 15 : 0));
    public static final DeferredBlock<com.belvatix.block.FusionReactorBlock> FUSION_REACTOR_MK2 =
            BLOCKS.registerBlock("fusion_reactor_mk2",
                    p -> new com.belvatix.block.FusionReactorBlock(p, com.belvatix.machine.FusionMark.MK2),
                    p -> steelProperties(p).lightLevel(s -> s.getValue(MachineBlock.LIT) ? 15 : 0));
    public static final DeferredBlock<com.belvatix.block.FusionReactorBlock> FUSION_REACTOR_MK3 =
            BLOCKS.registerBlock("fusion_reactor_mk3",
                    p -> new com.belvatix.block.FusionReactorBlock(p, com.belvatix.machine.FusionMark.MK3),
                    p -> steelProperties(p).lightLevel(s -> s.getValue(MachineBlock.LIT) ? 15 : 0));
    /** MK2/MK3 fusion casings and the advanced fusion coil. */
    public static final DeferredBlock<Block> FUSION_CASING_MK2 = BLOCKS.registerSimpleBlock(
            "fusion_casing_mk2", ModBlocks::steelProperties);
    public static final DeferredBlock<Block> FUSION_CASING_MK3 = BLOCKS.registerSimpleBlock(
            "fusion_casing_mk3", ModBlocks::steelProperties);
    public static final DeferredBlock<Block> ADVANCED_FUSION_COIL = BLOCKS.registerSimpleBlock(
            "advanced_fusion_coil", ModBlocks::steelProperties);

    public static final DeferredBlock<Block> FUSION_CASING = BLOCKS.registerSimpleBlock(
            "fusion_casing", ModBlocks::steelProperties);
    public static final DeferredBlock<Block> FUSION_COIL = BLOCKS.registerSimpleBlock(
            "fusion_coil", ModBlocks::steelProperties);
    /** Multiblock hatches, keyed by {@link HatchKind#blockId(String)}. */
    public static final Map<String, DeferredBlock<com.belvatix.block.HatchBlock>> HATCHES =
            new LinkedHashMap<>();
    public static final DeferredBlock<Block> MV_HULL = BLOCKS.registerSimpleBlock(
            "mv_hull", ModBlocks::steelProperties);
    public static final DeferredBlock<com.belvatix.block.TransformerBlock> MV_TRANSFORMER =
            BLOCKS.registerBlock("mv_transformer",
                    p -> new com.belvatix.block.TransformerBlock(p, VoltageTier.MV),
                    ModBlocks::steelProperties);
    public static final DeferredBlock<com.belvatix.block.TransformerBlock> HV_TRANSFORMER =
            BLOCKS.registerBlock("hv_transformer",
                    p -> new com.belvatix.block.TransformerBlock(p, VoltageTier.HV),
                    ModBlocks::steelProperties);
    public static final DeferredBlock<Block> HV_HULL = BLOCKS.registerSimpleBlock(
            "hv_hull", ModBlocks::steelProperties);
    public static final DeferredBlock<Block> EV_HULL = BLOCKS.registerSimpleBlock(
            "ev_hull", ModBlocks::steelProperties);
    public static final DeferredBlock<com.belvatix.block.TransformerBlock> EV_TRANSFORMER =
            BLOCKS.registerBlock("ev_transformer",
                    p -> new com.belvatix.block.TransformerBlock(p, VoltageTier.EV),
                    ModBlocks::steelProperties);
    /** Combustion generators per tier. */
    public static final Map<VoltageTier, DeferredBlock<CombustionGeneratorBlock>> COMBUSTION_GENERATORS =
            new EnumMap<>(VoltageTier.class);

    // === Energy cables (one per cable type) ===
    public static final Map<CableType, DeferredBlock<CableBlock>> CABLES = new EnumMap<>(CableType.class);

    // === Fluid pipes (one per pipe type) ===
    public static final Map<PipeType, DeferredBlock<FluidPipeBlock>> PIPES = new EnumMap<>(PipeType.class);

    // === Item transport and utility blocks ===
    public static final DeferredBlock<com.belvatix.block.ItemPipeBlock> ITEM_PIPE =
            BLOCKS.registerBlock("item_pipe", com.belvatix.block.ItemPipeBlock::new,
                    p -> p.mapColor(MapColor.METAL).strength(1.5F, 6.0F)
                            .sound(SoundType.METAL).noOcclusion());
    /**
     * The pump and air scrubber use one-argument constructors with steel properties. The item pipe
     * above has its own lighter metal properties with noOcclusion and no tool requirement.
     */
    public static final DeferredBlock<com.belvatix.block.PumpBlock> ELECTRIC_PUMP =
            BLOCKS.registerBlock("electric_pump", com.belvatix.block.PumpBlock::new,
                    ModBlocks::steelProperties);
    public static final DeferredBlock<com.belvatix.block.AirScrubberBlock> AIR_SCRUBBER =
            BLOCKS.registerBlock("air_scrubber", com.belvatix.block.AirScrubberBlock::new,
                    ModBlocks::steelProperties);

    static {
        // Steam machines: standard and high-pressure variants of each kind.
        for (MachineKind kind : MachineKind.values()) {
            // kind.blockId is the plain steam id; the lambda captures kind, which is a new
            // variable on each iteration.
            STEAM_MACHINES.put(kind, BLOCKS.registerBlock(kind.blockId, p -> new SteamMachineBlock(p, kind),
                    ModBlocks::machineProperties));
            // The high-pressure twin uses kind.highPressureId(), the three-argument constructor
            // with true and steelProperties. The two ids must differ for every kind, or the
            // register throws.
            HIGH_PRESSURE_STEAM_MACHINES.put(kind,
                    BLOCKS.registerBlock(kind.highPressureId(), p -> new SteamMachineBlock(p, kind, true),
                            ModBlocks::steelProperties));
        }

        // One row of blocks for each tier in ElectricBalance.MACHINE_TIERS. Tiers missing from
        // that table get no entry in ELECTRIC_MACHINES, PROCESSING_MACHINES, COMBUSTION_GENERATORS
        // or BATTERY_BUFFERS, so get on those maps returns null for them.
        for (com.belvatix.machine.ElectricBalance.TierStats ts
                : com.belvatix.machine.ElectricBalance.MACHINE_TIERS) {
            VoltageTier tier = ts.tier();
            // A new EnumMap for each tier, so rows are never shared; the row is complete before it
            // is put into ELECTRIC_MACHINES.
            Map<ElectricKind, DeferredBlock<ElectricMachineBlock>> row =
                    new EnumMap<>(ElectricKind.class);
            for (ElectricKind kind : ElectricKind.values()) {
                // kind.blockId(tier) must give a distinct id for every kind and tier pair, and
                // none may match a ProcessingMachineKind id registered next.
                row.put(kind, BLOCKS.registerBlock(kind.blockId(tier),
                        p -> new ElectricMachineBlock(p, kind, tier), ModBlocks::steelProperties));
            }
            ELECTRIC_MACHINES.put(tier, row);

            Map<ProcessingMachineKind, DeferredBlock<ProcessingMachineBlock>> prow =
                    new EnumMap<>(ProcessingMachineKind.class);
            for (ProcessingMachineKind kind : ProcessingMachineKind.values()) {
                // Same pattern as the electric row: one ProcessingMachineBlock per
                // ProcessingMachineKind at this tier.
                prow.put(kind, BLOCKS.registerBlock(kind.blockId(tier),
                        p -> new ProcessingMachineBlock(p, kind, tier), ModBlocks::steelProperties));
            }
            PROCESSING_MACHINES.put(tier, prow);

            // The lowercased tier name, e.g. LV gives "lv_combustion_generator" and
            // "lv_battery_buffer".
            String tn = tier.name().toLowerCase(java.util.Locale.ROOT);
            COMBUSTION_GENERATORS.put(tier, BLOCKS.registerBlock(
                    tn + "_combustion_generator",
                    p -> new CombustionGeneratorBlock(p, tier), ModBlocks::steelProperties));
            BATTERY_BUFFERS.put(tier, BLOCKS.registerBlock(
                    tn + "_battery_buffer",
                    p -> new com.belvatix.block.BatteryBufferBlock(p, tier),
                    ModBlocks::steelProperties));
        }

        // A tiered hatch kind gets one block for each MACHINE_TIERS entry. An untiered kind gets a
        // single block, with an id built from blockId("") and a null tier passed to HatchBlock.
        for (HatchKind kind : HatchKind.values()) {
            if (kind.tiered) {
                for (com.belvatix.machine.ElectricBalance.TierStats ts
                        : com.belvatix.machine.ElectricBalance.MACHINE_TIERS) {
                    VoltageTier t = ts.tier();
                    // The map key is the registered id itself, built from t.name(), the enum
                    // constant name as declared and not lowercased here; hatch() rebuilds the key
                    // the same way.
                    HATCHES.put(kind.blockId(t.name()), BLOCKS.registerBlock(kind.blockId(t.name()),
                            p -> new com.belvatix.block.HatchBlock(p, kind, t),
                            ModBlocks::steelProperties));
                }
            } else {
                // Untiered hatch: the key comes from blockId(""), while hatch() always builds its
                // key from a tier name.
                HATCHES.put(kind.blockId(""), BLOCKS.registerBlock(kind.blockId(""),
                        p -> new com.belvatix.block.HatchBlock(p, kind, null),
                        ModBlocks::steelProperties));
            }
        }

        // One FluidPipeBlock per PipeType, all with hardness 1.5, resistance 6.0, metal sound,
        // noOcclusion and no tool requirement.
        for (PipeType kind : PipeType.values()) {
            PIPES.put(kind, BLOCKS.registerBlock(kind.blockId,
                    p -> new FluidPipeBlock(p, kind),
                    p -> p.mapColor(MapColor.METAL).strength(1.5F, 6.0F)
                            .sound(SoundType.METAL).noOcclusion()));
        }

        for (CableType kind : CableType.values()) {
            // One CableBlock per CableType. strength 0.6 sets hardness and resistance alike, so
            // cables are softer than pipes and have far less blast resistance.
            CABLES.put(kind, BLOCKS.registerBlock(kind.blockId,
                    p -> new CableBlock(p, kind),
                    p -> p.mapColor(MapColor.METAL).strength(0.6F)
                            .sound(SoundType.METAL).noOcclusion()));
        }

        // Storage blocks, ores and small ores per material and stone.
        for (TechMaterial m : Materials.ALL) {
            // The storage block depends only on this flag, not on any ore stone, so a material can
            // have a storage block and no ore, or an ore and no storage block.
            if (m.generatesStorageBlock()) {
                // The id comes from m.storageBlockId(): hardness 5.0, resistance 6.0, metal sound,
                // correct tool required.
                STORAGE_BLOCKS.put(m, BLOCKS.<Block>registerSimpleBlock(m.storageBlockId(),
                    p -> p.mapColor(MapColor.METAL).strength(5.0F, 6.0F)
                        .requiresCorrectToolForDrops().sound(SoundType.METAL)));
            }
            // Each stone in oreStones() gets a small ore below, and a full ore only when
            // generatesOre(stone) holds.
            for (OreStone stone : m.oreStones()) {
                if (m.generatesOre(stone)) {
                    // One holder is shared by ORE_BLOCKS and possibly by ORES and DEEPSLATE_ORES,
                    // so all these maps point at the same block.
                    DeferredBlock<Block> reg = BLOCKS.<Block>registerSimpleBlock(
                        m.oreId(stone), p -> oreProperties(p, stone));
                    // computeIfAbsent creates the inner LinkedHashMap the first time this stone
                    // gets a full ore, keeping Materials.ALL order inside it.
                    ORE_BLOCKS.computeIfAbsent(stone, s -> new LinkedHashMap<>()).put(m, reg);
                    // Only the main stone's ore goes into ORES, so a material with no full ore on
                    // its main stone gets no ORES entry. A material whose main stone is DEEPSLATE
                    // puts the same holder into both ORES and DEEPSLATE_ORES.
                    if (stone == m.mainStone()) ORES.put(m, reg);
                    if (stone == OreStone.DEEPSLATE) DEEPSLATE_ORES.put(m, reg);
                }
                // Registered outside the generatesOre check, so a small ore exists for every
                // listed stone, even where no full ore is generated. m.smallOreId(stone) must
                // differ from m.oreId(stone).
                SMALL_ORES.computeIfAbsent(stone, s -> new LinkedHashMap<>()).put(m, BLOCKS.<Block>registerSimpleBlock(
                    m.smallOreId(stone), p -> oreProperties(p, stone)));
            }
        }
        // Building-block families per stone type, one block per variant.
        for (StoneType stone : StoneType.values()) {
            // Each StoneType gets its own EnumMap of variants, put into STONES once every variant
            // is registered.
            Map<StoneType.Variant, DeferredBlock<Block>> stoneMap = new EnumMap<>(StoneType.Variant.class);
            for (StoneType.Variant v : StoneType.Variant.values()) {
                // Cobblestone variants get a fixed hardness of 2.0. Every other variant takes half
                // its paired ore stone's hardness, e.g. 3.0 gives 1.5. The map color comes from
                // stoneColor of that OreStone, so building blocks share the color of their ore
                // rock.
                stoneMap.put(v, BLOCKS.<Block>registerSimpleBlock(v.id(stone),
                    p -> p.mapColor(stoneColor(stone.ore))
                        .strength(v == StoneType.Variant.COBBLESTONE ? 2.0F : stone.ore.hardness / 2.0F, 6.0F)
                        .requiresCorrectToolForDrops().sound(SoundType.STONE)));
            }
            STONES.put(stone, stoneMap);
        }
    }

    /** Capacity for a {@code lapotronic_capacitor} block state (0 if not one). */
    public static long capacitorCapacity(BlockState state) {
        // caps and tiers are parallel: index i maps tiers[i] to caps[i]. Each capacity is four
        // times the one before, from 100,000,000 for EV up to 102,400,000,000 for UHV. Values from
        // 6,400,000,000 on exceed int range, so all are long literals.
        long[] caps = {100_000_000L, 400_000_000L, 1_600_000_000L,
                6_400_000_000L, 25_600_000_000L, 102_400_000_000L};
        // Every tier here must have an entry in CAPACITORS, because get on a missing tier returns
        // null and calling get() on that null throws.
        VoltageTier[] tiers = {VoltageTier.EV, VoltageTier.IV, VoltageTier.LuV,
                VoltageTier.ZPM, VoltageTier.UV, VoltageTier.UHV};
        for (int i = 0; i < tiers.length; i++) {
            // Tests the tiers in order and returns the first match. A state of the IV capacitor
            // fails at i = 0 and matches at i = 1, giving 400,000,000. The holders must already be
            // registered, since get() resolves the block.
            if (state.is(CAPACITORS.get(tiers[i]).get())) return caps[i];
        }
        // Any block that is not one of the six capacitors gives 0.
        return 0;
    }

    /**
     * Builds the key from tier.name() exactly as the tiered registration loop did. tier must not
     * be null, since name() is called on it. Returns null when no hatch was registered under that
     * key, e.g. for a tier outside MACHINE_TIERS.
     */
    public static DeferredBlock<com.belvatix.block.HatchBlock> hatch(HatchKind kind, VoltageTier tier) {
        return HATCHES.get(kind.blockId(tier.name()));
    }

    /**
     * Steel-family properties used by most machine and casing blocks: metal map color, hardness
     * 4.0, blast resistance 6.0, metal sound, and drops only with the correct tool. Sets them on
     * the Properties passed in and returns it.
     */
    private static BlockBehaviour.Properties steelProperties(BlockBehaviour.Properties p) {
        return p.mapColor(MapColor.METAL)
                .strength(4.0F, 6.0F)
                .requiresCorrectToolForDrops()
                .sound(SoundType.METAL);
    }

    /**
     * Bronze-family properties: orange map color, hardness 3.5, resistance 6.0, copper sound,
     * correct tool required. Used by the bronze hull, the standard steam machines, bronze casings
     * and several boilers.
     */
    private static BlockBehaviour.Properties machineProperties(BlockBehaviour.Properties p) {
        return p.mapColor(MapColor.COLOR_ORANGE)
                .strength(3.5F, 6.0F)
                .requiresCorrectToolForDrops()
                .sound(SoundType.COPPER);
    }

    /**
     * Hardness comes from the stone, and blast resistance is 3.0, half that of the building
     * blocks. The sound is deepslate for DEEPSLATE, nether ore for NETHERRACK and stone for every
     * other stone.
     */
    private static BlockBehaviour.Properties oreProperties(BlockBehaviour.Properties p, OreStone stone) {
        return p.mapColor(stoneColor(stone))
                .strength(stone.hardness, 3.0F)
                .requiresCorrectToolForDrops()
                .sound(stone == OreStone.DEEPSLATE ? SoundType.DEEPSLATE
                        : stone == OreStone.NETHERRACK ? SoundType.NETHER_ORE : SoundType.STONE);
    }

    /**
     * Stones that share a color are grouped in one case, and the default branch gives STONE to any
     * constant not named here.
     */
    private static MapColor stoneColor(OreStone stone) {
        return switch (stone) {
            case DEEPSLATE -> MapColor.DEEPSLATE;
            case NETHERRACK -> MapColor.NETHER;
            case END_STONE -> MapColor.SAND;
            case GRANITE, RED_GRANITE -> MapColor.DIRT;
            case DIORITE, MARBLE -> MapColor.QUARTZ;
            case BLACK_GRANITE -> MapColor.COLOR_BLACK;
            case BASALT, KOMATIITE -> MapColor.DEEPSLATE;
            default -> MapColor.STONE;
        };
    }

    /**
     * A private constructor stops code outside the class from creating an instance of this holder
     * of static registrations and helpers.
     */
    private ModBlocks() {}
}
