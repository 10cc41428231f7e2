/*
 * Declares the machines' blocks, items and block entity types, plus multiblock parts, tools and
 * worn gear, through three deferred registers in the belvatix namespace. Static blocks fill the
 * enum-keyed maps while the class initialises from top to bottom. The block factories and the
 * valid-block lists of each block entity type run only when the registry events fire, so they may
 * read fields and maps filled further down. Multiblock patterns are built on first use, by
 * memoized suppliers or by pattern() and rigPattern() caching into enum maps. register() attaches
 * the registers and the capability and creative-tab listeners to the mod bus.
 */
package com.belvatix.registry;

import com.google.common.base.Suppliers;
import com.belvatix.block.BurningBoxBlock;
import com.belvatix.block.CokeOvenHatchBlock;
import com.belvatix.block.ComputeBlocks;
import com.belvatix.block.ControlRodBlock;
import com.belvatix.block.CropSticksBlock;
import com.belvatix.block.CrucibleBlock;
import com.belvatix.block.FissionReactorBlock;
import com.belvatix.block.ForgingAnvilBlock;
import com.belvatix.block.FuelChannelBlock;
import com.belvatix.block.FusionReactorBlock;
import com.belvatix.block.HandStationBlock;
import com.belvatix.block.HeatExchangerBlock;
import com.belvatix.block.HelperMachineBlock;
import com.belvatix.block.LightningRodBlock;
import com.belvatix.block.MachineBlock;
import com.belvatix.block.MaintenancePortBlock;
import com.belvatix.block.MonitorControllerBlock;
import com.belvatix.block.MonitorScreenBlock;
import com.belvatix.block.MonsterRepellatorBlock;
import com.belvatix.block.MultiblockControllerBlock;
import com.belvatix.block.PrimitiveFurnaceBlock;
import com.belvatix.block.ProcessingMultiblockBlock;
import com.belvatix.block.SeedAnalyzerBlock;
import com.belvatix.block.SharpeningWheelBlock;
import com.belvatix.block.SteamProcessingBlock;
import com.belvatix.block.TeleporterBlock;
import com.belvatix.block.WeatherControllerBlock;
import com.belvatix.block.WorldAcceleratorBlock;
import com.belvatix.blockentity.AlloyBlastSmelterBlockEntity;
import com.belvatix.blockentity.BurningBoxBlockEntity;
import com.belvatix.blockentity.CokeOvenHatchBlockEntity;
import com.belvatix.blockentity.CrucibleBlockEntity;
import com.belvatix.blockentity.DeepDrillingRigBlockEntity;
import com.belvatix.blockentity.ForgingAnvilBlockEntity;
import com.belvatix.blockentity.HandStationBlockEntity;
import com.belvatix.blockentity.IndustrialMultiblockBlockEntity;
import com.belvatix.blockentity.SteamProcessingBlockEntity;
import com.belvatix.blockentity.SteamRockBreakerBlockEntity;
import com.belvatix.blockentity.XlHeatExchangerBlockEntity;
import com.belvatix.cover.CoveredContainerWrapper;
import com.belvatix.cover.CoveredFluidHandler;
import com.belvatix.crop.CropKind;
import com.belvatix.crop.Seed;
import com.belvatix.energy.VoltageTier;
import com.belvatix.fluid.MoltenFluids;
import com.belvatix.item.BatteryItem;
import com.belvatix.item.CeramicMoldItem;
import com.belvatix.item.ChiselItem;
import com.belvatix.item.DestinationCardItem;
import com.belvatix.item.ElectricToolItem;
import com.belvatix.item.ExtraToolItem;
import com.belvatix.item.JackhammerItem;
import com.belvatix.item.ProspectorItem;
import com.belvatix.item.gear.MachineGear;
import com.belvatix.item.gear.ToggleGearItem;
import com.belvatix.machine.AdvancedProcess;
import com.belvatix.machine.CoilTier;
import com.belvatix.machine.DrillingRigTier;
import com.belvatix.machine.ElectricBalance;
import com.belvatix.machine.FusionMark;
import com.belvatix.machine.HandStation;
import com.belvatix.machine.HelperKind;
import com.belvatix.machine.IndustrialKind;
import com.belvatix.machine.PlantCatalyst;
import com.belvatix.multiblock.MultiblockPattern;
import com.belvatix.rocket.RocketRegistry;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.TransparentBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The multiblock machines, their casings and parts, and assorted tools and gear: blocks,
 * block entities, items, capabilities and creative-tab entries, registered from one place.
 */
public final class MachineMultiblocks {

    /**
     * Every block id registered here lands in the belvatix namespace. The steam kinds' casings
     * further down only point at ids registered elsewhere; they are not registered a second time.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("belvatix");
    /**
     * Items share the namespace with blocks. Each registerSimpleBlockItem call reuses its block's
     * id for the item.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("belvatix");
    /**
     * Block entity types are registered from suppliers. Each type's array of valid blocks is
     * therefore gathered only when the registry event builds the type, not while this class
     * initialises.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "belvatix");

    // One controller and one casing per industrial kind.
    public static final Map<IndustrialKind, DeferredBlock<ProcessingMultiblockBlock>> CONTROLLERS =
            new EnumMap<>(IndustrialKind.class);
    /**
     * Filled in the drilling-rig static block. Steam kinds get a handle to a casing that already
     * exists under the same id; every other kind gets a newly registered casing.
     */
    public static final Map<IndustrialKind, DeferredBlock<Block>> CASINGS =
            new EnumMap<>(IndustrialKind.class);
    /**
     * Holds one controller item per industrial kind. The creative tab walks
     * IndustrialKind.values() to read this map, so every kind must have an entry.
     */
    public static final Map<IndustrialKind, DeferredItem<BlockItem>> CONTROLLER_ITEMS =
            new EnumMap<>(IndustrialKind.class);
    /**
     * For steam kinds the value is a handle to an item registered under the casing id elsewhere,
     * not a new item. The creative tab skips those entries.
     */
    public static final Map<IndustrialKind, DeferredItem<BlockItem>> CASING_ITEMS =
            new EnumMap<>(IndustrialKind.class);
    /**
     * Cache for pattern(). Each kind's MultiblockPattern is built on its first lookup and reused
     * by every later call.
     */
    private static final Map<IndustrialKind, MultiblockPattern> PATTERNS =
            new EnumMap<>(IndustrialKind.class);
    /**
     * One block entity type serves every industrial controller. The lambda streams CONTROLLERS
     * only when the registry builds the type, and by then the static block below has put every
     * kind's controller into the map. Reading the map eagerly here would give an empty array.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<IndustrialMultiblockBlockEntity>> INDUSTRIAL =
            BLOCK_ENTITIES.register("industrial_multiblock", () -> new BlockEntityType<>(
                    IndustrialMultiblockBlockEntity::new,
                    CONTROLLERS.values().stream().map(b -> (Block) b.get()).toArray(Block[]::new)));

    /** Maintenance ports: plain, self-servicing, configurable and cleaning. */
    public static final DeferredBlock<MaintenancePortBlock> MAINTENANCE_PORT =
            BLOCKS.registerBlock("maintenance_port",
                    p -> new MaintenancePortBlock(p, false), MachineMultiblocks::casingProperties);
    /**
     * Each port gets a plain block item with the same id. All four port items are listed at the
     * end of the creative tab.
     */
    public static final DeferredItem<BlockItem> MAINTENANCE_PORT_ITEM =
            ITEMS.registerSimpleBlockItem(MAINTENANCE_PORT);

    /**
     * Uses the two-argument constructor with true, while the plain port above passes false. Both
     * ports share the metal casing properties.
     */
    public static final DeferredBlock<MaintenancePortBlock> SELF_SERVICING_PORT =
            BLOCKS.registerBlock("self_servicing_maintenance_port",
                    p -> new MaintenancePortBlock(p, true), MachineMultiblocks::casingProperties);
    public static final DeferredItem<BlockItem> SELF_SERVICING_PORT_ITEM =
            ITEMS.registerSimpleBlockItem(SELF_SERVICING_PORT);

    /**
     * Passes the flags false, true, false. The cleaning port below passes the opposite set, true,
     * false, true.
     */
    public static final DeferredBlock<MaintenancePortBlock> CONFIGURABLE_PORT =
            BLOCKS.registerBlock("configurable_maintenance_port",
                    p -> new MaintenancePortBlock(p, false, true, false),
                    MachineMultiblocks::casingProperties);
    public static final DeferredItem<BlockItem> CONFIGURABLE_PORT_ITEM =
            ITEMS.registerSimpleBlockItem(CONFIGURABLE_PORT);

    public static final DeferredBlock<MaintenancePortBlock> CLEANING_PORT =
            BLOCKS.registerBlock("cleaning_maintenance_port",
                    p -> new MaintenancePortBlock(p, true, false, true),
                    MachineMultiblocks::casingProperties);
    public static final DeferredItem<BlockItem> CLEANING_PORT_ITEM =
            ITEMS.registerSimpleBlockItem(CLEANING_PORT);

    /**
     * A plain Block with no behaviour of its own beyond the shared casing properties.
     */
    public static final DeferredBlock<Block> STERILE_FILTER_CASING = BLOCKS.registerSimpleBlock(
            "sterilizing_filter_casing", MachineMultiblocks::casingProperties);
    public static final DeferredItem<BlockItem> STERILE_FILTER_CASING_ITEM =
            ITEMS.registerSimpleBlockItem(STERILE_FILTER_CASING);

    /** UV Lamp Casing: gives off light level 12. */
    public static final DeferredBlock<Block> UV_LAMP_CASING = BLOCKS.registerSimpleBlock(
            "uv_lamp_casing", p -> casingProperties(p).lightLevel(state -> 12));
    public static final DeferredItem<BlockItem> UV_LAMP_CASING_ITEM =
            ITEMS.registerSimpleBlockItem(UV_LAMP_CASING);

    /** Fusion Casing Mk IV: the top and bottom layers of the Mk IV fusion reactor. */
    public static final DeferredBlock<Block> FUSION_CASING_MK4 = BLOCKS.registerSimpleBlock(
            "fusion_casing_mk4", MachineMultiblocks::casingProperties);
    /**
     * Only the top and bottom rings of FUSION_MK4_PATTERN use this casing, through the 'C' key,
     * which also accepts hatches.
     */
    public static final DeferredItem<BlockItem> FUSION_CASING_MK4_ITEM =
            ITEMS.registerSimpleBlockItem(FUSION_CASING_MK4);

    /** The Mk IV fusion reactor: a 7 x 7 ring, 3 tall. */
    public static final DeferredBlock<FusionReactorBlock> FUSION_REACTOR_MK4 =
            BLOCKS.registerBlock("fusion_reactor_mk4",
                    p -> new FusionReactorBlock(p, FusionMark.MK4),
                    p -> casingProperties(p).lightLevel(state -> state.getValue(MachineBlock.LIT) ? 15 : 0));
    /**
     * Item for the reactor above. The reactor's light level tracks MachineBlock.LIT: 15 while lit,
     * 0 otherwise.
     */
    public static final DeferredItem<BlockItem> FUSION_REACTOR_MK4_ITEM =
            ITEMS.registerSimpleBlockItem(FUSION_REACTOR_MK4);

    /**
     * Shared by the top and bottom layers. It is a 7 x 7 square whose outer cells are 'C' and
     * whose 5 x 5 inside is '.', which gives 7 + 7 + 5 + 5 = 24 casing cells per layer.
     */
    private static final String[] FUSION_CASING_RING = { "CCCCCCC", "C.....C", "C.....C", "C.....C",
            "C.....C", "C.....C", "CCCCCCC" };
    /**
     * Built once, on the first get(), from three layers: casing ring, coil ring, casing ring. 'K'
     * marks the controller in the middle of the coil layer's front row. That layer has 23 coils: 6
     * in the front row, 7 at the back and 5 on each side.
     */
    public static final Supplier<MultiblockPattern> FUSION_MK4_PATTERN = Suppliers.memoize(() ->
            new MultiblockPattern("fusion_reactor_mk4",
                    "A square ring 7 x 7 and 3 tall. Middle layer: Advanced Fusion Coils all round, with "
                            + "the controller in the middle of the front side. Top and bottom layers: "
                            + "Fusion Casings Mk IV. Casings can be swapped for Energy Hatches (any tier; UV ones fill its 640M EU start "
                            + "in reasonable time), Input Hatches with helium-3 (it burns 2 mB per tick, two nuclei per reaction, from one hatch holding at least 2 mB) and Output Hatches (the plasma comes out there).",
                    FUSION_REACTOR_MK4,
                    Map.of('C', MultiblockPattern.Part.casingOrHatch(FUSION_CASING_MK4),
                            'F', MultiblockPattern.Part.of(ModBlocks.ADVANCED_FUSION_COIL)),
                    FUSION_CASING_RING, new String[] { "FFFKFFF", "F.....F", "F.....F", "F.....F", "F.....F",
                    "F.....F", "FFFFFFF" }, FUSION_CASING_RING));

