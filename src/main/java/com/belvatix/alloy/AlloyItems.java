/*
 * Registers one simple item, the magnetic alnico rod, in the "belvatix" namespace through a
 * deferred item register and lists it in the mod's main creative tab. Calling register with the
 * mod event bus attaches the register and the tab listener together, and the rod's get only
 * resolves once registration has run.
 */
package com.belvatix.alloy;

import com.belvatix.registry.ModCreativeTabs;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Techy Techy-specific items.
 */
public final class AlloyItems {

    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("belvatix");

    public static final DeferredItem<Item> MAGNETIC_ALNICO_ROD =
            ITEMS.registerSimpleItem("magnetic_alnico_rod");

    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
        modEventBus.addListener(AlloyItems::addToCreativeTab);
    }

    private static void addToCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // The listener fires for every tab being built, so any tab other than the main one returns
        // without adding anything.
        if (event.getTabKey() != ModCreativeTabs.MAIN.getKey()) return;
        event.accept(MAGNETIC_ALNICO_ROD.get());
    }

    private AlloyItems() {}
}
