/*
 * Registers one simple item per AdvancedChemItem constant in the belvatix namespace and keeps each
 * deferred handle in an enum-keyed map that get reads back. register must be given the mod event
 * bus so the deferred entries get filled, and it also adds the EUV scanner's index entry.
 */
package com.belvatix.chem;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class AdvancedChemItems {
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("belvatix");

    public static final Map<AdvancedChemItem, DeferredItem<Item>> ALL =
            new EnumMap<>(AdvancedChemItem.class);

    static {
        for (AdvancedChemItem item : AdvancedChemItem.values()) {
            ALL.put(item, ITEMS.registerSimpleItem(item.id));
        }
    }

    public static Item get(AdvancedChemItem item) {
        return ALL.get(item).get();
    }

    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
        EuvScannerInfo.register();
    }

    private AdvancedChemItems() {
    }
}
