/*
 * Registers the mod's block entity types on one deferred register and pairs each entity factory
 * with the blocks allowed to host it. Each holder field calls BLOCK_ENTITIES.register during
 * static initialization. The supplier that builds each type runs only later, when the block entity
 * type registry is filled, which happens after blocks are registered, so the ModBlocks lookups
 * inside the lambdas resolve at that point. Two helpers build block arrays by filtering grouped
 * block maps: processingBlocks splits processing machines between two types by input count, and
 * hatchBlocks selects hatches by kind. Other code reaches a type through its holder's get once
 * registration has run.
 */
package com.belvatix.registry;

import com.belvatix.block.ProcessingMachineBlock;
import com.belvatix.blockentity.AirScrubberBlockEntity;
import com.belvatix.blockentity.AssemblerBlockEntity;
import com.belvatix.blockentity.BatteryBufferBlockEntity;
import com.belvatix.blockentity.BlastFurnaceBlockEntity;
import com.belvatix.blockentity.BoilerBlockEntity;
import com.belvatix.blockentity.BulkChestBlockEntity;
import com.belvatix.blockentity.CharcoalIgniterBlockEntity;
import com.belvatix.blockentity.CleanroomBlockEntity;
import com.belvatix.blockentity.CombustionGeneratorBlockEntity;
import com.belvatix.blockentity.DistillationTowerBlockEntity;
import com.belvatix.blockentity.ElectricMachineBlockEntity;
import com.belvatix.blockentity.FluidPipeBlockEntity;
import com.belvatix.blockentity.FusionReactorBlockEntity;
import com.belvatix.blockentity.LapotronicStorageBlockEntity;
import com.belvatix.blockentity.LargeBoilerBlockEntity;
import com.belvatix.blockentity.LargeTurbineBlockEntity;
import com.belvatix.blockentity.MultiblockProcessingBlockEntity;
import com.belvatix.blockentity.OilRigBlockEntity;
import com.belvatix.blockentity.ParallelArrayBlockEntity;
import com.belvatix.blockentity.PrimitiveFurnaceBlockEntity;
import com.belvatix.blockentity.PrimitivePumpBlockEntity;
import com.belvatix.blockentity.ProcessingMachineBlockEntity;
import com.belvatix.blockentity.PumpBlockEntity;
import com.belvatix.blockentity.SolarPanelBlockEntity;
import com.belvatix.blockentity.SteamAlloySmelterBlockEntity;
import com.belvatix.blockentity.SteamMachineBlockEntity;
import com.belvatix.blockentity.SteamTurbineBlockEntity;
import com.belvatix.blockentity.TankBlockEntity;
import com.belvatix.blockentity.TransformerBlockEntity;
import com.belvatix.blockentity.hatch.DrawHatchBlockEntity;
import com.belvatix.blockentity.hatch.DynamoHatchBlockEntity;
import com.belvatix.blockentity.hatch.EnergyHatchBlockEntity;
import com.belvatix.blockentity.hatch.FluidHatchBlockEntity;
import com.belvatix.blockentity.hatch.ItemBusBlockEntity;
import com.belvatix.blockentity.hatch.MufflerHatchBlockEntity;
import com.belvatix.energy.VoltageTier;
import com.belvatix.multiblock.HatchKind;

import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Holds only static registrations, and its private constructor keeps it from being instantiated.
 */
