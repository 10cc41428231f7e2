/*
 * Registers one item per MachinePart constant: the scrap box gets a ScrapBoxItem and every other
 * part a plain item. The holders are kept in an EnumMap for lookup through get and listed in the
 * main creative tab in enum order. register must hand ITEMS to the mod event bus before get is
 * called, since the holders resolve only after registration.
 */
package com.belvatix.registry;

import com.belvatix.item.ScrapBoxItem;
import com.belvatix.machine.MachinePart;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Loose machine parts: one item per machine part; the scrap box gets its own item class. */
public final class MachineItems {
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("belvatix");

    /**
     * The wildcard lets the map hold both the ScrapBoxItem holder and the plain Item holders.
     */
    public static final Map<MachinePart, DeferredItem<? extends Item>> PARTS =
            new EnumMap<>(MachinePart.class);

    static {
        for (MachinePart part : MachinePart.values()) {
            PARTS.put(part, part == MachinePart.SCRAP_BOX
                    ? ITEMS.registerItem(part.id, ScrapBoxItem::new)
                    : ITEMS.registerSimpleItem(part.id));
        }
    }

    /**
     * Every MachinePart constant is put into PARTS, so the lookup finds an entry for any part.
     */
    public static Item get(MachinePart part) {
        return PARTS.get(part).get();
    }

    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
        modEventBus.addListener(MachineItems::addToCreativeTab);
    }

    private static void addToCreativeTab(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() != ModCreativeTabs.MAIN.getKey()) {
            return;
        }
        PARTS.values().forEach(item -> event.accept(item.get()));
    }

    private MachineItems() {
    }
}
