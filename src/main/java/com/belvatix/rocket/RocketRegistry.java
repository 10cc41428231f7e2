/*
 * Declares four deferred registers in the belvatix namespace and fills them during class
 * initialization: the launch pad and fuel tower blocks with their block items, the tower's block
 * entity type, the hull block (which gets no block item here), one rocket item per RocketKind, and
 * the rocket entity type. The registers do nothing until register() attaches them to the mod event
 * bus. That same call adds the listeners that expose the tower's fluid tanks and fill the creative
 * tab. Holder values are read only inside suppliers and event handlers, after registration has
 * bound them.
 */
package com.belvatix.rocket;

import com.belvatix.block.MachineBlock;
import com.belvatix.registry.ModCreativeTabs;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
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
 * The rocket registrations: blocks, items, block entity and entity, each on its own register,
 * added to the mod bus.
 */
public final class RocketRegistry {

    /**
     * All four registers share the "belvatix" namespace, the same one id() builds.
     */
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("belvatix");
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("belvatix");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "belvatix");
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "belvatix");

    // --- Launch Pad ---------------------------------------------------------

    /** The pad the rocket stands on; a plain metal block. */
    public static final DeferredBlock<Block> LAUNCH_PAD = BLOCKS.registerSimpleBlock(
            "launch_pad",
            RocketRegistry::metal);
    public static final DeferredItem<BlockItem> LAUNCH_PAD_ITEM =
            ITEMS.registerSimpleBlockItem(LAUNCH_PAD);

    // --- Fuel Tower ---------------------------------------------------------

    public static final DeferredBlock<FuelTowerBlock> FUEL_TOWER = BLOCKS.registerBlock(
            "fuel_loading_tower",
            FuelTowerBlock::new,
            p -> metal(p).lightLevel(state ->
                    state.getValue(MachineBlock.LIT) ? 5 : 0));
    public static final DeferredItem<BlockItem> FUEL_TOWER_ITEM =
            ITEMS.registerSimpleBlockItem(FUEL_TOWER);

    /**
     * The supplier delays FUEL_TOWER.get() until the block entity register fires. At that point
     * the block holder is bound; calling get() during static initialization would be too early.
     */
    public static final DeferredHolder<BlockEntityType<?>,
            BlockEntityType<FuelTowerBlockEntity>> FUEL_TOWER_ENTITY =
            BLOCK_ENTITIES.register("fuel_loading_tower",
                    () -> new BlockEntityType<>(FuelTowerBlockEntity::new,
                            FUEL_TOWER.get()));

    // --- The Hull -----------------------------------------------------------

    public static final DeferredBlock<RocketHullBlock> ROCKET_HULL = BLOCKS.registerBlock(
            "rocket_hull",
            RocketHullBlock::new,
            p -> p.mapColor(MapColor.METAL)
                    .noOcclusion()
                    .noLootTable());

    // --- Rockets & the ascent -----------------------------------------------

    /** One item per tier; the ids come from the enum. */
    public static final Map<RocketKind, DeferredItem<RocketItem>> ROCKET_ITEMS =
            new EnumMap<>(RocketKind.class);
    static {
        // Static initializers run in textual order, so ROCKET_ITEMS must stay declared above this
        // block. Running at class load, the loop queues every tier before register() hands ITEMS
        // to the bus; for example, TIER_3 is registered as tier_3_rocket.
        for (RocketKind kind : RocketKind.values()) {
            // The lambda captures kind, so each RocketItem is built knowing its own tier.
            ROCKET_ITEMS.put(kind, ITEMS.registerItem(kind.itemId(), p -> new RocketItem(p, kind)));
        }
    }

    /**
     * The factory receives the registry id and turns it into the entity type's resource key. The
     * hitbox is 1 wide and 3 tall, and the update interval of 1 means the position is sent every
     * tick.
     */
    public static final DeferredHolder<EntityType<?>,
            EntityType<RocketEntity>> ROCKET = ENTITIES.register("rocket",
            id -> EntityType.Builder.<RocketEntity>of(RocketEntity::new, MobCategory.MISC)
                    .sized(1.0f, 3.0f)
                    .clientTrackingRange(10)
                    .updateInterval(1)
                    .build(ResourceKey.create(Registries.ENTITY_TYPE, id)));

    /** Shared properties for the metal blocks. */
    private static BlockBehaviour.Properties metal(BlockBehaviour.Properties p) {
        // Shared by the launch pad and the fuel tower. The tower also sets light level 5 while its
        // LIT property is true, and 0 otherwise.
        return p.mapColor(MapColor.METAL)
                .strength(5.0f, 6.0f)
                .requiresCorrectToolForDrops()
                .sound(SoundType.METAL);
    }

    /**
     * Call this once, with the mod event bus, before registry events fire; entries queued after
     * that point are never registered.
     */
    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        BLOCK_ENTITIES.register(modEventBus);
        ENTITIES.register(modEventBus);

        modEventBus.addListener(RocketRegistry::registerCapabilities);
        modEventBus.addListener(RocketRegistry::addToCreativeTab);
    }

    /**
     * The provider ignores the side, so every face, including a null side, returns the same
     * tower.fluids() handler.
     */
    private static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // The tower's fluid tanks are exposed the same on every side.
        event.registerBlockEntity(
                Capabilities.Fluid.BLOCK,
                FUEL_TOWER_ENTITY.get(),
                (tower, side) -> tower.fluids());
    }

    private static void addToCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Returns early for every tab except the main one, so these items appear only there.
        if (event.getTabKey() != ModCreativeTabs.MAIN.getKey()) {
            return;
        }
        event.accept(LAUNCH_PAD_ITEM.get());
        event.accept(FUEL_TOWER_ITEM.get());
        // values() follows declaration order, so rockets are listed tier 1 through 6 after the pad
        // and tower. The hull is never added.
        for (RocketKind kind : RocketKind.values()) {
            event.accept(ROCKET_ITEMS.get(kind).get());
        }
    }

    /**
     * Builds ids in this mod's namespace, e.g. id("rocket") is belvatix:rocket.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("belvatix", path);
    }

    private RocketRegistry() {}
}