public final class ModBlockEntities {
    /**
     * This must stay the first field, because static initializers run in source order and every
     * holder below calls register on it, so a holder placed above it would see null. Nothing is
     * created until the register is attached to the mod event bus. The namespace string prefixes
     * every id, so ELECTRIC_MACHINE becomes "belvatix:electric_machine".
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "belvatix");

    /**
     * The id string is written with each saved block entity, so renaming it would stop old saves
     * from matching. This applies to "small_coal_boiler" here even though four boiler blocks share
     * the type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BoilerBlockEntity>> BOILER =
            BLOCK_ENTITIES.register("small_coal_boiler", () -> new BlockEntityType<>(
                    BoilerBlockEntity::new,
                    ModBlocks.SMALL_COAL_BOILER.get(), ModBlocks.HIGH_PRESSURE_COAL_BOILER.get(),
                    ModBlocks.LAVA_BOILER.get(), ModBlocks.SOLAR_BOILER.get()));

    /**
     * Joins the plain and high pressure steam machine maps so both share one type. The order of
     * the concatenation does not matter, because the type keeps its valid blocks only as a set.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SteamMachineBlockEntity>> STEAM_MACHINE =
            BLOCK_ENTITIES.register("steam_machine", () -> new BlockEntityType<>(SteamMachineBlockEntity::new,
                    Stream.concat(ModBlocks.STEAM_MACHINES.values().stream(), ModBlocks.HIGH_PRESSURE_STEAM_MACHINES.values().stream())
                            .map(Supplier::get).toArray(Block[]::new)));

    /**
     * ELECTRIC_MACHINES is a map of maps, so flatMap gathers the inner suppliers. For example, two
     * outer entries with three blocks each yield a six-block array. Each supplier's get runs
     * inside this deferred lambda, not during class loading.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ElectricMachineBlockEntity>> ELECTRIC_MACHINE =
            BLOCK_ENTITIES.register("electric_machine", () -> new BlockEntityType<>(ElectricMachineBlockEntity::new,
                    ModBlocks.ELECTRIC_MACHINES.values().stream().flatMap(m -> m.values().stream()).map(Supplier::get).toArray(Block[]::new)));

    /**
     * A one-level map, so every battery buffer block in it becomes valid for this type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BatteryBufferBlockEntity>> BATTERY_BUFFER =
            BLOCK_ENTITIES.register("battery_buffer", () -> new BlockEntityType<>(BatteryBufferBlockEntity::new,
                    ModBlocks.BATTERY_BUFFERS.values().stream().map(Supplier::get).toArray(Block[]::new)));

    /**
     * Four transformers come from named fields and three come from HIGH_TRANSFORMERS. Those
     * lookups are dereferenced without a check, so LuV, ZPM and UV need entries there. Any other
     * tier added to that map gets no entity of this type unless it is listed here.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TransformerBlockEntity>> TRANSFORMER =
            BLOCK_ENTITIES.register("transformer", () -> new BlockEntityType<>(TransformerBlockEntity::new,
                    ModBlocks.MV_TRANSFORMER.get(), ModBlocks.HV_TRANSFORMER.get(),
                    ModBlocks.EV_TRANSFORMER.get(), ModBlocks.IV_TRANSFORMER.get(),
                    ModBlocks.HIGH_TRANSFORMERS.get(VoltageTier.LuV).get(),
                    ModBlocks.HIGH_TRANSFORMERS.get(VoltageTier.ZPM).get(),
                    ModBlocks.HIGH_TRANSFORMERS.get(VoltageTier.UV).get()));

    /**
     * Same pattern as the battery buffers: every generator in the map shares one type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CombustionGeneratorBlockEntity>> COMBUSTION_GENERATOR =
            BLOCK_ENTITIES.register("combustion_generator", () -> new BlockEntityType<>(CombustionGeneratorBlockEntity::new,
                    ModBlocks.COMBUSTION_GENERATORS.values().stream().map(Supplier::get).toArray(Block[]::new)));
    /**
     * A single-block type, so only that turbine block may host this entity.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SteamTurbineBlockEntity>> STEAM_TURBINE =
            BLOCK_ENTITIES.register("steam_turbine", () -> new BlockEntityType<>(SteamTurbineBlockEntity::new,
                    ModBlocks.STEAM_TURBINE.get()));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PumpBlockEntity>> PUMP =
            BLOCK_ENTITIES.register("electric_pump", () -> new BlockEntityType<>(PumpBlockEntity::new,
                    ModBlocks.ELECTRIC_PUMP.get()));
    /**
     * The factory looks up its own holder inside the lambda. This is legal because the lambda runs
     * only when an entity is created, long after the field is assigned and the type is registered.
     * Kind and tier are read from the placing block on each creation, so one type serves every
     * process and tier. The cast expects a ProcessingMachineBlock, so blocks of any other class
     * must not create entities of this type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ProcessingMachineBlockEntity>> PROCESSING_MACHINE =
            BLOCK_ENTITIES.register("processing_machine", () -> new BlockEntityType<>((pos, state) ->
                    new ProcessingMachineBlockEntity(ModBlockEntities.PROCESSING_MACHINE.get(), pos, state,
                            ((ProcessingMachineBlock) state.getBlock()).kind.process,
                            ((ProcessingMachineBlock) state.getBlock()).tier),
                    processingBlocks(false)));
    /**
     * Takes the blocks whose process has more than two inputs. Unlike PROCESSING_MACHINE, its
     * factory receives only position and state, with no process or tier passed in from here.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AssemblerBlockEntity>> ASSEMBLER =
            BLOCK_ENTITIES.register("assembler", () -> new BlockEntityType<>(AssemblerBlockEntity::new, processingBlocks(true)));

    /**
     * Splits PROCESSING_MACHINES into two disjoint sets, so each block gets exactly one of the two
     * types. A process with 3 or more inputs goes to the assembler type, and one with 2 or fewer
     * goes to the plain processing type.
     */
    private static Block[] processingBlocks(boolean assemblers) {
        // Runs once for each of the two types, each time flattening the tier maps and testing
        // every block. A given process yields the same answer both times, so no block lands in
        // both arrays or in neither.
        return ModBlocks.PROCESSING_MACHINES.values().stream().flatMap(m -> m.values().stream())
                .map(Supplier::get)
                .filter(b -> (b.kind.process.inputs > 2) == assemblers)
                .toArray(Block[]::new);
    }
    /**
     * A single-block type for the blast furnace controller.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BlastFurnaceBlockEntity>> BLAST_FURNACE =
            BLOCK_ENTITIES.register("electric_blast_furnace", () -> new BlockEntityType<>(BlastFurnaceBlockEntity::new,
                    ModBlocks.BLAST_FURNACE.get()));
    /**
     * Input and output buses share this one type, so code holding the type alone cannot tell the
     * two directions apart.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ItemBusBlockEntity>> ITEM_BUS =
            BLOCK_ENTITIES.register("item_bus", () -> new BlockEntityType<>(ItemBusBlockEntity::new,
                    hatchBlocks(HatchKind.INPUT_BUS, HatchKind.OUTPUT_BUS)));
    /**
     * Input and output fluid hatches likewise share one type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FluidHatchBlockEntity>> FLUID_HATCH =
            BLOCK_ENTITIES.register("fluid_hatch", () -> new BlockEntityType<>(FluidHatchBlockEntity::new,
                    hatchBlocks(HatchKind.INPUT_HATCH, HatchKind.OUTPUT_HATCH)));
    /**
     * Energy hatches get their own type, kept apart from dynamo hatches below even though both are
     * chosen by kind.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<EnergyHatchBlockEntity>> ENERGY_HATCH =
            BLOCK_ENTITIES.register("energy_hatch", () -> new BlockEntityType<>(EnergyHatchBlockEntity::new,
                    hatchBlocks(HatchKind.ENERGY_HATCH)));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DynamoHatchBlockEntity>> DYNAMO_HATCH =
            BLOCK_ENTITIES.register("dynamo_hatch", () -> new BlockEntityType<>(DynamoHatchBlockEntity::new,
                    hatchBlocks(HatchKind.DYNAMO_HATCH)));
    /**
     * Three tank sizes share one type, so any difference between them cannot come from the type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TankBlockEntity>> TANK =
            BLOCK_ENTITIES.register("steel_tank", () -> new BlockEntityType<>(TankBlockEntity::new,
                    ModBlocks.STEEL_TANK.get(), ModBlocks.SUPER_TANK.get(), ModBlocks.QUANTUM_TANK.get()));
    /**
     * Both bulk chest sizes share one type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BulkChestBlockEntity>> BULK_CHEST =
            BLOCK_ENTITIES.register("bulk_chest", () -> new BlockEntityType<>(BulkChestBlockEntity::new,
                    ModBlocks.SUPER_CHEST.get(), ModBlocks.QUANTUM_CHEST.get()));
    /**
     * Five different multiblock controllers share MultiblockProcessingBlockEntity.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MultiblockProcessingBlockEntity>> PROCESSING_MULTIBLOCK =
            BLOCK_ENTITIES.register("processing_multiblock", () -> new BlockEntityType<>(MultiblockProcessingBlockEntity::new,
                    ModBlocks.IMPLOSION_COMPRESSOR.get(), ModBlocks.VACUUM_FREEZER.get(), ModBlocks.ASSEMBLY_LINE.get(), ModBlocks.LARGE_CHEMICAL_REACTOR.get(), ModBlocks.PYROLYSE_OVEN.get()));
    /**
     * Four controllers share the parallel type, including the two steam-powered ones.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ParallelArrayBlockEntity>> PARALLEL_ARRAY =
            BLOCK_ENTITIES.register("parallel_array", () -> new BlockEntityType<>(ParallelArrayBlockEntity::new,
                    ModBlocks.PROCESSING_ARRAY.get(), ModBlocks.MULTI_SMELTER.get(), ModBlocks.STEAM_GRINDER.get(), ModBlocks.STEAM_OVEN.get()));
    /**
     * The coke oven and the primitive blast furnace share one entity type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PrimitiveFurnaceBlockEntity>> PRIMITIVE_FURNACE =
            BLOCK_ENTITIES.register("primitive_furnace", () -> new BlockEntityType<>(PrimitiveFurnaceBlockEntity::new,
                    ModBlocks.COKE_OVEN.get(), ModBlocks.PRIMITIVE_BLAST_FURNACE.get()));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PrimitivePumpBlockEntity>> PRIMITIVE_PUMP =
            BLOCK_ENTITIES.register("primitive_pump", () -> new BlockEntityType<>(PrimitivePumpBlockEntity::new,
                    ModBlocks.PRIMITIVE_PUMP.get()));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CharcoalIgniterBlockEntity>> CHARCOAL_IGNITER =
            BLOCK_ENTITIES.register("charcoal_pile_igniter", () -> new BlockEntityType<>(CharcoalIgniterBlockEntity::new,
                    ModBlocks.CHARCOAL_PILE_IGNITER.get()));
    /**
     * The plain and high pressure alloy smelters share one type, kept separate from STEAM_MACHINE.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SteamAlloySmelterBlockEntity>> STEAM_ALLOY_SMELTER =
            BLOCK_ENTITIES.register("steam_alloy_smelter", () -> new BlockEntityType<>(SteamAlloySmelterBlockEntity::new,
                    ModBlocks.STEAM_ALLOY_SMELTER.get(), ModBlocks.HIGH_PRESSURE_STEAM_ALLOY_SMELTER.get()));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<LargeBoilerBlockEntity>> LARGE_BOILER =
            BLOCK_ENTITIES.register("large_bronze_boiler", () -> new BlockEntityType<>(LargeBoilerBlockEntity::new,
                    ModBlocks.LARGE_BOILER.get()));
    /**
     * Steam, gas and plasma turbines and the combustion engine all use LargeTurbineBlockEntity.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<LargeTurbineBlockEntity>> LARGE_TURBINE =
            BLOCK_ENTITIES.register("large_turbine", () -> new BlockEntityType<>(LargeTurbineBlockEntity::new,
                    ModBlocks.LARGE_STEAM_TURBINE.get(), ModBlocks.LARGE_GAS_TURBINE.get(),
                    ModBlocks.LARGE_PLASMA_TURBINE.get(), ModBlocks.LARGE_COMBUSTION_ENGINE.get()));
    /**
     * Every solar panel block in the map shares one type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SolarPanelBlockEntity>> SOLAR_PANEL =
            BLOCK_ENTITIES.register("solar_panel", () -> new BlockEntityType<>(SolarPanelBlockEntity::new,
                    ModBlocks.SOLAR_PANELS.values().stream().map(Supplier::get).toArray(Block[]::new)));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<LapotronicStorageBlockEntity>> LAPOTRONIC_STORAGE =
            BLOCK_ENTITIES.register("lapotronic_storage", () -> new BlockEntityType<>(LapotronicStorageBlockEntity::new,
                    ModBlocks.LAPOTRONIC_STORAGE.get()));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<OilRigBlockEntity>> OIL_RIG =
            BLOCK_ENTITIES.register("oil_drilling_rig", () -> new BlockEntityType<>(OilRigBlockEntity::new,
                    ModBlocks.OIL_DRILLING_RIG.get()));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DistillationTowerBlockEntity>> DISTILLATION_TOWER =
            BLOCK_ENTITIES.register("distillation_tower", () -> new BlockEntityType<>(DistillationTowerBlockEntity::new,
                    ModBlocks.DISTILLATION_TOWER.get()));
    /**
     * The fourth block comes from MachineMultiblocks rather than ModBlocks. It too must be
     * registered before this supplier runs, or its get fails.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FusionReactorBlockEntity>> FUSION_REACTOR =
            BLOCK_ENTITIES.register("fusion_reactor", () -> new BlockEntityType<>(FusionReactorBlockEntity::new,
                    ModBlocks.FUSION_REACTOR.get(), ModBlocks.FUSION_REACTOR_MK2.get(), ModBlocks.FUSION_REACTOR_MK3.get(),
                    MachineMultiblocks.FUSION_REACTOR_MK4.get()));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CleanroomBlockEntity>> CLEANROOM =
            BLOCK_ENTITIES.register("cleanroom", () -> new BlockEntityType<>(CleanroomBlockEntity::new,
                    ModBlocks.CLEANROOM.get()));
    /**
     * A single named block, not selected through hatchBlocks.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DrawHatchBlockEntity>> DRAW_HATCH =
            BLOCK_ENTITIES.register("draw_hatch", () -> new BlockEntityType<>(DrawHatchBlockEntity::new,
                    ModBlocks.DRAW_HATCH.get()));
    /**
     * Unlike the draw hatch, muffler hatches are picked from HATCHES by kind.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MufflerHatchBlockEntity>> MUFFLER_HATCH =
            BLOCK_ENTITIES.register("muffler_hatch", () -> new BlockEntityType<>(MufflerHatchBlockEntity::new,
                    hatchBlocks(HatchKind.MUFFLER_HATCH)));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AirScrubberBlockEntity>> AIR_SCRUBBER =
            BLOCK_ENTITIES.register("air_scrubber", () -> new BlockEntityType<>(AirScrubberBlockEntity::new,
                    ModBlocks.AIR_SCRUBBER.get()));
    /**
     * Every pipe block in the map shares one type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FluidPipeBlockEntity>> FLUID_PIPE =
            BLOCK_ENTITIES.register("fluid_pipe", () -> new BlockEntityType<>(FluidPipeBlockEntity::new,
                    ModBlocks.PIPES.values().stream().map(Supplier::get).toArray(Block[]::new)));

    /**
     * Set.of throws on a repeated or null kind, so each kind may be passed only once. A hatch whose
     * kind is passed to no call here gets no block entity type from this class.
     */
    private static Block[] hatchBlocks(HatchKind... kinds) {
        // Building the set once makes the filter a simple membership test per hatch. For example,
        // hatchBlocks(INPUT_BUS, OUTPUT_BUS) keeps both bus kinds and drops energy, fluid and
        // muffler hatches.
        Set<HatchKind> wanted = Set.of(kinds);
        // Resolves every hatch supplier, so every entry in HATCHES must already be registered when
        // a type's supplier calls this.
        return ModBlocks.HATCHES.values().stream().map(Supplier::get)
                .filter(b -> wanted.contains(b.kind)).toArray(Block[]::new);
    }

    /**
     * Empty private constructor, since the class exposes only static members.
     */
    private ModBlockEntities() {
    }
}
