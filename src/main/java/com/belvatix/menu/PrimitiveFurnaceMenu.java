/*
 * Shows a primitive furnace's two filtered input slots and two take-only output slots, plus five
 * synced values: progress, maximum progress, creosote, furnace kind and whether the structure is
 * formed.
 */
package com.belvatix.menu;

import com.belvatix.block.PrimitiveFurnaceBlock;
import com.belvatix.registry.ModMenus;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;

/** Slots: 0-1 inputs, 2-3 outputs; player inventory 4-39. */
public class PrimitiveFurnaceMenu extends MachineMenu {
    public static final int DATA_COUNT = 5;

    public PrimitiveFurnaceMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, new SimpleContainer(4),
                new SimpleContainerData(DATA_COUNT));
    }

    public PrimitiveFurnaceMenu(int containerId, Inventory inventory, Container container, ContainerData data) {
        super(ModMenus.PRIMITIVE_FURNACE.get(), containerId, inventory, container, data);
    }

    @Override
    protected void addMachineSlots(Container container) {
        addSlot(new FilteredSlot(container, 0, 44, 25));
        addSlot(new FilteredSlot(container, 1, 44, 45));
        addSlot(new OutputSlot(container, 2, 104, 35));
        addSlot(new OutputSlot(container, 3, 124, 35));
    }

    public float progress() {
        int maxProgress = data.get(1);
        // Gives a 0 to 1 ratio for the progress bar, so 30 of 120 gives 0.25; a zero maximum reads
        // as 0 instead of dividing by zero.
        return maxProgress > 0 ? (float) data.get(0) / maxProgress : 0.0F;
    }

    public int creosote() {
        return data.get(2);
    }

    public PrimitiveFurnaceBlock.Kind kind() {
        // Clamping keeps a synced value that is out of range from indexing past the enum; it falls
        // back to the first or last kind.
        return PrimitiveFurnaceBlock.Kind.values()[
                Math.clamp(data.get(3), 0, PrimitiveFurnaceBlock.Kind.values().length - 1)];
    }

    public boolean formed() {
        return data.get(4) != 0;
    }

    @Override
    public boolean hasOutputs() {
        // Overrides the settings value so the screen always treats this furnace as having outputs,
        // even when the settings read zero because the container is not a MachineBlockEntity.
        return true;
    }
}
