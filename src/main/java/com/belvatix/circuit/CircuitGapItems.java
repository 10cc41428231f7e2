/*
 * Registers the quasicrystal circuit board item in the belvatix namespace. Through a listener
 * added in register, it puts every item in ALL into the main creative tab.
 */
package com.belvatix.circuit;

import com.belvatix.registry.ModCreativeTabs;

import java.util.List;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registry for the circuit board items, added to the main creative tab.
 */
public final class CircuitGapItems {

    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("belvatix");

    public static final DeferredItem<Item> QUASICRYSTAL_CIRCUIT_BOARD =
            ITEMS.registerSimpleItem("quasicrystal_circuit_board");

    /** Every item of this registry, in registration order. */
    public static final List<DeferredItem<Item>> ALL =
            List.of(QUASICRYSTAL_CIRCUIT_BOARD);

    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
        modEventBus.addListener(CircuitGapItems::addToCreativeTab);
    }

    private static void addToCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // The event fires once for each tab being built, and every tab except the main one is
        // skipped, so the board is listed only there.
        if (event.getTabKey() != ModCreativeTabs.MAIN.getKey()) {
            return;
        }
        // Items go in ALL's order, so a new item added to ALL also reaches the tab with no other
        // change.
        for (DeferredItem<Item> item : ALL) {
            event.accept(item.get());
        }
    }

    private CircuitGapItems() {
    }
}