    /** The XL Heat Exchanger runs 8 times as fast as the Large Heat Exchanger. */
    public static final int XL_EXCHANGER_RATE = 8;

    public static final DeferredBlock<Block> XL_EXCHANGER_CASING = BLOCKS.registerSimpleBlock(
            "xl_exchanger_casing", MachineMultiblocks::casingProperties);
    public static final DeferredItem<BlockItem> XL_EXCHANGER_CASING_ITEM =
            ITEMS.registerSimpleBlockItem(XL_EXCHANGER_CASING);

    /**
     * The factory names XL_HEAT_EXCHANGER_ENTITY through the class because that field is declared
     * further down. A bare forward reference inside an initialiser would not compile. The field is
     * already set by the time the registry runs the factory.
     */
    public static final DeferredBlock<HeatExchangerBlock> XL_HEAT_EXCHANGER =
            BLOCKS.registerBlock("xl_heat_exchanger",
                    p -> new HeatExchangerBlock(p, MachineMultiblocks.XL_HEAT_EXCHANGER_ENTITY),
                    MachineMultiblocks::casingProperties);
    public static final DeferredItem<BlockItem> XL_HEAT_EXCHANGER_ITEM =
            ITEMS.registerSimpleBlockItem(XL_HEAT_EXCHANGER);

    /**
     * Used for layers 2 to 5 of six. The bottom layer carries the controller at 'K', then come
     * four of these, then XL_EXCHANGER_SOLID on top. That makes a 5 x 5 x 6 body around a 3 x 3 x
     * 4 core of 'P' pipe casings.
     */
    private static final String[] XL_EXCHANGER_CORE = { "CCCCC", "CPPPC", "CPPPC", "CPPPC", "CCCCC" };
    /**
     * The closing top layer, with casing or hatch in all 25 cells.
     */
    private static final String[] XL_EXCHANGER_SOLID = { "CCCCC", "CCCCC", "CCCCC", "CCCCC", "CCCCC" };

    /** The XL Exchanger: 5 x 5 x 6 of casings round a 3 x 3 core of tungstensteel pipe
     *  casings, 4 tall. */
    public static final Supplier<MultiblockPattern> XL_HEAT_EXCHANGER_PATTERN =
            Suppliers.memoize(() -> new MultiblockPattern("xl_heat_exchanger",
                    "5 x 5 wide, 6 tall of XL Exchanger Casings round a 3 x 3 core of Tungstensteel Pipe "
                            + "Casings, 4 tall, controller in the middle of the bottom layer's front. Input Hatches for the hot fluid and for "
                            + "water; Output Hatches above the bottom layer get the steam, those in the bottom layer the cooled fluid. It "
                            + "works like the Large Heat Exchanger, 8 times as fast.",
                    XL_HEAT_EXCHANGER,
                    Map.of('C', MultiblockPattern.Part.casingOrHatch(XL_EXCHANGER_CASING),
                            'P', MultiblockPattern.Part.of(PowerRegistry.TUNGSTENSTEEL_PIPE_CASING)),
                    new String[] { "CCKCC", "CCCCC", "CCCCC", "CCCCC", "CCCCC" },
                    XL_EXCHANGER_CORE, XL_EXCHANGER_CORE, XL_EXCHANGER_CORE, XL_EXCHANGER_CORE, XL_EXCHANGER_SOLID));

    /**
     * Valid only on the XL heat exchanger block. The array is read lazily, after XL_HEAT_EXCHANGER
     * exists.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<XlHeatExchangerBlockEntity>> XL_HEAT_EXCHANGER_ENTITY =
            BLOCK_ENTITIES.register("xl_heat_exchanger", () -> new BlockEntityType<>(
                    XlHeatExchangerBlockEntity::new, XL_HEAT_EXCHANGER.get()));

    /**
     * The registration loop and the creative tab both iterate this list. Adding a tier here adds
     * its block, its item and its tab entry together.
     */
    public static final List<VoltageTier> ACCELERATOR_TIERS =
            List.of(VoltageTier.LV, VoltageTier.MV, VoltageTier.HV, VoltageTier.EV);
    public static final Map<VoltageTier, DeferredBlock<WorldAcceleratorBlock>> ACCELERATORS =
            new EnumMap<>(VoltageTier.class);
    public static final Map<VoltageTier, DeferredItem<BlockItem>> ACCELERATOR_ITEMS =
            new EnumMap<>(VoltageTier.class);
    static {
        // Registers one block per tier, with the id built from the tier name: MV gives
        // mv_world_accelerator. Locale.ROOT keeps the lowercasing independent of the JVM's default
        // locale; under a Turkish locale, 'IV' would otherwise lowercase to a dotless i.
        for (VoltageTier tier : ACCELERATOR_TIERS) {
            // Light is 9 while the accelerator is LIT and 0 otherwise.
            DeferredBlock<WorldAcceleratorBlock> block = BLOCKS.registerBlock(
                    tier.name().toLowerCase(Locale.ROOT) + "_world_accelerator",
                    p -> new WorldAcceleratorBlock(p, tier),
                    p -> casingProperties(p).lightLevel(state -> state.getValue(MachineBlock.LIT) ? 9 : 0));
            // The block and its item go in under the same tier key in the same iteration, so
            // ACCELERATORS and ACCELERATOR_ITEMS always have matching keys.
            ACCELERATORS.put(tier, block);
            ACCELERATOR_ITEMS.put(tier, ITEMS.registerSimpleBlockItem(block));
        }
    }

    /** Monster Repellators, LV to EV. */
    public static final List<VoltageTier> REPELLATOR_TIERS =
            List.of(VoltageTier.LV, VoltageTier.MV, VoltageTier.HV, VoltageTier.EV);
    public static final Map<VoltageTier, DeferredBlock<MonsterRepellatorBlock>> REPELLATORS =
            new EnumMap<>(VoltageTier.class);
    public static final Map<VoltageTier, DeferredItem<BlockItem>> REPELLATOR_ITEMS =
            new EnumMap<>(VoltageTier.class);
    static {
        // Follows the same scheme as the accelerators: ids like lv_monster_repellator, light 5
        // while lit, and both maps keyed alike.
        for (VoltageTier tier : REPELLATOR_TIERS) {
            DeferredBlock<MonsterRepellatorBlock> block = BLOCKS.registerBlock(
                    tier.name().toLowerCase(Locale.ROOT) + "_monster_repellator",
                    p -> new MonsterRepellatorBlock(p, tier),
                    p -> casingProperties(p).lightLevel(state -> state.getValue(MachineBlock.LIT) ? 5 : 0));
            REPELLATORS.put(tier, block);
            REPELLATOR_ITEMS.put(tier, ITEMS.registerSimpleBlockItem(block));
        }
    }

    /**
     * The weather controller glows at 6 while lit and 0 otherwise.
     */
    public static final DeferredBlock<WeatherControllerBlock> WEATHER_CONTROLLER =
            BLOCKS.registerBlock("weather_controller", WeatherControllerBlock::new,
                    p -> casingProperties(p).lightLevel(state -> state.getValue(MachineBlock.LIT) ? 6 : 0));
    public static final DeferredItem<BlockItem> WEATHER_CONTROLLER_ITEM =
            ITEMS.registerSimpleBlockItem(WEATHER_CONTROLLER);

    /**
     * Crop sticks have no collision box and break instantly. A piston pushing them pops them off
     * as items instead of moving them.
     */
    public static final DeferredBlock<CropSticksBlock> CROP_STICKS = BLOCKS.registerBlock(
            "crop_sticks", CropSticksBlock::new, p -> p.mapColor(net.minecraft.world.level.material.MapColor.WOOD)
                    .noCollision().instabreak().sound(net.minecraft.world.level.block.SoundType.CROP)
                    .pushReaction(net.minecraft.world.level.material.PushReaction.POPPED));
    public static final DeferredItem<BlockItem> CROP_STICKS_ITEM = ITEMS.registerSimpleBlockItem(CROP_STICKS);

    /** Seed Bags: one item, stamped with a Seed. */
    public static final DeferredItem<com.belvatix.item.SeedBagItem> SEED_BAG =
            ITEMS.registerItem("seed_bag", com.belvatix.item.SeedBagItem::new);

    /**
     * The seed analyzer glows at 5 while lit.
     */
    public static final DeferredBlock<SeedAnalyzerBlock> SEED_ANALYZER = BLOCKS.registerBlock(
            "seed_analyzer", SeedAnalyzerBlock::new,
            p -> casingProperties(p).lightLevel(state -> state.getValue(MachineBlock.LIT) ? 5 : 0));
    public static final DeferredItem<BlockItem> SEED_ANALYZER_ITEM = ITEMS.registerSimpleBlockItem(SEED_ANALYZER);

    /**
     * The teleporter glows at 7 while lit.
     */
    public static final DeferredBlock<TeleporterBlock> TELEPORTER = BLOCKS.registerBlock(
            "teleporter", TeleporterBlock::new,
            p -> casingProperties(p).lightLevel(state -> state.getValue(MachineBlock.LIT) ? 7 : 0));
    public static final DeferredItem<BlockItem> TELEPORTER_ITEM = ITEMS.registerSimpleBlockItem(TELEPORTER);

    /**
     * A plain registerItem call with the item's own constructor and no extra properties.
     */
    public static final DeferredItem<DestinationCardItem> DESTINATION_CARD =
            ITEMS.registerItem("destination_card", DestinationCardItem::new);

    /** Lightning Rods, HV/EV/IV. */
    public static final List<VoltageTier> LIGHTNING_ROD_TIERS =
            List.of(VoltageTier.HV, VoltageTier.EV, VoltageTier.IV);
    public static final Map<VoltageTier, DeferredBlock<LightningRodBlock>> LIGHTNING_RODS =
            new EnumMap<>(VoltageTier.class);
    public static final Map<VoltageTier, DeferredItem<BlockItem>> LIGHTNING_ROD_ITEMS =
            new EnumMap<>(VoltageTier.class);
    static {
        // Gives ids hv_lightning_rod, ev_lightning_rod and iv_lightning_rod, each glowing at 7
        // while lit.
        for (VoltageTier tier : LIGHTNING_ROD_TIERS) {
            DeferredBlock<LightningRodBlock> block = BLOCKS.registerBlock(
                    tier.name().toLowerCase(Locale.ROOT) + "_lightning_rod",
                    p -> new LightningRodBlock(p, tier),
                    p -> casingProperties(p).lightLevel(state -> state.getValue(MachineBlock.LIT) ? 7 : 0));
            LIGHTNING_RODS.put(tier, block);
            LIGHTNING_ROD_ITEMS.put(tier, ITEMS.registerSimpleBlockItem(block));
        }
    }

    /** The extra tools: one item per (kind, head material). */
    public static final Map<com.belvatix.tool.ExtraToolKind, Map<com.belvatix.tool.ToolHead, DeferredItem<ExtraToolItem>>>
            EXTRA_TOOLS;
    static {
        // Nested enum maps: the outer key is the tool kind, the inner key the head. This registers
        // kinds times heads items, each id taken from kind.itemId(head).
        EXTRA_TOOLS = new EnumMap<>(com.belvatix.tool.ExtraToolKind.class);
        for (var kind : com.belvatix.tool.ExtraToolKind.values()) {
            Map<com.belvatix.tool.ToolHead, DeferredItem<ExtraToolItem>> byHead =
                    new EnumMap<>(com.belvatix.tool.ToolHead.class);
            for (var head : com.belvatix.tool.ToolHead.values()) {
                // ExtraToolItem.properties derives the item's properties from the same (kind,
                // head) pair that builds the item.
                byHead.put(head, ITEMS.registerItem(kind.itemId(head),
                        p -> new ExtraToolItem(p, kind, head),
                        p -> ExtraToolItem.properties(p, kind, head)));
            }
            // Each inner map is complete before it is stored, so a kind never appears with only
            // part of its heads.
            EXTRA_TOOLS.put(kind, byHead);
        }
    }

