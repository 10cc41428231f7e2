/*
 * Registers one simple item per ChemistryItem constant in the belvatix namespace and keeps the
 * deferred handles in an enum-keyed map for get. Unlike the advanced register, register here only
 * hooks the deferred register onto the bus.
 */
package com.belvatix.chem;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ChemistryItems {
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("belvatix");

    public static final Map<ChemistryItem, DeferredItem<Item>> ALL =
            new EnumMap<>(ChemistryItem.class);

    static {
        for (ChemistryItem item : ChemistryItem.values()) {
            ALL.put(item, ITEMS.registerSimpleItem(item.id));
        }
    }

    public static Item get(ChemistryItem item) {
        return ALL.get(item).get();
    }

    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
    }

    private ChemistryItems() {
    }
}
