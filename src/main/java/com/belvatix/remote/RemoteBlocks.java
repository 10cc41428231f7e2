/*
 * Declares every block, item, block entity type and data component of the remote mechanisms in
 * four deferred registers, which register() then attaches to the mod event bus. The linked hatches
 * are made in a static block by crossing each wireless tier with both hatch kinds and each
 * amperage rating, and are recorded in LINKED_HATCHES so the two linked hatch block entity types
 * can find their blocks later. The same register() call also hooks the creative tab filler and the
 * screwdriver handler for readout covers.
 */
package com.belvatix.remote;

import com.belvatix.energy.VoltageTier;
import com.belvatix.machine.ElectricBalance;
import com.belvatix.multiblock.HatchKind;
import com.belvatix.registry.ModCreativeTabs;
import com.belvatix.registry.PowerRegistry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registrations for the remote mechanisms -- the wireless redstone transmitter and
 * receiver pair, the linked energy and dynamo hatches, and the Field Terminal.
 */
public final class RemoteBlocks {
    /**
     * Every registration here lives under the "belvatix" namespace.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("belvatix");
    /**
     * Holds each block item here, including the Field Terminal, so the creative tab can walk them
     * all.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("belvatix");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
        DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "belvatix");

    /**
     * Holds TERMINAL_LINKS, the component that stores a Field Terminal's links on the item.
     */
    public static final DeferredRegister.DataComponents COMPONENTS =
        DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "belvatix");

    // -- wireless redstone -------------------------------------------------------------

    public static final DeferredBlock<WirelessRedstoneBlock> WIRELESS_REDSTONE_TRANSMITTER = BLOCKS.registerBlock(
        "wireless_redstone_transmitter", p -> new WirelessRedstoneBlock(p, true), RemoteBlocks::radioProperties);

    public static final DeferredBlock<WirelessRedstoneBlock> WIRELESS_REDSTONE_RECEIVER = BLOCKS.registerBlock(
        "wireless_redstone_receiver", p -> new WirelessRedstoneBlock(p, false), RemoteBlocks::radioProperties);

    public static final DeferredItem<BlockItem> WIRELESS_REDSTONE_TRANSMITTER_ITEM =
        ITEMS.registerSimpleBlockItem(WIRELESS_REDSTONE_TRANSMITTER);
    public static final DeferredItem<BlockItem> WIRELESS_REDSTONE_RECEIVER_ITEM =
        ITEMS.registerSimpleBlockItem(WIRELESS_REDSTONE_RECEIVER);

    /**
     * One block entity type serves both the transmitter and the receiver; the .get() calls run
     * inside the supplier, so they wait until the type is actually built during registration.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WirelessRedstoneBlockEntity>>
        WIRELESS_REDSTONE_ENTITY = BLOCK_ENTITIES.register("wireless_redstone", () -> new BlockEntityType<>(
        WirelessRedstoneBlockEntity::new,
        WIRELESS_REDSTONE_TRANSMITTER.get(), WIRELESS_REDSTONE_RECEIVER.get()));

    // -- linked power hatches ----------------------------------------------------------

    /**
     * The amperage ratings each linked hatch tier comes in; the first is the base rating
     * and gets no suffix in the hatch id.
     */
    public static final int[] LINKED_HATCH_AMPS = {2, 16, 64};

    /** Every linked hatch block by id, in registration order. */
    public static final Map<String, DeferredBlock<LinkedHatchBlock>> LINKED_HATCHES = new LinkedHashMap<>();

    public static final List<DeferredItem<BlockItem>> LINKED_HATCH_ITEMS = new ArrayList<>();

    /**
     * Java runs static initializers in textual order, so this field is set before the static block
     * fills LINKED_HATCHES. Only the lazy supplier keeps hatches() from seeing an empty map;
     * calling it eagerly here would give a type with no valid blocks.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<LinkedEnergyHatchBlockEntity>> LINKED_ENERGY_HATCH_ENTITY =
        BLOCK_ENTITIES.register("linked_energy_hatch", () -> new BlockEntityType<>(
            LinkedEnergyHatchBlockEntity::new, hatches(HatchKind.ENERGY_HATCH)));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<LinkedDynamoHatchBlockEntity>> LINKED_DYNAMO_HATCH_ENTITY =
        BLOCK_ENTITIES.register("linked_dynamo_hatch", () -> new BlockEntityType<>(
            LinkedDynamoHatchBlockEntity::new, hatches(HatchKind.DYNAMO_HATCH)));

    static {
        for (VoltageTier tier : PowerRegistry.WIRELESS_TIERS) {
            // Each kind and amps pair gets its own block; with three ratings, a tier yields at
            // most six hatches, fewer where a rating fails the check.
            for (HatchKind kind : List.of(HatchKind.ENERGY_HATCH, HatchKind.DYNAMO_HATCH)) {
                for (int amps : LINKED_HATCH_AMPS) {
                    // Only ratings ElectricBalance accepts for the tier get a hatch.
                    if (!ElectricBalance.fitsInt(tier.voltage, amps)) {
                        continue;
                    }
                    String id = linkedHatchId(kind, tier, amps);
                    DeferredBlock<LinkedHatchBlock> block = BLOCKS.registerBlock(
                        id, p -> new LinkedHatchBlock(p, kind, tier, amps), RemoteBlocks::steelProperties);
                    // The id doubles as the map key, so linkedHatchId must stay unique across
                    // kind, tier and amps or a later put would replace an earlier entry.
                    LINKED_HATCHES.put(id, block);
                    LINKED_HATCH_ITEMS.add(ITEMS.registerSimpleBlockItem(block));
                }
            }
        }
    }

    /** The registry id of a linked hatch of the given kind, tier and amperage. */
    public static String linkedHatchId(HatchKind kind, VoltageTier tier, int amps) {
        // For a tier named LV, a dynamo hatch at 16 amps gives "lv_linked_dynamo_hatch_16a", while
        // an energy hatch at the base 2 amps gives "lv_linked_energy_hatch". Changing this format
        // renames registered blocks.
        return tier.name().toLowerCase(Locale.ROOT)
            + (kind == HatchKind.DYNAMO_HATCH ? "_linked_dynamo_hatch" : "_linked_energy_hatch")
            + (amps == LINKED_HATCH_AMPS[0] ? "" : "_" + amps + "a");
    }

    /**
     * Picks the registered linked hatch blocks of one kind, in map order, for a block entity
     * type's valid-block list; it resolves each holder, so it may only run once blocks are
     * registered.
     */
    private static Block[] hatches(HatchKind kind) {
        return LINKED_HATCHES.values().stream()
            .map(DeferredHolder::get).filter(hatch -> hatch.kind == kind).toArray(Block[]::new);
    }

    static BlockBehaviour.Properties radioProperties(BlockBehaviour.Properties props) {
        // Hardness 2 and blast resistance 6; blocks with these properties drop nothing unless
        // broken with the correct tool.
        return props.mapColor(MapColor.COLOR_RED).strength(2f, 6f)
            .requiresCorrectToolForDrops().sound(SoundType.METAL);
    }

    static BlockBehaviour.Properties steelProperties(BlockBehaviour.Properties props) {
        // Like radioProperties, but twice as hard to break.
        return props.mapColor(MapColor.METAL).strength(4f, 6f)
            .requiresCorrectToolForDrops().sound(SoundType.METAL);
    }

    // -- field terminal ----------------------------------------------------------------

    /** The Field Terminal's stored links, at most 16. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<List<RemoteLink>>> TERMINAL_LINKS =
        COMPONENTS.registerComponentType(
            "terminal_links", b -> b
                .persistent(RemoteLink.CODEC.listOf(0, 16))
                .networkSynchronized(RemoteLink.STREAM_CODEC.apply(ByteBufCodecs.list(16))));

    /** The Field Terminal, a single-stack item. */
    public static final DeferredItem<FieldTerminalItem> FIELD_TERMINAL = ITEMS.registerItem(
        "field_terminal", FieldTerminalItem::new, p -> p.stacksTo(1));

    /**
     * Must be called once during mod construction, before the registry events fire, or nothing
     * here is registered.
     */
    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        BLOCK_ENTITIES.register(modEventBus);
        COMPONENTS.register(modEventBus);
        // The remote network channel is set up on the same mod bus.
        RemoteNet.CHANNEL.register(modEventBus);
        modEventBus.addListener(RemoteBlocks::addToCreativeTab);
        // Block interaction events fire on the game bus, not the mod bus.
        NeoForge.EVENT_BUS.addListener(ReadoutCover::onRightClick);
    }

    private static void addToCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Only the main tab gets these entries; every other tab returns at once.
        if (event.getTabKey() != ModCreativeTabs.MAIN.getKey()) {
            return;
        }
        // Adds every item from ITEMS in registration order, so the wireless items come first, then
        // the linked hatch items, then the Field Terminal.
        for (DeferredHolder<Item, ? extends Item> item : ITEMS.getEntries()) {
            event.accept(item.get());
        }
    }

    /**
     * A static holder, never instantiated.
     */
    private RemoteBlocks() {
    }
}