    /** Tool parts, one per part and metal, with a die and a mold per part. */
    public static final Map<String, DeferredItem<Item>> TOOL_PARTS;
    public static final Map<com.belvatix.tool.ToolPart, DeferredItem<Item>> TOOL_PART_DIES;
    public static final Map<com.belvatix.tool.ToolPart, DeferredItem<Item>> TOOL_PART_MOLDS;
    static {
        // A LinkedHashMap keeps insertion order, so the creative tab lists parts grouped by part
        // and then by metal, in the order of each part's metals.
        TOOL_PARTS = new java.util.LinkedHashMap<>();
        TOOL_PART_DIES = new EnumMap<>(com.belvatix.tool.ToolPart.class);
        TOOL_PART_MOLDS = new EnumMap<>(com.belvatix.tool.ToolPart.class);
        for (var part : com.belvatix.tool.ToolPart.values()) {
            // Registers one item per metal the part lists. The map key is the same id the item is
            // registered under.
            for (String metal : part.metals)
                TOOL_PARTS.put(part.itemId(metal), ITEMS.registerSimpleItem(part.itemId(metal)));
            // Every part gets exactly one die and one mold, however many metals it has.
            TOOL_PART_DIES.put(part, ITEMS.registerSimpleItem(part.dieId()));
            TOOL_PART_MOLDS.put(part, ITEMS.registerSimpleItem(part.moldId()));
        }
    }

    /** One dust item per chemistry dust. */
    public static final Map<com.belvatix.chem.ChemDust, DeferredItem<Item>> CHEM_DUSTS;
    static {
        // Each dust's id field becomes its item id.
        CHEM_DUSTS = new EnumMap<>(com.belvatix.chem.ChemDust.class);
        for (var dust : com.belvatix.chem.ChemDust.values())
            CHEM_DUSTS.put(dust, ITEMS.registerSimpleItem(dust.id));
    }

    /** Night-vision goggles and the advanced jetpack: toggleable worn gear. */
    public static final DeferredItem<ToggleGearItem> NIGHT_VISION_GOGGLES = ITEMS.registerItem(
            "night_vision_goggles", p -> new ToggleGearItem(p, VoltageTier.LV, 100_000L, "goggles", true),
            p -> ToggleGearItem.wearable(p, EquipmentSlot.HEAD, "night_vision_goggles"));
    /**
     * Worn in the chest slot, where the goggles go on the head. Both are ToggleGearItems built
     * with a voltage tier and a long amount: HV and 6,400,000 here, against LV and 100,000 for the
     * goggles.
     */
    public static final DeferredItem<ToggleGearItem> ADVANCED_JETPACK = ITEMS.registerItem(
            "advanced_jetpack", p -> new ToggleGearItem(p, VoltageTier.HV, 6_400_000L, "hover", false),
            p -> ToggleGearItem.wearable(p, EquipmentSlot.CHEST, "advanced_jetpack"));

    /** The Eternal Battery: a CV battery holding a thousand times a normal CV battery. */
    public static final long ETERNAL_BATTERY_CAPACITY = 1_000L * ElectricBalance.batteryCapacity(VoltageTier.CV);
    /**
     * Built with ETERNAL_BATTERY_CAPACITY. Its 1_000L literal makes the multiplication by
     * batteryCapacity(CV) run in long arithmetic. The battery stacks to 1.
     */
    public static final DeferredItem<BatteryItem> ETERNAL_BATTERY = ITEMS.registerItem(
            "eternal_battery",
            p -> new BatteryItem(p.stacksTo(1), VoltageTier.CV, ETERNAL_BATTERY_CAPACITY));

    /**
     * A BatteryItem rather than a ToggleGearItem, but given wearable chest-slot properties. It
     * uses the UV tier and MachineGear.GRAVITY_CAPACITY.
     */
    public static final DeferredItem<BatteryItem> GRAVITY_CHESTPLATE = ITEMS.registerItem(
            "gravity_chestplate", p -> new BatteryItem(p, VoltageTier.UV, MachineGear.GRAVITY_CAPACITY),
            p -> ToggleGearItem.wearable(p, EquipmentSlot.CHEST, "gravity_chestplate"));

    /** The Jackhammers, LV and HV. */
    public static final DeferredItem<JackhammerItem> LV_JACKHAMMER = ITEMS.registerItem(
            "lv_jackhammer", p -> new JackhammerItem(p, false),
            p -> ElectricToolItem.mining(p.stacksTo(1), BlockTags.MINEABLE_WITH_PICKAXE,
                    BlockTags.INCORRECT_FOR_IRON_TOOL, 14.0f, 3.0f));
    /**
     * Uses BlockTags.INCORRECT_FOR_NETHERITE_TOOL where the LV jackhammer uses
     * INCORRECT_FOR_IRON_TOOL, so it can harvest pickaxe blocks the LV one cannot. Both
     * jackhammers stack to 1.
     */
    public static final DeferredItem<JackhammerItem> HV_JACKHAMMER = ITEMS.registerItem(
            "hv_jackhammer", p -> new JackhammerItem(p, true),
            p -> ElectricToolItem.mining(p.stacksTo(1), BlockTags.MINEABLE_WITH_PICKAXE,
                    BlockTags.INCORRECT_FOR_NETHERITE_TOOL, 24.0f, 5.0f));

    /** The Coke Oven Hatch: a brick hatch exposing items and a creosote tank. */
    public static final DeferredBlock<CokeOvenHatchBlock> COKE_OVEN_HATCH =
            BLOCKS.registerBlock("coke_oven_hatch", CokeOvenHatchBlock::new, ModBlocks::brickProperties);
    public static final DeferredItem<BlockItem> COKE_OVEN_HATCH_ITEM =
            ITEMS.registerSimpleBlockItem(COKE_OVEN_HATCH);
    /**
     * Valid only on the coke oven hatch. Its item and fluid capabilities below are the hatch's own
     * items() and creosote() handlers, with no wrapper.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CokeOvenHatchBlockEntity>>
            COKE_OVEN_HATCH_ENTITY = BLOCK_ENTITIES.register("coke_oven_hatch", () -> new BlockEntityType<>(
                    CokeOvenHatchBlockEntity::new, COKE_OVEN_HATCH.get()));

    /** The steam machines: bronze bodies by default, casing bodies for the high-pressure ones. */
    public static final java.util.Map<String, DeferredBlock<SteamProcessingBlock>> STEAM_PROCESSORS;
    public static final java.util.Map<String, DeferredItem<BlockItem>> STEAM_PROCESSOR_ITEMS;
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SteamProcessingBlockEntity>>
            STEAM_PROCESSING_ENTITY;
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SteamRockBreakerBlockEntity>>
            STEAM_ROCK_BREAKER_ENTITY;
    static {
        // LinkedHashMaps keep registration order, and the creative tab reuses that order.
        STEAM_PROCESSORS = new java.util.LinkedHashMap<>();
        STEAM_PROCESSOR_ITEMS = new java.util.LinkedHashMap<>();
        // Each row pairs a block id with the name of an AdvancedProcess constant. valueOf throws
        // IllegalArgumentException during class initialisation if a name matches no constant.
        for (String[] machine : new String[][] {
                { "steam_extractor", "EXTRACTING" }, { "steam_centrifuge", "CENTRIFUGING" },
                { "steam_rock_breaker", "ROCK_BREAKING" } }) {
            // Resolved once per machine, outside the pressure loop, so both variants share the
            // constant.
            AdvancedProcess process = AdvancedProcess.valueOf(machine[1]);
            // Makes two variants per machine. false gives steam_extractor with bronze properties;
            // true gives high_pressure_steam_extractor with metal casing properties. That is six
            // blocks in all.
            for (boolean high : new boolean[] { false, true }) {
                String id = (high ? "high_pressure_" : "") + machine[0];
                // process and high are effectively final in each iteration, so each factory
                // captures its own pair.
                var block = BLOCKS.registerBlock(id, p -> new SteamProcessingBlock(p, process, high),
                        high ? MachineMultiblocks::casingProperties : MachineMultiblocks::bronzeProperties);
                // Keyed by the full id. steamProcessors() later sorts the blocks by the id's
                // suffix.
                STEAM_PROCESSORS.put(id, block);
                STEAM_PROCESSOR_ITEMS.put(id, ITEMS.registerSimpleBlockItem(block));
            }
        }
        // The four blocks that are not rock breakers share this entity type.
        // steamProcessors(false) picks them when the type is built.
        STEAM_PROCESSING_ENTITY = BLOCK_ENTITIES.register("steam_processing", () -> new BlockEntityType<>(
                SteamProcessingBlockEntity::new, steamProcessors(false)));
        // The two rock breakers, plain and high pressure, get their own entity type, chosen by ids
        // ending in rock_breaker.
        STEAM_ROCK_BREAKER_ENTITY = BLOCK_ENTITIES.register("steam_rock_breaker", () -> new BlockEntityType<>(
                SteamRockBreakerBlockEntity::new, steamProcessors(true)));
    }

    public static final Map<HandStation, DeferredBlock<HandStationBlock>> HAND_STATIONS =
            new EnumMap<>(HandStation.class);
    public static final Map<HandStation, DeferredItem<BlockItem>> HAND_STATION_ITEMS =
            new EnumMap<>(HandStation.class);
    static {
        // Registers one block per HandStation constant, with the id from station.id. All stations
        // share the wood look; only the bathing pot uses copper sounds.
        for (HandStation station : HandStation.values()) {
            DeferredBlock<HandStationBlock> block = BLOCKS.registerBlock(station.id,
                    p -> new HandStationBlock(p, station),
                    p -> p.mapColor(MapColor.WOOD).strength(2.0f, 3.0f)
                            .sound(station == HandStation.BATHING_POT ? SoundType.COPPER : SoundType.WOOD));
            HAND_STATIONS.put(station, block);
            HAND_STATION_ITEMS.put(station, ITEMS.registerSimpleBlockItem(block));
        }
    }
    /**
     * Declared after the static block that fills HAND_STATIONS. The array is still built lazily
     * from every station's block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HandStationBlockEntity>> HAND_STATION_ENTITY =
            BLOCK_ENTITIES.register("hand_station", () -> new BlockEntityType<>(
                    HandStationBlockEntity::new,
                    HAND_STATIONS.values().stream().map(b -> (Block) b.get()).toArray(Block[]::new)));

    /**
     * A stone-like block: hardness 2, resistance 6, stone sounds, and no tool requirement for
     * drops.
     */
    public static final DeferredBlock<SharpeningWheelBlock> SHARPENING_WHEEL = BLOCKS.registerBlock(
            "sharpening_wheel", SharpeningWheelBlock::new,
            p -> p.mapColor(MapColor.STONE).strength(2.0f, 6.0f).sound(SoundType.STONE));
    public static final DeferredItem<BlockItem> SHARPENING_WHEEL_ITEM = ITEMS.registerSimpleBlockItem(SHARPENING_WHEEL);
    public static final DeferredItem<ChiselItem> CHISEL =
            ITEMS.registerItem("chisel", ChiselItem::new, p -> p.durability(192));
    /**
     * Tongs are a bare Item limited to stacks of one, with no subclass behaviour.
     */
    public static final DeferredItem<Item> TONGS = ITEMS.registerItem("tongs", Item::new, p -> p.stacksTo(1));

