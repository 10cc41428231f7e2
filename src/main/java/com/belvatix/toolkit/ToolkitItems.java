/*
 * Registers the toolkit's items and its beam-mode data component through two deferred registers,
 * declares two item tags, and wires the event listeners that give the items their behaviour. Each
 * item is built lazily from a constructor paired with a function that sets up its properties.
 * Nothing is live until register is called with the mod event bus; that call attaches both
 * registers, adds the creative-tab hook and subscribes the drop, break, tooltip, grindstone and
 * player-tick handlers on the game event bus.
 */
package com.belvatix.toolkit;

import com.mojang.serialization.Codec;
import com.belvatix.energy.VoltageTier;
import com.belvatix.item.CraftingToolItem;
import com.belvatix.item.ElectricHandToolItem;
import com.belvatix.item.gear.ToggleGearItem;
import com.belvatix.registry.ModCreativeTabs;
import com.belvatix.tool.ToolHead;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ToolkitItems {
    /**
     * The "belvatix" namespace here must match the one used for the tags and components, or ids
     * would split across namespaces.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("belvatix");
    public static final DeferredRegister.DataComponents COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "belvatix");

    /**
     * Both tags live in the "belvatix" namespace; the items they contain come from data files.
     */
    public static final TagKey<Item> FELLS_TREES = tag("fells_trees");
    public static final TagKey<Item> PRECISION_TOOLS = tag("precision_tools");
    private static TagKey<Item> tag(String id) {
        return TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("belvatix", id));
    }

    /** The beam cutter's selected beam mode. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> BEAM_MODE =
            COMPONENTS.registerComponentType("beam_mode",
                    b -> b.persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT));

    /**
     * Durability comes from ToolHead.STEEL, so changing that head's durability also changes this
     * item.
     */
    public static final DeferredItem<ElectricHandToolItem> ELECTRIC_WIRE_CUTTER = ITEMS.registerItem(
            "electric_wire_cutter",
            p -> new ElectricHandToolItem(p, ElectricHandToolItem.Job.WIRE_CUTTER, VoltageTier.LV,
                    100_000, 50),
            p -> p.durability(ToolHead.STEEL.durability));

    /**
     * The field is typed as CraftingToolItem while PocketToolkitItem builds it, so that class must
     * extend CraftingToolItem.
     */
    public static final DeferredItem<CraftingToolItem> POCKET_TOOLKIT = ITEMS.registerItem(
            "pocket_toolkit",
            PocketToolkitItem::new,
            p -> p.durability(ToolkitBalance.POCKET_TOOLKIT_USES));

    /**
     * The properties function gives the loppers their durability and a tool component that mines
     * leaves and hoe-mineable blocks.
     */
    public static final DeferredItem<PruningLoppersItem> PRUNING_LOPPERS = ITEMS.registerItem(
            "pruning_loppers",
            PruningLoppersItem::new,
            PruningLoppersItem::properties);

    public static final DeferredItem<BeamCutterItem> BEAM_CUTTER = ITEMS.registerItem(
            "beam_cutter",
            BeamCutterItem::new,
            BeamCutterItem::properties);

    /* Harnesses are worn in the chest slot. */
    public static final DeferredItem<ChargeHarnessItem> CHARGE_HARNESS = ITEMS.registerItem(
            "charge_harness",
            p -> new ChargeHarnessItem(p, VoltageTier.MV, ToolkitBalance.CHARGE_HARNESS_CAPACITY,
                    ToolkitBalance.CHARGE_HARNESS_RATE),
            p -> ToggleGearItem.wearable(p, EquipmentSlot.CHEST, "charge_harness"));

    /**
     * Against the charge harness this is one tier up (EV vs MV), with 16 times the capacity
     * (25,600,000 vs 1,600,000) and 16 times the rate (2048 vs 128).
     */
    public static final DeferredItem<ChargeHarnessItem> CRYSTAL_HARNESS = ITEMS.registerItem(
            "crystal_harness",
            p -> new ChargeHarnessItem(p, VoltageTier.EV, ToolkitBalance.CRYSTAL_HARNESS_CAPACITY,
                    ToolkitBalance.CRYSTAL_HARNESS_RATE),
            p -> ToggleGearItem.wearable(p, EquipmentSlot.CHEST, "crystal_harness"));

    private ToolkitItems() {
    }

    /**
     * Call once with the mod event bus; a second call would add the same listeners twice.
     */
    public static void register(IEventBus modEventBus) {
        GearHudSettings.register();
        ITEMS.register(modEventBus);
        COMPONENTS.register(modEventBus);
        modEventBus.addListener(ToolkitItems::addToCreativeTab);
        // Lets the loppers add a sapling to leaf drops that lack one.
        NeoForge.EVENT_BUS.addListener(PruningLoppersItem::onDrops);
        NeoForge.EVENT_BUS.addListener(BeamCutterItem::onDrops);
        NeoForge.EVENT_BUS.addListener(PrecisionMode::toggle);
        // LOWEST priority makes this run after listeners registered at any higher priority on the
        // same event.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, PrecisionMode::onBreak);
        NeoForge.EVENT_BUS.addListener(PrecisionMode::tooltip);
        NeoForge.EVENT_BUS.addListener(PrecisionMode::onGrindstone);
        NeoForge.EVENT_BUS.addListener(ChargeHarnessItem::onPlayerTick);
    }

    private static void addToCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Only the main tab gets these items; every other tab is left unchanged.
        if (event.getTabKey() != ModCreativeTabs.MAIN.getKey()) return;
        // Every item in ITEMS goes into the tab, so new items show up there without being listed
        // by hand.
        for (DeferredHolder<Item, ? extends Item> entry : ITEMS.getEntries()) {
            event.accept(entry.get());
        }
    }
}
