/*
 * Shows a steam machine's single input slot, two take-only output slots, and four synced values:
 * progress, maximum progress, stored steam and the selected process.
 */
package com.belvatix.menu;

import com.belvatix.machine.ProcessKind;
import com.belvatix.registry.ModMenus;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;

import org.jspecify.annotations.Nullable;

/** Slots: 0 input, 1-2 outputs; player inventory 3-38. */
public class SteamMachineMenu extends MachineMenu {
    public static final int DATA_COUNT = 4;

    /** The selected process, or null when none is set. */
    public @Nullable ProcessKind process() {
        int value = data.get(3);
        // 0 means no process; values 1 up to the ProcessKind count map to ordinal value minus one,
        // and any value out of that range also yields null.
        return value > 0 && value <= ProcessKind.values().length ? ProcessKind.values()[value - 1] : null;
    }

    public SteamMachineMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, new SimpleContainer(3), new SimpleContainerData(DATA_COUNT));
    }

    public SteamMachineMenu(int containerId, Inventory inventory, Container container, ContainerData data) {
        super(ModMenus.STEAM_MACHINE.get(), containerId, inventory, container, data);
    }

    @Override
    protected void addMachineSlots(Container container) {
        // The input is a plain Slot, so any item can be placed in it by hand.
        addSlot(new Slot(container, 0, 53, 35));
        addSlot(new OutputSlot(container, 1, 113, 35));
        addSlot(new OutputSlot(container, 2, 133, 35));
    }

    public float progress() {
        int max = data.get(1);
        // A zero maximum reads as 0; otherwise the bar fill is progress over maximum, so 40 of 160
        // gives 0.25.
        return max > 0 ? (float) data.get(0) / max : 0.0F;
    }

    public int steam() {
        return data.get(2);
    }

    public int steamCapacity() {
        // The capacity is a constant rather than a synced value, so every steam machine's gauge
        // uses the same 16000 scale.
        return 16000;
    }
}