    /** The Brick Kiln: a hollow 3 x 3 x 3 cube of bricks. */
    public static final Supplier<MultiblockPattern> BRICK_KILN_PATTERN = Suppliers.memoize(() ->
            new MultiblockPattern("brick_kiln",
                    "A hollow 3 x 3 x 3 cube of Bricks with the controller in the middle of the front face. No power or fuel needed: it fires clay into bricks and terracotta, fire clay into firebricks, sand into glass, cobblestone into stone, stone into smooth stone and netherrack into nether bricks, four at a time.",
                    MachineMultiblocks.BRICK_KILN,
                    Map.of('X', MultiblockPattern.Part.of(() -> Blocks.BRICKS)),
                    new String[] { "XXX", "XXX", "XXX" },
                    new String[] { "XKX", "X X", "XXX" },
                    new String[] { "XXX", "XXX", "XXX" }));
    /**
     * BRICK_KILN_PATTERN names MachineMultiblocks.BRICK_KILN inside a memoized lambda, and this
     * block takes that pattern supplier. The cycle between them resolves on the first get(), after
     * both fields are set. Light is 13 while lit.
     */
    public static final DeferredBlock<PrimitiveFurnaceBlock> BRICK_KILN = BLOCKS.registerBlock("brick_kiln",
            p -> new PrimitiveFurnaceBlock(p, PrimitiveFurnaceBlock.Kind.BRICK_KILN, BRICK_KILN_PATTERN),
            p -> casingProperties(p).sound(SoundType.STONE)
                    .lightLevel(state -> state.getValue(MachineBlock.LIT) ? 13 : 0));
    public static final DeferredItem<BlockItem> BRICK_KILN_ITEM = ITEMS.registerSimpleBlockItem(BRICK_KILN);

    /**
     * The diamond head gets 256 durability and the tungsten head below gets 1024, four times as
     * much.
     */
    public static final DeferredItem<Item> DIAMOND_GRINDING_HEAD =
            ITEMS.registerItem("diamond_grinding_head", Item::new, p -> p.durability(256));
    public static final DeferredItem<Item> TUNGSTEN_GRINDING_HEAD =
            ITEMS.registerItem("tungsten_grinding_head", Item::new, p -> p.durability(1024));
    /** One item per plant catalyst, its durability the catalyst's uses. */
    public static final List<DeferredItem<Item>> CATALYST_ITEMS = Arrays.stream(PlantCatalyst.values())
            .map(c -> ITEMS.registerItem(c.id, Item::new, p -> p.durability(c.uses))).toList();

    /**
     * The burning box is red, needs the right tool to drop, and glows at 13 while lit. Its item
     * and fluid capabilities are registered for its entity below.
     */
    public static final DeferredBlock<BurningBoxBlock> BURNING_BOX = BLOCKS.registerBlock(
            "burning_box", BurningBoxBlock::new,
            p -> p.mapColor(MapColor.COLOR_RED).strength(2.5f, 6.0f).sound(SoundType.STONE)
                    .requiresCorrectToolForDrops()
                    .lightLevel(state -> state.getValue(MachineBlock.LIT) ? 13 : 0));
    public static final DeferredItem<BlockItem> BURNING_BOX_ITEM = ITEMS.registerSimpleBlockItem(BURNING_BOX);
    /**
     * Valid only on the burning box block, read when the type is built.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BurningBoxBlockEntity>> BURNING_BOX_ENTITY =
            BLOCK_ENTITIES.register("burning_box", () -> new BlockEntityType<>(
                    BurningBoxBlockEntity::new, BURNING_BOX.get()));

    /**
     * Same hardness family as the burning box but without a light level.
     */
    public static final DeferredBlock<CrucibleBlock> CRUCIBLE = BLOCKS.registerBlock(
            "crucible", CrucibleBlock::new,
            p -> p.mapColor(MapColor.COLOR_RED).strength(2.0f, 6.0f).sound(SoundType.STONE)
                    .requiresCorrectToolForDrops());
    public static final DeferredItem<BlockItem> CRUCIBLE_ITEM = ITEMS.registerSimpleBlockItem(CRUCIBLE);
    /**
     * Valid only on the crucible block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CrucibleBlockEntity>> CRUCIBLE_ENTITY =
            BLOCK_ENTITIES.register("crucible", () -> new BlockEntityType<>(
                    CrucibleBlockEntity::new, CRUCIBLE.get()));

    /** Ceramic molds per shape: unfired ones stack to 16, fired ones wear out after 32 casts. */
    public static final Map<CeramicMoldItem.Shape, DeferredItem<CeramicMoldItem>> UNFIRED_MOLDS =
            new EnumMap<>(CeramicMoldItem.Shape.class);
    public static final Map<CeramicMoldItem.Shape, DeferredItem<CeramicMoldItem>> CERAMIC_MOLDS =
            new EnumMap<>(CeramicMoldItem.Shape.class);
    static {
        // Registers two molds per shape. The unfired mold stacks to 16; the ceramic mold has 32
        // durability and is built with true where the unfired one gets false. Ids are unfired_,
        // then shape.id, then _mold, and the same with ceramic_.
        for (CeramicMoldItem.Shape shape : CeramicMoldItem.Shape.values()) {
            UNFIRED_MOLDS.put(shape, ITEMS.registerItem("unfired_" + shape.id + "_mold",
                    p -> new CeramicMoldItem(p, shape, false), p -> p.stacksTo(16)));
            CERAMIC_MOLDS.put(shape, ITEMS.registerItem("ceramic_" + shape.id + "_mold",
                    p -> new CeramicMoldItem(p, shape, true), p -> p.durability(32)));
        }
    }

    /**
     * Resistance 1200 with anvil sounds. noOcclusion stops the block from hiding the faces of its
     * neighbours.
     */
    public static final DeferredBlock<ForgingAnvilBlock> FORGING_ANVIL = BLOCKS.registerBlock(
            "forging_anvil", ForgingAnvilBlock::new,
            p -> p.mapColor(MapColor.METAL).strength(5.0f, 1200.0f).requiresCorrectToolForDrops()
                    .sound(SoundType.ANVIL).noOcclusion());
    public static final DeferredItem<BlockItem> FORGING_ANVIL_ITEM = ITEMS.registerSimpleBlockItem(FORGING_ANVIL);
    /**
     * Valid only on the forging anvil block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ForgingAnvilBlockEntity>> FORGING_ANVIL_ENTITY =
            BLOCK_ENTITIES.register("forging_anvil", () -> new BlockEntityType<>(
                    ForgingAnvilBlockEntity::new, FORGING_ANVIL.get()));

    public static final DeferredItem<ProspectorItem> PROSPECTOR =
            ITEMS.registerItem("prospector", p -> new ProspectorItem(p, false));
    /**
     * Same item class as PROSPECTOR, built with true instead of false.
     */
    public static final DeferredItem<ProspectorItem> ADVANCED_PROSPECTOR =
            ITEMS.registerItem("advanced_prospector", p -> new ProspectorItem(p, true));

    public static final DeferredBlock<MonitorScreenBlock> MONITOR_SCREEN = BLOCKS.registerBlock(
            "monitor_screen", MonitorScreenBlock::new, MachineMultiblocks::casingProperties);
    public static final DeferredItem<BlockItem> MONITOR_SCREEN_ITEM = ITEMS.registerSimpleBlockItem(MONITOR_SCREEN);
    /**
     * Monitor controller: casing properties, glowing at 6 while lit. The screen above has no light
     * level.
     */
    public static final DeferredBlock<MonitorControllerBlock> MONITOR_CONTROLLER = BLOCKS.registerBlock(
            "monitor_controller", MonitorControllerBlock::new,
            p -> casingProperties(p).lightLevel(state -> state.getValue(MachineBlock.LIT) ? 6 : 0));
    public static final DeferredItem<BlockItem> MONITOR_CONTROLLER_ITEM =
            ITEMS.registerSimpleBlockItem(MONITOR_CONTROLLER);

    /** Pattern key of the compute array's component slots. */
    public static final char SLOT = 'S';
    public static final DeferredBlock<Block> COMPUTER_CASING =
            BLOCKS.registerSimpleBlock("computer_casing", MachineMultiblocks::casingProperties);
    public static final DeferredItem<BlockItem> COMPUTER_CASING_ITEM = ITEMS.registerSimpleBlockItem(COMPUTER_CASING);
    public static final DeferredBlock<ComputeBlocks.OpticalPort> OPTICAL_PORT = BLOCKS.registerBlock(
            "optical_port", ComputeBlocks.OpticalPort::new, MachineMultiblocks::casingProperties);
    public static final DeferredItem<BlockItem> OPTICAL_PORT_ITEM = ITEMS.registerSimpleBlockItem(OPTICAL_PORT);
    public static final DeferredBlock<ComputeBlocks.ComponentSlot> COMPONENT_SLOT = BLOCKS.registerBlock(
            "component_slot", ComputeBlocks.ComponentSlot::new, MachineMultiblocks::casingProperties);
    public static final DeferredItem<BlockItem> COMPONENT_SLOT_ITEM = ITEMS.registerSimpleBlockItem(COMPONENT_SLOT);
    /**
     * Controller for the compute array, glowing at 8 while lit. The MachineRegistries value is
     * read when the block is constructed during registration.
     */
    public static final DeferredBlock<ComputeBlocks.Controller> COMPUTE_ARRAY = BLOCKS.registerBlock(
            "compute_array", p -> new ComputeBlocks.Controller(p, MachineRegistries.COMPUTE_ARRAY),
            p -> casingProperties(p).lightLevel(state -> state.getValue(MachineBlock.LIT) ? 8 : 0));
    public static final DeferredItem<BlockItem> COMPUTE_ARRAY_ITEM = ITEMS.registerSimpleBlockItem(COMPUTE_ARRAY);
    public static final DeferredBlock<ComputeBlocks.Controller> RESEARCH_STATION = BLOCKS.registerBlock(
            "research_station", p -> new ComputeBlocks.Controller(p, MachineRegistries.RESEARCH_STATION),
            p -> casingProperties(p).lightLevel(state -> state.getValue(MachineBlock.LIT) ? 8 : 0));
    public static final DeferredItem<BlockItem> RESEARCH_STATION_ITEM = ITEMS.registerSimpleBlockItem(RESEARCH_STATION);
    /**
     * The data bank uses the same Controller class with its own registry value and glows at 6
     * while lit.
     */
    public static final DeferredBlock<ComputeBlocks.Controller> DATA_BANK = BLOCKS.registerBlock(
            "data_bank", p -> new ComputeBlocks.Controller(p, MachineRegistries.DATA_BANK),
            p -> casingProperties(p).lightLevel(state -> state.getValue(MachineBlock.LIT) ? 6 : 0));
    public static final DeferredItem<BlockItem> DATA_BANK_ITEM = ITEMS.registerSimpleBlockItem(DATA_BANK);

    /**
     * Five layers of three rows each. The bottom layer holds the controller at K, the next three
     * have 'S' in the middle three cells of the front row, and the top layer is solid. That puts
     * three slots in each of three layers, the 3 x 3 grid of nine.
     */
    public static final Supplier<MultiblockPattern> COMPUTE_ARRAY_PATTERN = Suppliers.memoize(() -> {
        String[] solid = { "XXXXX", "XXXXX", "XXXXX" };
        String[] slots = { "XSSSX", "XXXXX", "XXXXX" };
        // 'X' is computerShell(), so casings and optical ports are both accepted at every X.
        // opticalPorts() later finds which X cells hold ports.
        return new MultiblockPattern("compute_array",
                "5 wide, 5 tall and 3 deep of Computer Casing. The front face holds a 3 x 3 grid of Component Slots in the middle, with the controller in the middle of the bottom row below them. Casings can be swapped for Energy Hatches (IV), an Input Hatch (Coolant for liquid cooling) and an Output Hatch (Hot Coolant), a Maintenance Port and Optical Ports.",
                COMPUTE_ARRAY,
                Map.of('X', computerShell(), 'S', MultiblockPattern.Part.of(COMPONENT_SLOT)),
                new String[] { "XXKXX", "XXXXX", "XXXXX" }, slots, slots, slots, solid);
    });
    /**
     * A hollow 3 x 3 x 3 cube: the blank centre of the middle layer is the hollow, and K sits in
     * that layer's front row.
     */
    public static final Supplier<MultiblockPattern> RESEARCH_STATION_PATTERN = Suppliers.memoize(() ->
            new MultiblockPattern("research_station",
                    "A hollow 3 x 3 x 3 cube of Computer Casing with the controller in the middle of the front face. Casings can be swapped for an Energy Hatch, a Maintenance Port and an Optical Port (compute comes in there).",
                    RESEARCH_STATION, Map.of('X', computerShell()),
                    new String[] { "XXX", "XXX", "XXX" },
                    new String[] { "XKX", "X X", "XXX" },
                    new String[] { "XXX", "XXX", "XXX" }));
    /**
     * Two layers of two rows, three wide, which makes 3 x 2 x 2. The controller sits at K in the
     * bottom layer's front row.
     */
    public static final Supplier<MultiblockPattern> DATA_BANK_PATTERN = Suppliers.memoize(() ->
            new MultiblockPattern("data_bank",
                    "3 wide, 2 tall and 2 deep of Computer Casing with the controller in the middle of the front's bottom row. Casings can be swapped for an Energy Hatch and Optical Ports.",
                    DATA_BANK, Map.of('X', computerShell()),
                    new String[] { "XKX", "XXX" },
                    new String[] { "XXX", "XXX" }));

