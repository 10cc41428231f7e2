/*
 * Registers with NeoForge the block entity types, menu types, recipe ingredient types and item
 * data components that the machines use, each through a DeferredRegister in the "belvatix"
 * namespace. The holders kept in the static fields are filled only after register has attached the
 * four registers to the mod event bus and the game has fired its registry events, so calling their
 * get() before then fails. Block entity types look up their valid blocks inside supplier lambdas,
 * which delays those lookups until the block entity registry is being filled. register also adds a
 * listener that exposes the item storage of six machine types through CoveredContainerWrapper.
 */
package com.belvatix.registry;

import com.mojang.serialization.Codec;
import com.belvatix.block.ProcessingMachineBlock;
import com.belvatix.blockentity.ComponentSlotBlockEntity;
import com.belvatix.blockentity.ComputeArrayBlockEntity;
import com.belvatix.blockentity.ControlRodBlockEntity;
import com.belvatix.blockentity.CropSticksBlockEntity;
import com.belvatix.blockentity.DataBankBlockEntity;
import com.belvatix.blockentity.FissionReactorBlockEntity;
import com.belvatix.blockentity.FuelChannelBlockEntity;
import com.belvatix.blockentity.HelperMachineBlockEntity;
import com.belvatix.blockentity.LightningRodBlockEntity;
import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.blockentity.MaintenancePortBlockEntity;
import com.belvatix.blockentity.MonitorControllerBlockEntity;
import com.belvatix.blockentity.MonsterRepellatorBlockEntity;
import com.belvatix.blockentity.OpticalPortBlockEntity;
import com.belvatix.blockentity.ResearchStationBlockEntity;
import com.belvatix.blockentity.RockBreakerBlockEntity;
import com.belvatix.blockentity.SeedAnalyzerBlockEntity;
import com.belvatix.blockentity.TeleporterBlockEntity;
import com.belvatix.blockentity.WeatherControllerBlockEntity;
import com.belvatix.blockentity.WorldAcceleratorBlockEntity;
import com.belvatix.cover.CoveredContainerWrapper;
import com.belvatix.crop.Seed;
import com.belvatix.hazard.Fallout;
import com.belvatix.machine.ProcessingMachineKind;
import com.belvatix.menu.MaintenancePortMenu;
import com.belvatix.menu.MonitorControllerMenu;
import com.belvatix.recipe.AnyItemIngredient;
import com.belvatix.research.ResearchIngredient;

import java.util.List;

import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.crafting.IngredientType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Deferred registries for the machine block entities, menus, ingredient types
 * and data components.
 */
public final class MachineRegistries {

