/*
 * Registers the multiblock projector and structure builder items and puts both into the mod's main
 * creative tab. register wires the item register and the tab listener onto the mod event bus, and
 * the listener reads the items through their holders.
 */
package com.belvatix.registry;

import com.belvatix.item.StructureToolItem;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Multiblock helper items. */
public final class StructureItems {
    private StructureItems() {}

    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("belvatix");

    /**
     * Both tools share one item class and differ only by Kind, and stacksTo(1) keeps each one as a
     * single unstackable item.
     */
    public static final DeferredItem<StructureToolItem> PROJECTOR = ITEMS.registerItem(
            "multiblock_projector",
            props -> new StructureToolItem(props, StructureToolItem.Kind.PROJECTOR),
            props -> props.stacksTo(1));
    public static final DeferredItem<StructureToolItem> BUILDER = ITEMS.registerItem(
            "structure_builder",
            props -> new StructureToolItem(props, StructureToolItem.Kind.BUILDER),
            props -> props.stacksTo(1));

    /**
     * Must be called with the mod event bus before the holders are read, or get() has nothing to
     * return.
     */
    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
        modEventBus.addListener(StructureItems::addToCreativeTab);
    }

    private static void addToCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // The event fires for every creative tab, so this check leaves every other tab unchanged.
        if (event.getTabKey() != ModCreativeTabs.MAIN.getKey()) return;
        event.accept(PROJECTOR.get());
        event.accept(BUILDER.get());
    }
}