    /** Pattern keys of the fission reactor's core and roof. */
    public static final char CORE = 'I';
    /**
     * CORE and ROOF must stay equal to the 'I' and 'T' literals in FISSION_PATTERN, which writes
     * those characters directly.
     */
    public static final char ROOF = 'T';
    public static final DeferredBlock<Block> REACTOR_CASING =
            BLOCKS.registerSimpleBlock("reactor_casing", MachineMultiblocks::casingProperties);
    public static final DeferredItem<BlockItem> REACTOR_CASING_ITEM = ITEMS.registerSimpleBlockItem(REACTOR_CASING);
    /**
     * Reactor glass uses glass sounds and no occlusion. Mobs never spawn on it, it conducts no
     * redstone, and it never suffocates entities inside it.
     */
    public static final DeferredBlock<TransparentBlock> REACTOR_GLASS = BLOCKS.registerBlock(
            "reactor_glass", TransparentBlock::new,
            p -> casingProperties(p).sound(SoundType.GLASS).noOcclusion()
                    .isValidSpawn((s, l, pos, e) -> false)
                    .isRedstoneConductor((s, l, pos) -> false)
                    .isSuffocating((s, l, pos) -> false));
    public static final DeferredItem<BlockItem> REACTOR_GLASS_ITEM = ITEMS.registerSimpleBlockItem(REACTOR_GLASS);
    public static final DeferredBlock<FuelChannelBlock> FUEL_CHANNEL = BLOCKS.registerBlock(
            "fuel_channel", FuelChannelBlock::new, MachineMultiblocks::casingProperties);
    public static final DeferredItem<BlockItem> FUEL_CHANNEL_ITEM = ITEMS.registerSimpleBlockItem(FUEL_CHANNEL);
    public static final DeferredBlock<ControlRodBlock> CONTROL_ROD = BLOCKS.registerBlock(
            "control_rod", ControlRodBlock::new, MachineMultiblocks::casingProperties);
    public static final DeferredItem<BlockItem> CONTROL_ROD_ITEM = ITEMS.registerSimpleBlockItem(CONTROL_ROD);
    public static final DeferredBlock<Block> REACTOR_HEAT_SINK =
            BLOCKS.registerSimpleBlock("reactor_heat_sink", MachineMultiblocks::casingProperties);
    public static final DeferredItem<BlockItem> REACTOR_HEAT_SINK_ITEM = ITEMS.registerSimpleBlockItem(REACTOR_HEAT_SINK);
    public static final DeferredBlock<Block> ADVANCED_REACTOR_HEAT_SINK =
            BLOCKS.registerSimpleBlock("advanced_reactor_heat_sink", MachineMultiblocks::casingProperties);
    public static final DeferredItem<BlockItem> ADVANCED_REACTOR_HEAT_SINK_ITEM =
            ITEMS.registerSimpleBlockItem(ADVANCED_REACTOR_HEAT_SINK);
    public static final DeferredBlock<Block> NEUTRON_REFLECTOR =
            BLOCKS.registerSimpleBlock("neutron_reflector", MachineMultiblocks::casingProperties);
    public static final DeferredItem<BlockItem> NEUTRON_REFLECTOR_ITEM = ITEMS.registerSimpleBlockItem(NEUTRON_REFLECTOR);
    /**
     * Fission controller: casing properties, glowing at 10 while lit.
     */
    public static final DeferredBlock<FissionReactorBlock> FISSION_REACTOR = BLOCKS.registerBlock(
            "fission_reactor", p -> new FissionReactorBlock(p, MachineRegistries.FISSION_REACTOR),
            p -> casingProperties(p).lightLevel(state -> state.getValue(MachineBlock.LIT) ? 10 : 0));
    /**
     * Every reactor part registered above has its own item, and the creative tab lists each one
     * after this controller.
     */
    public static final DeferredItem<BlockItem> FISSION_REACTOR_ITEM = ITEMS.registerSimpleBlockItem(FISSION_REACTOR);

    /** The fission reactor: a 5 x 5 x 5 box round a 3 x 3 x 3 core. */
    public static final Supplier<MultiblockPattern> FISSION_PATTERN = Suppliers.memoize(() -> {
        // Floor layer: all 'X', Reactor Casing or a hatch.
        String[] solid = { "XXXXX", "XXXXX", "XXXXX", "XXXXX", "XXXXX" };
        // Middle wall layers: 'W' accepts casing or glass around a 3 x 3 of 'I' core cells.
        String[] wall = { "WWWWW", "WIIIW", "WIIIW", "WIIIW", "WWWWW" };
        // Five layers: floor, the wall layer with K in the front row, two more wall layers, and a
        // roof whose inner 3 x 3 is 'T'. Three layers of 3 x 3 'I' cells make the 27-cell core.
        // 'I' also accepts air, so an empty core cell still matches.
        return new MultiblockPattern("fission_reactor",
                "A 5 x 5 x 5 box. Floor and roof edge: Reactor Casing; the four walls: Reactor Casing or Reactor Glass; the controller in the middle of the front wall's lowest row. The 3 x 3 x 3 core inside holds Fuel Channels and Control Rods, heat sinks and Neutron Reflectors (or air); the middle 3 x 3 of the roof is casing or more Control Rods. Casings and walls can hold Input Buses (fuel rods), Output Buses (spent rods), Input Hatches (water or Coolant), Output Hatches (steam or Hot Coolant) and a Maintenance Port.",
                FISSION_REACTOR,
                Map.of('X', MultiblockPattern.Part.casingOrHatch(REACTOR_CASING),
                        'W', new MultiblockPattern.Part(List.of(REACTOR_CASING, REACTOR_GLASS), true),
                        'I', MultiblockPattern.Part.of(FUEL_CHANNEL, CONTROL_ROD, () -> Blocks.AIR, REACTOR_HEAT_SINK,
                                ADVANCED_REACTOR_HEAT_SINK, NEUTRON_REFLECTOR),
                        'T', new MultiblockPattern.Part(List.of(REACTOR_CASING, CONTROL_ROD), true)),
                solid,
                new String[] { "WWKWW", "WIIIW", "WIIIW", "WIIIW", "WWWWW" }, wall, wall,
                new String[] { "XXXXX", "XTTTX", "XTTTX", "XTTTX", "XXXXX" });
    });

    /**
     * The outer key is the helper kind; the inner key is a voltage tier from HelperKind.TIERS.
     */
    public static final Map<HelperKind, Map<VoltageTier, DeferredBlock<HelperMachineBlock>>> HELPERS =
            new EnumMap<>(HelperKind.class);
    public static final Map<HelperKind, Map<VoltageTier, DeferredItem<BlockItem>>> HELPER_ITEMS =
            new EnumMap<>(HelperKind.class);
    static {
        // Every kind gets one block per tier in HelperKind.TIERS, with the id from
        // kind.blockId(tier). Both inner maps are fully built before they are stored.
        for (HelperKind kind : HelperKind.values()) {
            Map<VoltageTier, DeferredBlock<HelperMachineBlock>> blocks = new EnumMap<>(VoltageTier.class);
            Map<VoltageTier, DeferredItem<BlockItem>> items = new EnumMap<>(VoltageTier.class);
            for (VoltageTier tier : HelperKind.TIERS) {
                DeferredBlock<HelperMachineBlock> block = BLOCKS.registerBlock(kind.blockId(tier),
                        p -> new HelperMachineBlock(p, kind, tier), MachineMultiblocks::casingProperties);
                blocks.put(tier, block);
                items.put(tier, ITEMS.registerSimpleBlockItem(block));
            }
            // HELPERS and HELPER_ITEMS end up with the same kinds and, inside each, the same
            // tiers.
            HELPERS.put(kind, blocks);
            HELPER_ITEMS.put(kind, items);
        }
    }

    public static final Map<DrillingRigTier, DeferredBlock<MultiblockControllerBlock>> RIGS =
            new EnumMap<>(DrillingRigTier.class);
    public static final Map<DrillingRigTier, DeferredBlock<Block>> RIG_CASINGS =
            new EnumMap<>(DrillingRigTier.class);
    public static final Map<DrillingRigTier, DeferredItem<BlockItem>> RIG_ITEMS =
            new EnumMap<>(DrillingRigTier.class);
    public static final Map<DrillingRigTier, DeferredItem<BlockItem>> RIG_CASING_ITEMS =
            new EnumMap<>(DrillingRigTier.class);
    /**
     * Cache for rigPattern(): one pattern per rig tier, built on first request.
     */
    private static final Map<DrillingRigTier, MultiblockPattern> RIG_PATTERNS =
            new EnumMap<>(DrillingRigTier.class);
    /**
     * One block entity type for every rig controller. The array is built lazily, after the static
     * block below has filled RIGS.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DeepDrillingRigBlockEntity>> DRILLING_RIG =
            BLOCK_ENTITIES.register("deep_drilling_rig", () -> new BlockEntityType<>(
                    DeepDrillingRigBlockEntity::new,
                    RIGS.values().stream().map(b -> (Block) b.get()).toArray(Block[]::new)));
    static {
        // For each rig tier, registers a casing block and item under rig.casingId, then the
        // controller under rig.id. The controller's factory hands the shared DRILLING_RIG type to
        // MultiblockControllerBlock.
        for (DrillingRigTier rig : DrillingRigTier.values()) {
            DeferredBlock<Block> casing = BLOCKS.registerSimpleBlock(rig.casingId, MachineMultiblocks::casingProperties);
            RIG_CASINGS.put(rig, casing);
            RIG_CASING_ITEMS.put(rig, ITEMS.registerSimpleBlockItem(casing));
            DeferredBlock<MultiblockControllerBlock> controller = BLOCKS.registerBlock(rig.id,
                    p -> new MultiblockControllerBlock(p, DRILLING_RIG), MachineMultiblocks::casingProperties);
            RIGS.put(rig, controller);
            RIG_ITEMS.put(rig, ITEMS.registerSimpleBlockItem(controller));
        }
        // Steam kinds reuse casing blocks and items registered elsewhere under the same id.
        for (IndustrialKind kind : IndustrialKind.values()) {
            // Built from the same casingId the non-steam branch registers under, so both branches
            // refer to belvatix plus the kind's casingId.
            Identifier casingId = Identifier.fromNamespaceAndPath("belvatix", kind.casingId);
            // Steam kinds get a handle created from the id alone, not a new registration.
            DeferredBlock<Block> casing = kind.steam() ? DeferredBlock.createBlock(casingId)
                    : BLOCKS.registerSimpleBlock(kind.casingId, MachineMultiblocks::casingProperties);
            CASINGS.put(kind, casing);
            CASING_ITEMS.put(kind,
                    kind.steam() ? DeferredItem.createItem(casingId) : ITEMS.registerSimpleBlockItem(casing));
            // The controller receives the shared INDUSTRIAL type and a supplier that defers to
            // pattern(kind), so no pattern is built during registration. It also receives the
            // kind's carrier and a voltage tier: ULV for steam kinds, HV otherwise. Steam
            // controllers use bronze properties.
            DeferredBlock<ProcessingMultiblockBlock> controller = BLOCKS.registerBlock(kind.id,
                    p -> new ProcessingMultiblockBlock(p, INDUSTRIAL, () -> pattern(kind), kind.carrier,
                            kind.steam() ? VoltageTier.ULV : VoltageTier.HV),
                    kind.steam() ? MachineMultiblocks::bronzeProperties : MachineMultiblocks::casingProperties);
            // CONTROLLERS is complete once this loop ends, before the INDUSTRIAL type or any
            // pattern reads it.
            CONTROLLERS.put(kind, controller);
            CONTROLLER_ITEMS.put(kind, ITEMS.registerSimpleBlockItem(controller));
        }
    }

    /**
     * tieredCasings() returns the precision casings as the second and third grades, after the
     * kind's own casing.
     */
    public static final DeferredBlock<Block> PRECISION_CASING_MK2 =
            BLOCKS.registerSimpleBlock("precision_casing_mk2", MachineMultiblocks::casingProperties);
    public static final DeferredItem<BlockItem> PRECISION_CASING_MK2_ITEM = ITEMS.registerSimpleBlockItem(PRECISION_CASING_MK2);
    public static final DeferredBlock<Block> PRECISION_CASING_MK3 =
            BLOCKS.registerSimpleBlock("precision_casing_mk3", MachineMultiblocks::casingProperties);
    public static final DeferredItem<BlockItem> PRECISION_CASING_MK3_ITEM = ITEMS.registerSimpleBlockItem(PRECISION_CASING_MK3);
    /**
     * The component casings play the same role, but only for the component assembly line.
     */
    public static final DeferredBlock<Block> COMPONENT_CASING_MK2 =
            BLOCKS.registerSimpleBlock("component_casing_mk2", MachineMultiblocks::casingProperties);
    public static final DeferredItem<BlockItem> COMPONENT_CASING_MK2_ITEM = ITEMS.registerSimpleBlockItem(COMPONENT_CASING_MK2);
    public static final DeferredBlock<Block> COMPONENT_CASING_MK3 =
            BLOCKS.registerSimpleBlock("component_casing_mk3", MachineMultiblocks::casingProperties);
    public static final DeferredItem<BlockItem> COMPONENT_CASING_MK3_ITEM = ITEMS.registerSimpleBlockItem(COMPONENT_CASING_MK3);

