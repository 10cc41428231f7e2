package com.belvatix.menu;

import com.belvatix.energy.VoltageTier;
import com.belvatix.registry.PowerRegistry;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;

/**
 * The item buffer's nine-slot grid. Slots are free item holds — any
 * item goes in, no machine logic.
 */
public class ItemBufferMenu extends MachineMenu {
    /** Client side: an empty nine-slot grid for the screen to display. */
    public ItemBufferMenu(int containerId, Inventory inventory) {
        // Client-side grid: nine slots and one data value, the same counts the server side
        // registers, so slot and data indices line up when synced.
        this(containerId, inventory, new SimpleContainer(9), new SimpleContainerData(1));
    }

    /** Server side: open on the buffer block entity. */
    public ItemBufferMenu(int containerId, Inventory inventory, Container container, VoltageTier tier) {
        this(containerId, inventory, container, tierData(tier));
    }

    private ItemBufferMenu(int containerId, Inventory inventory, Container container, ContainerData tier) {
        super(PowerRegistry.ITEM_BUFFER_MENU.get(), containerId, inventory, container, tier);
    }

    /** A one-value data set carrying the buffer's tier. */
    private static ContainerData tierData(VoltageTier tier) {
        SimpleContainerData data = new SimpleContainerData(1);
        // The tier travels as its ordinal; tier() maps it back.
        data.set(0, tier.ordinal());
        return data;
    }

    @Override
    protected void addMachineSlots(Container container) {
        for (int i = 0; i < 9; i++) {
            // One row of nine 18-pixel slots: slot 0 at x 8, slot 8 at x 152.
            addSlot(new Slot(container, i, 8 + i * 18, 35));
        }
    }

    /** The buffer's tier. */
    public VoltageTier tier() {
        // Clamping maps any out-of-range synced value to the nearest tier instead of throwing.
        return VoltageTier.values()[Math.clamp(data.get(0), 0, VoltageTier.values().length - 1)];
    }
}