    /**
     * The same namespace is used for all four registers here, so every id below becomes
     * "belvatix:<path>". Block entity ids are written into saved chunks, so renaming a path
     * leaves blocks already placed in worlds without their data.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "belvatix");

    /**
     * The valid blocks come from rockBreakers(), called inside the supplier, so
     * PROCESSING_MACHINES is read only when this type is built, not when the class loads.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RockBreakerBlockEntity>> ROCK_BREAKER =
            BLOCK_ENTITIES.register("rock_breaker", () -> new BlockEntityType<>(
                    RockBreakerBlockEntity::new, MachineRegistries.rockBreakers()));

    /**
     * The maintenance, self-servicing, configurable and cleaning ports share one
     * block entity type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MaintenancePortBlockEntity>> MAINTENANCE_PORT =
            BLOCK_ENTITIES.register("maintenance_port", () -> new BlockEntityType<>(
                    MaintenancePortBlockEntity::new,
                    MachineMultiblocks.MAINTENANCE_PORT.get(), MachineMultiblocks.SELF_SERVICING_PORT.get(),
                    MachineMultiblocks.CONFIGURABLE_PORT.get(), MachineMultiblocks.CLEANING_PORT.get()));

    /**
     * Every block held in ACCELERATORS becomes a valid block for this one type, so adding an entry
     * to that map is enough to give the new block this block entity. The cast turns each holder's
     * value into Block so the stream can be collected into the Block[] that the varargs
     * constructor takes.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WorldAcceleratorBlockEntity>> WORLD_ACCELERATOR =
            BLOCK_ENTITIES.register("world_accelerator", () -> new BlockEntityType<>(
                    WorldAcceleratorBlockEntity::new,
                    MachineMultiblocks.ACCELERATORS.values().stream().map(b -> (net.minecraft.world.level.block.Block) b.get())
                            .toArray(net.minecraft.world.level.block.Block[]::new)));

    /**
     * All helper machine blocks ({@link HelperMachineBlockEntity}) share one
     * block entity type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HelperMachineBlockEntity>> HELPER_MACHINE =
            BLOCK_ENTITIES.register("helper_machine", () -> new BlockEntityType<>(
                    HelperMachineBlockEntity::new,
                    MachineMultiblocks.HELPERS.values().stream().flatMap(m -> m.values().stream())
                            .map(b -> (net.minecraft.world.level.block.Block) b.get())
                            .toArray(net.minecraft.world.level.block.Block[]::new)));

    /**
     * Only the one FISSION_REACTOR block is listed as valid here, and most entries below follow
     * the same one-block pattern.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FissionReactorBlockEntity>> FISSION_REACTOR =
            BLOCK_ENTITIES.register("fission_reactor", () -> new BlockEntityType<>(
                    FissionReactorBlockEntity::new, MachineMultiblocks.FISSION_REACTOR.get()));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FuelChannelBlockEntity>> FUEL_CHANNEL =
            BLOCK_ENTITIES.register("fuel_channel", () -> new BlockEntityType<>(
                    FuelChannelBlockEntity::new, MachineMultiblocks.FUEL_CHANNEL.get()));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ControlRodBlockEntity>> CONTROL_ROD =
            BLOCK_ENTITIES.register("control_rod", () -> new BlockEntityType<>(
                    ControlRodBlockEntity::new, MachineMultiblocks.CONTROL_ROD.get()));

    /**
     * Single-block types like this one keep their own saved id, so moving a block to a different
     * type changes how its data is read back from existing chunks.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<OpticalPortBlockEntity>> OPTICAL_PORT =
            BLOCK_ENTITIES.register("optical_port", () -> new BlockEntityType<>(
                    OpticalPortBlockEntity::new, MachineMultiblocks.OPTICAL_PORT.get()));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ComponentSlotBlockEntity>> COMPONENT_SLOT =
            BLOCK_ENTITIES.register("component_slot", () -> new BlockEntityType<>(
                    ComponentSlotBlockEntity::new, MachineMultiblocks.COMPONENT_SLOT.get()));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ComputeArrayBlockEntity>> COMPUTE_ARRAY =
            BLOCK_ENTITIES.register("compute_array", () -> new BlockEntityType<>(
                    ComputeArrayBlockEntity::new, MachineMultiblocks.COMPUTE_ARRAY.get()));

    /**
     * RESEARCH_STATION is one of the six types that registerCapabilities exposes as item storage,
     * so its block entity class must be a MachineBlockEntity for the cast there to succeed.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ResearchStationBlockEntity>> RESEARCH_STATION =
            BLOCK_ENTITIES.register("research_station", () -> new BlockEntityType<>(
                    ResearchStationBlockEntity::new, MachineMultiblocks.RESEARCH_STATION.get()));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DataBankBlockEntity>> DATA_BANK =
            BLOCK_ENTITIES.register("data_bank", () -> new BlockEntityType<>(
                    DataBankBlockEntity::new, MachineMultiblocks.DATA_BANK.get()));

    /**
     * Shares the path "monitor_controller" with MONITOR_CONTROLLER_MENU; the ids do not clash
     * because each sits in a different registry.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MonitorControllerBlockEntity>> MONITOR_CONTROLLER =
            BLOCK_ENTITIES.register("monitor_controller", () -> new BlockEntityType<>(
                    MonitorControllerBlockEntity::new, MachineMultiblocks.MONITOR_CONTROLLER.get()));

    /**
     * Like the accelerator, one type covers every block in LIGHTNING_RODS, so the number of valid
     * blocks equals the number of map values; for example a map holding four rods yields a
     * four-element array.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<LightningRodBlockEntity>> LIGHTNING_ROD =
            BLOCK_ENTITIES.register("lightning_rod", () -> new BlockEntityType<>(
                    LightningRodBlockEntity::new,
                    MachineMultiblocks.LIGHTNING_RODS.values().stream().map(b -> (net.minecraft.world.level.block.Block) b.get())
                            .toArray(net.minecraft.world.level.block.Block[]::new)));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MonsterRepellatorBlockEntity>> MONSTER_REPELLATOR =
            BLOCK_ENTITIES.register("monster_repellator", () -> new BlockEntityType<>(
                    MonsterRepellatorBlockEntity::new,
                    MachineMultiblocks.REPELLATORS.values().stream().map(b -> (net.minecraft.world.level.block.Block) b.get())
                            .toArray(net.minecraft.world.level.block.Block[]::new)));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WeatherControllerBlockEntity>> WEATHER_CONTROLLER =
            BLOCK_ENTITIES.register("weather_controller", () -> new BlockEntityType<>(
                    WeatherControllerBlockEntity::new, MachineMultiblocks.WEATHER_CONTROLLER.get()));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TeleporterBlockEntity>> TELEPORTER =
            BLOCK_ENTITIES.register("teleporter", () -> new BlockEntityType<>(
                    TeleporterBlockEntity::new, MachineMultiblocks.TELEPORTER.get()));

    /**
     * CROP_STICKS gets no item handler in registerCapabilities, unlike SEED_ANALYZER below, which
     * does.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CropSticksBlockEntity>> CROP_STICKS =
            BLOCK_ENTITIES.register("crop_sticks", () -> new BlockEntityType<>(
                    CropSticksBlockEntity::new, MachineMultiblocks.CROP_STICKS.get()));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SeedAnalyzerBlockEntity>> SEED_ANALYZER =
            BLOCK_ENTITIES.register("seed_analyzer", () -> new BlockEntityType<>(
                    SeedAnalyzerBlockEntity::new, MachineMultiblocks.SEED_ANALYZER.get()));

    /**
     * Menu types go in their own register under the same namespace, so a menu id only has to be
     * unique among menus.
     */
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "belvatix");

    /**
     * MenuType takes the menu's client-side factory; VANILLA_SET asks for no feature flag beyond
     * the vanilla ones, so the menu is enabled in any world.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<MonitorControllerMenu>> MONITOR_CONTROLLER_MENU =
            MENUS.register("monitor_controller", () -> new MenuType<>(MonitorControllerMenu::new, FeatureFlags.VANILLA_SET));

    /**
     * Reuses the path "maintenance_port" from the block entity type, which is allowed because the
     * two live in different registries.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<MaintenancePortMenu>> MAINTENANCE_PORT_MENU =
            MENUS.register("maintenance_port", () -> new MenuType<>(MaintenancePortMenu::new, FeatureFlags.VANILLA_SET));

    /**
     * Builds the valid-block array for ROCK_BREAKER by picking the ROCK_BREAKER entry out of each
     * value of PROCESSING_MACHINES, so one block entity type covers the rock breaker of every
     * variant; for example three map values give a three-element array. It expects every value to
     * hold a ROCK_BREAKER entry, since get() is called on the lookup result without a check.
     */
    private static Block[] rockBreakers() {
        return ModBlocks.PROCESSING_MACHINES.values().stream()
                .map(machines -> (Block) machines.get(ProcessingMachineKind.ROCK_BREAKER).get())
                .toArray(Block[]::new);
    }

    /**
     * Answers from the block's kind field alone, so it matches a ProcessingMachineBlock of that
     * kind whichever variant it belongs to.
     */
    public static boolean isRockBreaker(ProcessingMachineBlock block) {
        return block.kind == ProcessingMachineKind.ROCK_BREAKER;
    }

    /** Custom recipe ingredient types. */
    public static final DeferredRegister<IngredientType<?>> INGREDIENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.INGREDIENT_TYPES, "belvatix");

    /**
     * The codec reads and writes the ingredient in recipe data and the stream codec sends it to
     * clients; both are needed because IngredientType carries the ingredient through saving and
     * network sync alike.
     */
    public static final DeferredHolder<IngredientType<?>,
            IngredientType<ResearchIngredient>> RESEARCH_INGREDIENT =
            INGREDIENT_TYPES.register("research", () -> new IngredientType<>(
                    ResearchIngredient.CODEC,
                    ResearchIngredient.STREAM_CODEC));

    /**
     * createDataComponents provides registerComponentType, which takes a builder callback. Each
     * component below sets a persistent codec, so its value is saved with the item stack, and a
     * network codec, so the value reaches clients.
     */
    public static final DeferredRegister.DataComponents COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "belvatix");

    /** Research names stored on an item. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<List<String>>> RESEARCH_LIST =
            COMPONENTS.registerComponentType("research_list", builder -> builder
                    .persistent(Codec.STRING.listOf())
                    .networkSynchronized(ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list())));

    /** On/off flag stored on an item. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> GEAR_ON =
            COMPONENTS.registerComponentType("gear_on", builder -> builder
                    .persistent(Codec.BOOL)
                    .networkSynchronized(ByteBufCodecs.BOOL));

    /** Teleport destination stored on an item. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<GlobalPos>> TELEPORT_TARGET =
            COMPONENTS.registerComponentType("teleport_target", builder -> builder
                    .persistent(GlobalPos.CODEC)
                    .networkSynchronized(GlobalPos.STREAM_CODEC));

    /** The course a rocket is programmed for. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> ROCKET_COURSE =
            COMPONENTS.registerComponentType("rocket_course", builder -> builder
                    .persistent(Codec.STRING)
                    .networkSynchronized(ByteBufCodecs.STRING_UTF8));

    /** The seed data carried by a seed item. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Seed>> SEED =
            COMPONENTS.registerComponentType("seed", builder -> builder
                    .persistent(Seed.CODEC)
                    .networkSynchronized(Seed.STREAM_CODEC));

    /** Ingredient type for {@link AnyItemIngredient}. */
    public static final DeferredHolder<IngredientType<?>,
            IngredientType<AnyItemIngredient>> ANY_ITEM =
            INGREDIENT_TYPES.register("any_item", () -> new IngredientType<>(
                    AnyItemIngredient.CODEC,
                    AnyItemIngredient.STREAM_CODEC));

    /**
     * The class holds only static registrations, so the private constructor keeps it from being
     * instantiated.
     */
    private MachineRegistries() {}

    /**
     * Must be called once with the mod's event bus, before the registry events fire; a
     * DeferredRegister attached after its event has passed never fills its holders. The four
     * registers are independent of one another, so their order here does not matter, because the
     * game fires registry events in its own order.
     */
    public static void register(IEventBus modEventBus) {
        BLOCK_ENTITIES.register(modEventBus);
        INGREDIENT_TYPES.register(modEventBus);
        COMPONENTS.register(modEventBus);
        MENUS.register(modEventBus);
        // The listener reads the block entity holders, which works because the registry events
        // fill them before RegisterCapabilitiesEvent is fired.
        modEventBus.addListener(MachineRegistries::registerCapabilities);
        Fallout.install();
    }

    /**
     * Each query builds a fresh CoveredContainerWrapper around the block entity and the queried
     * side, so nothing is cached between queries; a sideless query passes a null side, which is
     * handed on unchanged. The cast requires each listed type's block entity to extend
     * MachineBlockEntity, or the query throws ClassCastException.
     */
    private static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // Expose these machines' item storage through CoveredContainerWrapper.
        event.registerBlockEntity(Capabilities.Item.BLOCK, ROCK_BREAKER.get(),
                (blockEntity, side) -> new CoveredContainerWrapper((MachineBlockEntity) blockEntity, side));
        // One registration covers every block in HELPERS, because all of them share the
        // HELPER_MACHINE type.
        event.registerBlockEntity(Capabilities.Item.BLOCK, HELPER_MACHINE.get(),
                (blockEntity, side) -> new CoveredContainerWrapper((MachineBlockEntity) blockEntity, side));
        event.registerBlockEntity(Capabilities.Item.BLOCK, RESEARCH_STATION.get(),
                (blockEntity, side) -> new CoveredContainerWrapper((MachineBlockEntity) blockEntity, side));
        event.registerBlockEntity(Capabilities.Item.BLOCK, DATA_BANK.get(),
                (blockEntity, side) -> new CoveredContainerWrapper((MachineBlockEntity) blockEntity, side));
        // Types not listed in this method, such as the maintenance port, the accelerator and the
        // reactor parts, get no item handler from here.
        event.registerBlockEntity(Capabilities.Item.BLOCK, MONITOR_CONTROLLER.get(),
                (blockEntity, side) -> new CoveredContainerWrapper((MachineBlockEntity) blockEntity, side));
        event.registerBlockEntity(Capabilities.Item.BLOCK, SEED_ANALYZER.get(),
                (blockEntity, side) -> new CoveredContainerWrapper((MachineBlockEntity) blockEntity, side));
    }
}