    public static final DeferredBlock<Block> ALLOY_SMELTER_CASING =
            BLOCKS.registerSimpleBlock("alloy_smelter_casing", MachineMultiblocks::casingProperties);
    public static final DeferredItem<BlockItem> ALLOY_SMELTER_CASING_ITEM = ITEMS.registerSimpleBlockItem(ALLOY_SMELTER_CASING);
    /**
     * Again uses forward references through the class name. The factory names the entity type and
     * the pattern declared below, and both are read only when the block is built or its pattern is
     * requested.
     */
    public static final DeferredBlock<ProcessingMultiblockBlock> ALLOY_BLAST_SMELTER = BLOCKS.registerBlock(
            "alloy_blast_smelter",
            p -> new ProcessingMultiblockBlock(p, MachineMultiblocks.ALLOY_BLAST_SMELTER_ENTITY,
                    () -> MachineMultiblocks.ALLOY_BLAST_SMELTER_PATTERN.get(),
                    AdvancedProcess.ALLOY_BLAST_SMELTING, VoltageTier.HV),
            p -> casingProperties(p).lightLevel(state -> state.getValue(MachineBlock.LIT) ? 12 : 0));
    public static final DeferredItem<BlockItem> ALLOY_BLAST_SMELTER_ITEM = ITEMS.registerSimpleBlockItem(ALLOY_BLAST_SMELTER);
    /**
     * Valid only on the alloy blast smelter block, read after that block exists.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AlloyBlastSmelterBlockEntity>> ALLOY_BLAST_SMELTER_ENTITY =
            BLOCK_ENTITIES.register("alloy_blast_smelter", () -> new BlockEntityType<>(
                    AlloyBlastSmelterBlockEntity::new, ALLOY_BLAST_SMELTER.get()));
    /**
     * Five layers: casing floor with the controller, two coil rings around an empty centre, a
     * casing ring, and a full casing roof.
     */
    public static final Supplier<MultiblockPattern> ALLOY_BLAST_SMELTER_PATTERN = Suppliers.memoize(() ->
            new MultiblockPattern("alloy_blast_smelter",
                    "3 x 3 wide, 5 tall, built behind the controller. Bottom: 8 Alloy Smelter Casings around the controller.             Next two layers: rings of 8 coils (the coolest coil counts, as in the Electric Blast Furnace) around an empty centre.             Then a ring of 8 casings, and a roof of 9.             Any casing can be swapped for an Input Bus, Output Hatch, Energy Hatch or Maintenance Port.",
                    ALLOY_BLAST_SMELTER,
                    Map.of('A', MultiblockPattern.Part.casingOrHatch(ALLOY_SMELTER_CASING),
                            'C', CoilTier.part()),
                    new String[] { "AKA", "AAA", "AAA" },
                    new String[] { "CCC", "C C", "CCC" },
                    new String[] { "CCC", "C C", "CCC" },
                    new String[] { "AAA", "A A", "AAA" },
                    new String[] { "AAA", "AAA", "AAA" }));

    /**
     * The bronze look for the low-pressure steam machines and the steam controllers: orange,
     * hardness 3.5, resistance 6, right tool needed, copper sounds.
     */
    private static BlockBehaviour.Properties bronzeProperties(BlockBehaviour.Properties p) {
        return p.mapColor(MapColor.COLOR_ORANGE).strength(3.5f, 6.0f).requiresCorrectToolForDrops()
                .sound(SoundType.COPPER);
    }

    /** A process available at bronze power: alloy smelting, the steam machines, or a steam
     *  industrial kind. */
    public static boolean steamRuns(com.belvatix.machine.AdvancedProcess process) {
        // Three checks, and the first match wins: plain alloy smelting, any registered steam
        // processor block carrying this process, or any steam industrial kind that lists it. The
        // loop calls get() on each steam block, so it only works once blocks are registered.
        if (process == com.belvatix.machine.AdvancedProcess.ALLOY_SMELTING) return true;
        // Checks the six steam blocks; CENTRIFUGING, for example, matches steam_centrifuge and its
        // high-pressure twin.
        for (var block : STEAM_PROCESSORS.values()) if (block.get().process == process) return true;
        for (IndustrialKind kind : IndustrialKind.values())
            if (kind.steam() && kind.processes.contains(process)) return true;
        return false;
    }

    /** The same, from a recipe's name. */
    public static boolean steamRuns(String recipeName) {
        // Returns the answer for the first process whose recipeName equals the argument. A name
        // that matches no process gives false.
        for (var process : com.belvatix.machine.AdvancedProcess.values())
            if (process.recipeName.equals(recipeName)) return steamRuns(process);
        return false;
    }

    /**
     * Splits the six steam blocks by id. true keeps the two ids ending in rock_breaker; false
     * keeps the other four. It is called from the block entity type suppliers, so the blocks are
     * registered by then.
     */
    private static Block[] steamProcessors(boolean rockBreakers) {
        return STEAM_PROCESSORS.entrySet().stream()
                .filter(e -> e.getKey().endsWith("rock_breaker") == rockBreakers)
                .map(e -> (Block) e.getValue().get()).toArray(Block[]::new);
    }

    /** A casing of the shell, or one of its optical ports. */
    private static MultiblockPattern.Part computerShell() {
        // Shared by the compute array, research station and data bank patterns. Each call builds a
        // new Part.
        return new MultiblockPattern.Part(List.of(COMPUTER_CASING, OPTICAL_PORT), true);
    }

    /** The 'X' positions of a matched pattern that hold an optical port. */
    public static List<BlockPos> opticalPorts(ServerLevel level, MultiblockPattern pattern,
                                              BlockPos controller, Direction facing) {
        // Resolves the 'X' cells for this controller position and facing, then keeps those whose
        // current state is an optical port. It returns an empty list when none are. It is only
        // meaningful for patterns whose 'X' is computerShell().
        return pattern.positionsOf(level, controller, facing, 'X').stream()
                .filter(pos -> level.getBlockState(pos).is(OPTICAL_PORT.get())).toList();
    }

    /** The rig's pattern, memoized per tier. */
    public static MultiblockPattern rigPattern(DrillingRigTier rig) {
        // Built on the first request for a tier and cached in RIG_PATTERNS.
        return RIG_PATTERNS.computeIfAbsent(rig, r -> {
            // One base layer plus derrickHeight frame layers; a derrick height of 4 gives 5 layers
            // and 4 Steel Frames.
            String[][] layers = new String[1 + r.derrickHeight][];
            // The base is 3 x 3 with the controller at K in the middle of the front row.
            layers[0] = new String[] { "CKC", "CCC", "CCC" };
            // Each derrick layer has 'F' only in the centre cell, directly above the middle of the
            // base.
            for (int i = 1; i < layers.length; i++) layers[i] = new String[] { "...", ".F.", "..." };
            // The description's numbers come from the tier enum: casing name, derrick height, tier
            // name, EU per tick and rate multiplier. Changing a DrillingRigTier value changes this
            // text too.
            return new MultiblockPattern(r.id,
                    ("A 3 x 3 base of %s with the controller in the middle of the front edge, and a derrick of %d "
                            + "Steel Frames standing on the centre. Needs an %s Energy Hatch (%d EU/t) and an Output Hatch in "
                            + "the base; it pumps the deposit under it %d times as fast as the MV Drilling Rig.")
                            .formatted(r.casingName, r.derrickHeight, r.tier.name(), r.euPerTick, r.rateMultiplier),
                    RIGS.get(r),
                    Map.of('C', MultiblockPattern.Part.casingOrHatch(RIG_CASINGS.get(r)),
                            'F', MultiblockPattern.Part.of(ModBlocks.STEEL_FRAME)),
                    layers);
        });
    }

    /** A rig's tier, read off its controller block. */
    public static DrillingRigTier rigTierOf(Block controller) {
        // A linear scan by identity over the registered rig controllers. Any other block throws
        // IllegalArgumentException instead of returning null.
        for (var entry : RIGS.entrySet()) if (entry.getValue().get() == controller) return entry.getKey();
        throw new IllegalArgumentException("Not a drilling rig: " + controller);
    }

    /** The three casing grades a tiered kind accepts, weakest first. */
    public static List<DeferredBlock<Block>> tieredCasings(IndustrialKind kind) {
        // The kind's own casing is grade 1. The component assembly line then takes Component
        // Casings Mk II and III, and every other kind takes Precision Casings Mk II and III.
        // List.of rejects null, so CASINGS must already hold the kind.
        return kind == IndustrialKind.COMPONENT_ASSEMBLY_LINE
                ? List.of(CASINGS.get(kind), COMPONENT_CASING_MK2, COMPONENT_CASING_MK3)
                : List.of(CASINGS.get(kind), PRECISION_CASING_MK2, PRECISION_CASING_MK3);
    }

    /** The weakest casing grade in play (1..3). */
    public static int casingTier(IndustrialKind kind, Level level, MultiblockPattern pattern,
                                 BlockPos controller, Direction facing) {
        // Starts at the best grade, 3, which is casings.size(), and lowers it for each weaker
        // casing found in an 'X' cell.
        List<DeferredBlock<Block>> casings = tieredCasings(kind);
        int tier = casings.size();
        // Only 'X' cells are checked; in the tiered patterns those are all the casing positions.
        for (BlockPos pos : pattern.positionsOf(level, controller, facing, 'X')) {
            var state = level.getBlockState(pos);
            // A grade-1 casing anywhere drops the result to 1, and a grade-2 casing to at most 2.
            // Mk III casings and hatches leave it unchanged. A Mk III shell with one Mk II gives
            // 2; a shell with no grade-1 or grade-2 block gives 3.
            if (state.is(casings.get(0).get())) tier = Math.min(tier, 1);
            else if (state.is(casings.get(1).get())) tier = Math.min(tier, 2);
        }
        return tier;
    }

    /** The kind's multiblock pattern, built once and cached. */
    public static MultiblockPattern pattern(IndustrialKind kind) {
        // Branch order decides the shape when a kind has several flags: steam, chemical plant,
        // coiled mega, mega not 5 tall, coiled, 5-tall mega, tiered taller than 5, tiered, then
        // the plain cube. A coiled mega reaches megaCoiled only because that test comes before the
        // plain coiled one. Every branch caches into PATTERNS.
        if (kind.steam()) return PATTERNS.computeIfAbsent(kind, k -> new MultiblockPattern(
                k.id,
                "A hollow 3 x 3 x 3 cube of Bronze Plated Bricks with the controller in the middle of "
                        + "the front face. Any brick can be an Input or Output Bus or Hatch: pipe steam into an "
                        + "Input Hatch. It runs 8 recipes at once, at bronze steam machine power (8 EU/t each); built wholly of "
                        + "Solid Steel Casings instead, it runs 16 at once at high pressure (32 EU/t).",
                CONTROLLERS.get(k),
                Map.of('X', new MultiblockPattern.Part(List.of(ModBlocks.BRONZE_BRICK_CASING,
                        ModBlocks.SOLID_STEEL_CASING), true)),
                new String[] { "XXX", "XXX", "XXX" },
                new String[] { "XKX", "X X", "XXX" },
                new String[] { "XXX", "XXX", "XXX" }));
        // The Chemical Plant: coils round a pipe casing.
        if (kind == IndustrialKind.CHEMICAL_PLANT) return PATTERNS.computeIfAbsent(kind, k -> new MultiblockPattern(
                k.id,
                ("3 x 3 wide, 4 tall. Bottom: 8 %s around the controller. Next two layers: "
                        + "rings of 8 heating coils (better coils                 run it faster) around a Pipe Casing (steel, titanium or tungstensteel: "
                        + "the weakest caps how many recipes run at                 once). Top: 9 casings. Casings can be swapped for Input/Output "
                        + "Buses and Hatches and Energy Hatches; put a                 catalyst in its inputs to multiply its parallel runs.").formatted(k.casingName),
                CONTROLLERS.get(k),
                Map.of('X', MultiblockPattern.Part.casingOrHatch(CASINGS.get(k)),
                        'C', CoilTier.part(),
                        'P', new MultiblockPattern.Part(List.of(ModBlocks.STEEL_PIPE_CASING,
                                PowerRegistry.TITANIUM_PIPE_CASING, PowerRegistry.TUNGSTENSTEEL_PIPE_CASING), false)),
                new String[] { "XKX", "XXX", "XXX" },
                new String[] { "CCC", "CPC", "CCC" },
                new String[] { "CCC", "CPC", "CCC" },
                new String[] { "XXX", "XXX", "XXX" }));
        // A mega that is also coiled always uses the 7 x 7 coil shaft, whatever its height.
        if (kind.mega && kind.coiled) return PATTERNS.computeIfAbsent(kind,
                k -> megaCoiled(k));
        // Megas of any other height become towers; a height of exactly 5 falls through to the
        // hollow cube further down.
        if (kind.mega && kind.height != 5) return PATTERNS.computeIfAbsent(kind,
                k -> megaTower(k));
        // Coiled kinds that are not megas: 3 x 3 wide and 4 tall, with a casing floor holding the
        // controller, two coil rings around an empty centre, and a casing roof.
        if (kind.coiled) return PATTERNS.computeIfAbsent(kind, k -> new MultiblockPattern(
                k.id,
                ("3 x 3 wide, 4 tall. Bottom: 8 %s around the controller. Next two layers: "
                        + "rings of 8 heating coils (the coolest coil sets the heat, as in the Electric Blast "
                        + "Smelter) around an empty centre. Top: 9 casings. Casings can be swapped for "
                        + "Input/Output Buses and Hatches and Energy Hatches; %s").formatted(k.casingName, parallelText(k)),
                CONTROLLERS.get(k),
                Map.of('X', MultiblockPattern.Part.casingOrHatch(CASINGS.get(k)),
                        'C', CoilTier.part()),
                new String[] { "XKX", "XXX", "XXX" },
                new String[] { "CCC", "C C", "CCC" },
                new String[] { "CCC", "C C", "CCC" },
                new String[] { "XXX", "XXX", "XXX" }));
        // Only 5-tall megas without coils reach this branch: a hollow 5 x 5 x 5 cube.
        if (kind.mega) return PATTERNS.computeIfAbsent(kind, k -> {
            String[] solid = { "XXXXX", "XXXXX", "XXXXX", "XXXXX", "XXXXX" };
            String[] shell = { "XXXXX", "X   X", "X   X", "X   X", "XXXXX" };
            // Layers are solid, shell, the shell with K in the middle of its front row, shell,
            // solid. The controller therefore sits in the third of five layers.
            return new MultiblockPattern(
                    k.id,
                    ("A hollow 5 x 5 x 5 cube of %s with the controller in the middle of the front "
                            + "face. Casings can be swapped for Input/Output Buses and Hatches and Energy Hatches; %s").formatted(k.casingName, parallelText(k)),
                    CONTROLLERS.get(k),
                    Map.of('X', MultiblockPattern.Part.casingOrHatch(CASINGS.get(k))),
                    solid, shell, new String[] { "XXKXX", "X   X", "X   X", "X   X", "XXXXX" }, shell, solid);
        });
        // Tiered kinds taller than 5 become the component tunnel; those of height 5 or less get
        // the precision cube.
        if (kind.tieredCasing && kind.height > 5) return PATTERNS.computeIfAbsent(kind,
                k -> componentLine(k));
        // 'X' accepts any of the three tieredCasings grades, and casingTier() later reads the
        // weakest one present.
        if (kind.tieredCasing) return PATTERNS.computeIfAbsent(kind, k -> new MultiblockPattern(
                k.id,
                ("A hollow 3 x 3 x 3 cube of Precision Casings (Mk I, II or III, mixed as you like: the "
                        + "weakest sets which precision recipes it runs) with the controller in the middle of the "
                        + "front face. Casings can be swapped for Input/Output "
                        + "Buses and Hatches and Energy Hatches; %s").formatted(parallelText(k)),
                CONTROLLERS.get(k),
                Map.of('X', new MultiblockPattern.Part(List.copyOf(tieredCasings(k)), true)),
                new String[] { "XXX", "XXX", "XXX" },
                new String[] { "XKX", "X X", "XXX" },
                new String[] { "XXX", "XXX", "XXX" }));
        // Every other kind gets a hollow 3 x 3 x 3 cube of its own casing or hatches.
        return PATTERNS.computeIfAbsent(kind, k -> new MultiblockPattern(
                    k.id, ("A hollow 3 x 3 x 3 cube of %s with the controller in the middle of the "
                    + "front face. Casings can be swapped for Input/Output Buses and Hatches and Energy Hatches; %s").formatted(k.casingName, parallelText(k)),
                CONTROLLERS.get(k),
                Map.of('X', MultiblockPattern.Part.casingOrHatch(CASINGS.get(k))),
                new String[] { "XXX", "XXX", "XXX" },
                new String[] { "XKX", "X X", "XXX" },
                new String[] { "XXX", "XXX", "XXX" }));
    }

    /** The Component Assembly Line: a 3 x 3 tunnel k.height long, closed at both ends. */
    private static MultiblockPattern componentLine(IndustrialKind k) {
        // Here k.height sets the tunnel's length in rows, not its vertical size: each of the three
        // layers has k.height rows of three cells.
        String[] solid = new String[k.height];
        String[] tube = new String[k.height];
        java.util.Arrays.fill(solid, "XXX");
        java.util.Arrays.fill(tube, "X X");
        // Closes the back end. This is done before cloning, so the front layer inherits the closed
        // end.
        tube[k.height - 1] = "XXX";
        // front is the middle layer: row 0 holds the controller, the last row is solid, and the
        // rows between are open. A height of 7 gives five empty cells along the tunnel.
        String[] front = tube.clone();
        front[0] = "XKX"; // the controller's place
        // Layers from bottom to top are solid, front, solid, so the tunnel is 3 wide, 3 tall and
        // k.height long.
        return new MultiblockPattern(k.id, ("A 3 x 3 tunnel %d blocks long of Component Casings (Mk I, II "
                + "or III, mixed as you like: the weakest sets the highest tier of part it makes), closed at both ends, with the "
                + "controller in the middle of the front face. Casings can be swapped for Input/Output "
                + "Buses and Hatches and Energy Hatches (%s or better); %s").formatted(k.height, k.minTier.name(), parallelText(k)),
                CONTROLLERS.get(k),
                Map.of('X', new MultiblockPattern.Part(List.copyOf(tieredCasings(k)), true)),
                solid, front, solid);
    }

    /** The coiled megas: a 7 x 7 shell, every inner layer a ring of coils round an empty
     *  3 x 3 shaft. */
    private static MultiblockPattern megaCoiled(IndustrialKind k) {
        // The layer count is k.height, floor and roof included; a height of 6 gives four coil
        // layers.
        String[][] layers = new String[k.height][];
        // Floor with K at index 3 of the front row, the centre of seven cells.
        layers[0] = new String[] { "XXXKXXX", "XXXXXXX", "XXXXXXX", "XXXXXXX", "XXXXXXX", "XXXXXXX", "XXXXXXX" };
        // Each inner layer has an outer casing wall, a ring of 16 coils (5 + 2 + 2 + 2 + 5) and an
        // empty 3 x 3 shaft.
        for (int y = 1; y < k.height - 1; y++) layers[y] = new String[] { "XXXXXXX", "XCCCCCX", "XC   CX",
                "XC   CX", "XC   CX", "XCCCCCX", "XXXXXXX" };
        // The roof is written last. k.height must be at least 2 for the floor and its controller
        // to remain.
        layers[k.height - 1] = new String[] { "XXXXXXX", "XXXXXXX", "XXXXXXX", "XXXXXXX",
                "XXXXXXX", "XXXXXXX", "XXXXXXX" };
        // The description's numbers come from the kind: height, casing name, minimum tier and the
        // parallel text.
        return new MultiblockPattern(k.id, ("7 x 7 wide, %d tall. Floor and roof: %s, the controller in "
                + "the middle of the floor's front row. Every layer between: an outer wall of casings, "
                + "inside it a wall of 16 heating coils (the coolest coil sets the heat), and an "
                + "empty 3 x 3 shaft. Casings can be swapped for Input/Output Buses and Hatches and "
                + "Energy Hatches (%s or better); %s").formatted(k.height, k.casingName, k.minTier.name(), parallelText(k)),
                CONTROLLERS.get(k),
                Map.of('X', MultiblockPattern.Part.casingOrHatch(CASINGS.get(k)),
                        'C', CoilTier.part()),
                layers);
    }

    /** The mega towers: 5 x 5 footprint, full layers at both ends, a 3 x 3 space inside. */
    private static MultiblockPattern megaTower(IndustrialKind k) {
        // Same layout as megaCoiled but 5 x 5 with no coils; a height of 8 gives a floor, six
        // hollow layers and a roof.
        String[][] layers = new String[k.height][];
        layers[0] = new String[] { "XXKXX", "XXXXX", "XXXXX", "XXXXX", "XXXXX" };
        // Each middle layer is a casing ring around an empty 3 x 3.
        for (int y = 1; y < k.height - 1; y++) layers[y] = new String[] { "XXXXX", "X   X", "X   X", "X   X", "XXXXX" };
        layers[k.height - 1] = new String[] { "XXXXX", "XXXXX", "XXXXX", "XXXXX", "XXXXX" };
        return new MultiblockPattern(k.id, ("5 x 5 wide, %d tall, hollow above the floor, all %s; "
                + "the controller in the middle of the floor's front row. Casings can be swapped for "
                + "Input/Output Buses and Hatches and Energy Hatches (%s or better); %s").formatted(k.height, k.casingName, k.minTier.name(), parallelText(k)),
                CONTROLLERS.get(k),
                Map.of('X', MultiblockPattern.Part.casingOrHatch(CASINGS.get(k))),
                layers);
    }

    /**
     * Explains how a kind scales its parallel recipes. Kinds that scale by coils get 4 more per
     * coil grade above plain Heating Coils. All others get a count per voltage tier of their best
     * Energy Hatch.
     */
    private static String parallelText(IndustrialKind kind) {
        // The %d is filled with the literal 4, so the sentence always ends with 4 more recipes at
        // once.
        if (kind.parallelByCoils) return "every coil grade above plain Heating Coils (Ferrochrome, Nichrome, "
                + "Tungsten Steel, Veltrium) runs %d more recipes at once.".formatted(4);
        // 4 for regular kinds and 16 for megas (4 * 4).
        int perHatch = 4 * (kind.mega ? 4 : 1);
        return "every voltage tier of the best Energy Hatch runs %d more recipes at once.".formatted(perHatch);
    }

    /** The kind whose controller is the given block. */
    public static IndustrialKind kindOf(Block controller) {
        // An identity scan over CONTROLLERS. Any block that is not in the map throws, including
        // the alloy blast smelter, which is a ProcessingMultiblockBlock registered outside
        // CONTROLLERS.
        for (var entry : CONTROLLERS.entrySet()) if (entry.getValue().get() == controller) return entry.getKey();
        throw new IllegalArgumentException("Not an industrial controller: " + controller);
    }

    /**
     * The metal casing look shared by most blocks here: hardness 5, resistance 6, right tool
     * needed, metal sounds.
     */
    private static BlockBehaviour.Properties casingProperties(BlockBehaviour.Properties p) {
        return p.mapColor(MapColor.METAL).strength(5.0f, 6.0f).requiresCorrectToolForDrops().sound(SoundType.METAL);
    }

    /**
     * Takes the mod event bus, and must be called before the registry events fire. Calling it also
     * runs this class's static initialisers, which fill every map above.
     */
    public static void register(IEventBus modEventBus) {
        // The three registers only attach here; their entries are created when the registry events
        // fire.
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        BLOCK_ENTITIES.register(modEventBus);
        // The two handlers below are private and are reached only through these listeners.
        modEventBus.addListener(MachineMultiblocks::registerCapabilities);
        modEventBus.addListener(MachineMultiblocks::addToCreativeTab);
        RocketRegistry.register(modEventBus);
        MoltenFluids.register(modEventBus);
        FrameBoxes.register(modEventBus);
        TurbineRotors.register(modEventBus);
        // Dev-only hooks, looked up by class name through DevHooks.
        com.belvatix.DevHooks.run("com.belvatix.dev.Showcase", "install");
        com.belvatix.DevHooks.run("com.belvatix.dev.WorldCensus", "install");
        com.belvatix.DevHooks.run("com.belvatix.dev.SoakTest", "install");
        MachineGear.install();
    }

    /**
     * Runs after registration, so each holder's get() returns the bound block entity type.
     */
    private static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // Item access wraps the machine in a CoveredContainerWrapper built with the queried side,
        // rather than exposing the machine's inventory directly.
        event.registerBlockEntity(Capabilities.Item.BLOCK, INDUSTRIAL.get(),
                (machine, side) -> new CoveredContainerWrapper(machine, side));
        // Fluid access goes through CoveredFluidHandler.of, which is given the side and the
        // machine's own fluidHandler().
        event.registerBlockEntity(Capabilities.Fluid.BLOCK, INDUSTRIAL.get(),
                (machine, side) -> CoveredFluidHandler.of(machine, side,
                        machine.fluidHandler()));
        // The alloy blast smelter has its own entity type but gets the same wrapped item and fluid
        // access as the industrial controllers.
        event.registerBlockEntity(Capabilities.Item.BLOCK, ALLOY_BLAST_SMELTER_ENTITY.get(),
                (machine, side) -> new CoveredContainerWrapper(machine, side));
        event.registerBlockEntity(Capabilities.Fluid.BLOCK, ALLOY_BLAST_SMELTER_ENTITY.get(),
                (machine, side) -> CoveredFluidHandler.of(machine, side, machine.fluidHandler()));
        // The coke oven hatch returns its items() handler unwrapped, the same on every side.
        event.registerBlockEntity(Capabilities.Item.BLOCK, COKE_OVEN_HATCH_ENTITY.get(),
                (hatch, side) -> hatch.items());
        // Muffler hatches and parallel arrays come from ModBlockEntities and get the same wrapped
        // item access. No fluid capability is registered for them here.
        event.registerBlockEntity(Capabilities.Item.BLOCK, ModBlockEntities.MUFFLER_HATCH.get(),
                (machine, side) -> new CoveredContainerWrapper(machine, side));
        event.registerBlockEntity(Capabilities.Item.BLOCK, ModBlockEntities.PARALLEL_ARRAY.get(),
                (machine, side) -> new CoveredContainerWrapper(machine, side));
        // Hand stations expose only their tank, unwrapped and the same on every side.
        event.registerBlockEntity(Capabilities.Fluid.BLOCK, HAND_STATION_ENTITY.get(),
                (station, side) -> station.tank());
        // The burning box wraps its items but exposes its tank directly.
        event.registerBlockEntity(Capabilities.Item.BLOCK, BURNING_BOX_ENTITY.get(),
                (machine, side) -> new CoveredContainerWrapper(machine, side));
        event.registerBlockEntity(Capabilities.Fluid.BLOCK, BURNING_BOX_ENTITY.get(),
                (box, side) -> box.tank());
        // Both steam entity types get the wrapper through its constructor reference, which takes
        // (machine, side) like the lambdas above.
        for (var type : List.of(STEAM_PROCESSING_ENTITY.get(), STEAM_ROCK_BREAKER_ENTITY.get())) {
            event.registerBlockEntity(Capabilities.Item.BLOCK, type, CoveredContainerWrapper::new);
        }
        // Steam machines wrap pipeHandler() rather than fluidHandler().
        event.registerBlockEntity(Capabilities.Fluid.BLOCK, STEAM_PROCESSING_ENTITY.get(),
                (machine, side) -> CoveredFluidHandler.of(machine, side, machine.pipeHandler()));
        event.registerBlockEntity(Capabilities.Fluid.BLOCK, STEAM_ROCK_BREAKER_ENTITY.get(),
                (machine, side) -> CoveredFluidHandler.of(machine, side, machine.pipeHandler()));
        // The hatch's creosote tank answers fluid queries on any side, unwrapped.
        event.registerBlockEntity(Capabilities.Fluid.BLOCK, COKE_OVEN_HATCH_ENTITY.get(),
                (hatch, side) -> hatch.creosote());
    }

    private static void addToCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Only fills the MAIN tab and ignores every other tab. Entries appear in the order of the
        // accept calls below.
        if (event.getTabKey() != ModCreativeTabs.MAIN.getKey()) return;
        for (IndustrialKind kind : IndustrialKind.values()) {
            // Each kind's controller comes right before its casing.
            event.accept(CONTROLLER_ITEMS.get(kind).get());
            // Skips the steam kinds' casing items, since this class holds only id references to
            // them.
            if (!kind.steam()) event.accept(CASING_ITEMS.get(kind).get());
        }
        event.accept(FUSION_REACTOR_MK4_ITEM.get());
        event.accept(ALLOY_BLAST_SMELTER_ITEM.get());
        event.accept(ALLOY_SMELTER_CASING_ITEM.get());
        // Iterates the tier list rather than the map, giving LV, MV, HV, EV.
        for (VoltageTier tier : ACCELERATOR_TIERS) event.accept(ACCELERATOR_ITEMS.get(tier).get());
        event.accept(FISSION_REACTOR_ITEM.get());
        event.accept(MONITOR_CONTROLLER_ITEM.get());
        event.accept(PROSPECTOR.get());
        event.accept(COKE_OVEN_HATCH_ITEM.get());
        // Follows insertion order: each steam machine comes right before its high-pressure
        // version.
        STEAM_PROCESSOR_ITEMS.values().forEach(item -> event.accept(item.get()));
        HAND_STATION_ITEMS.values().forEach(item -> event.accept(item.get()));
        event.accept(SHARPENING_WHEEL_ITEM.get());
        event.accept(CHISEL.get());
        event.accept(TONGS.get());
        event.accept(FORGING_ANVIL_ITEM.get());
        // One bag of wild seed per crop kind.
        for (CropKind kind : CropKind.values()) {
            // Builds a fresh stack per crop kind and stamps it with a wild Seed through the SEED
            // data component, so the tab shows one bag per kind.
            ItemStack bag = new ItemStack(SEED_BAG.get());
            bag.set(MachineRegistries.SEED.get(), Seed.wild(kind));
            event.accept(bag);
        }
        event.accept(BURNING_BOX_ITEM.get());
        event.accept(CRUCIBLE_ITEM.get());
        UNFIRED_MOLDS.values().forEach(item -> event.accept(item.get()));
        CERAMIC_MOLDS.values().forEach(item -> event.accept(item.get()));
        event.accept(LV_JACKHAMMER.get());
        for (VoltageTier tier : LIGHTNING_ROD_TIERS) event.accept(LIGHTNING_ROD_ITEMS.get(tier).get());
        for (VoltageTier tier : REPELLATOR_TIERS) event.accept(REPELLATOR_ITEMS.get(tier).get());
        event.accept(WEATHER_CONTROLLER_ITEM.get());
        event.accept(TELEPORTER_ITEM.get());
        event.accept(CROP_STICKS_ITEM.get());
        event.accept(SEED_ANALYZER_ITEM.get());
        event.accept(PRECISION_CASING_MK2_ITEM.get());
        event.accept(PRECISION_CASING_MK3_ITEM.get());
        event.accept(COMPONENT_CASING_MK2_ITEM.get());
        event.accept(COMPONENT_CASING_MK3_ITEM.get());
        event.accept(DESTINATION_CARD.get());
        event.accept(HV_JACKHAMMER.get());
        // Lists every kind-by-head tool, grouped by kind in enum order.
        for (var byHead : EXTRA_TOOLS.values()) for (var tool : byHead.values()) event.accept(tool.get());
        // Lists the parts in registration order; their dies and molds come further down.
        for (var part : TOOL_PARTS.values()) event.accept(part.get());
        event.accept(BRICK_KILN_ITEM.get());
        event.accept(DIAMOND_GRINDING_HEAD.get());
        event.accept(TUNGSTEN_GRINDING_HEAD.get());
        CATALYST_ITEMS.forEach(item -> event.accept(item.get()));
        CHEM_DUSTS.values().forEach(dust -> event.accept(dust.get()));
        event.accept(NIGHT_VISION_GOGGLES.get());
        event.accept(ADVANCED_JETPACK.get());
        event.accept(GRAVITY_CHESTPLATE.get());
        event.accept(ETERNAL_BATTERY.get());
        TOOL_PART_DIES.values().forEach(item -> event.accept(item.get()));
        TOOL_PART_MOLDS.values().forEach(item -> event.accept(item.get()));
        event.accept(ADVANCED_PROSPECTOR.get());
        event.accept(MONITOR_SCREEN_ITEM.get());
        // The compute controllers first, then the casing, optical port and component slot they are
        // built from.
        for (var item : List.of(COMPUTE_ARRAY_ITEM, RESEARCH_STATION_ITEM, DATA_BANK_ITEM,
                COMPUTER_CASING_ITEM, OPTICAL_PORT_ITEM, COMPONENT_SLOT_ITEM)) event.accept(item.get());
        event.accept(REACTOR_CASING_ITEM.get());
        event.accept(REACTOR_GLASS_ITEM.get());
        event.accept(FUEL_CHANNEL_ITEM.get());
        event.accept(CONTROL_ROD_ITEM.get());
        event.accept(REACTOR_HEAT_SINK_ITEM.get());
        event.accept(ADVANCED_REACTOR_HEAT_SINK_ITEM.get());
        event.accept(NEUTRON_REFLECTOR_ITEM.get());
        // Lists every helper kind at each tier in HelperKind.TIERS, grouped by kind.
        for (HelperKind kind : HelperKind.values())
            for (VoltageTier tier : HelperKind.TIERS) event.accept(HELPER_ITEMS.get(kind).get(tier).get());
        // Each rig controller comes right before its own casing.
        for (DrillingRigTier rig : DrillingRigTier.values()) {
            event.accept(RIG_ITEMS.get(rig).get());
            event.accept(RIG_CASING_ITEMS.get(rig).get());
        }
        event.accept(MAINTENANCE_PORT_ITEM.get());
        event.accept(STERILE_FILTER_CASING_ITEM.get());
        event.accept(UV_LAMP_CASING_ITEM.get());
        event.accept(SELF_SERVICING_PORT_ITEM.get());
        event.accept(CONFIGURABLE_PORT_ITEM.get());
        event.accept(CLEANING_PORT_ITEM.get());
        event.accept(FUSION_CASING_MK4_ITEM.get());
        event.accept(XL_HEAT_EXCHANGER_ITEM.get());
        event.accept(XL_EXCHANGER_CASING_ITEM.get());
    }

    /**
     * Private, so the class serves only as a holder of static registrations.
     */
    private MachineMultiblocks() {
    }
}
