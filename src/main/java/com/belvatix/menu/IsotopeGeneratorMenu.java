/*
 * Sets up the isotope generator screen with two slots. Slot 0 takes isotope fuel and slot 1
 * rejects any item placed into it. Three synced values give the fuel remaining, the buffered
 * energy and the generation per tick.
 */
package com.belvatix.menu;

import com.belvatix.registry.PowerRegistry;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;

/** The isotope generator's UI. {@code data} slots: 0 = fuel remaining in thousandths, 1 = buffered energy,
 *  2 = generation per tick. */
public class IsotopeGeneratorMenu extends MachineMenu {

    public static final int DATA_COUNT = 3;

    public IsotopeGeneratorMenu(int id, Inventory inventory) {
        this(id, inventory, new net.minecraft.world.SimpleContainer(2) {
            @Override
            public boolean canPlaceItem(int slot, net.minecraft.world.item.ItemStack stack) {
                // Placement is allowed only in slot 0, and only for stacks that IsotopeFuels
                // recognises.
                return slot == 0 && com.belvatix.machine.IsotopeFuels.fuel(stack) != null;
            }
        }, new SimpleContainerData(DATA_COUNT));
    }

    public IsotopeGeneratorMenu(int id, Inventory inventory, Container container, ContainerData data) {
        super(PowerRegistry.ISOTOPE_GENERATOR_MENU.get(), id, inventory, container, data);
    }

    @Override
    protected void addMachineSlots(Container container) {
        addSlot(new MachineMenu.FilteredSlot(container, 0, 44, 35));
        addSlot(new com.belvatix.menu.MachineMenu.FilteredSlot(container, 1, 116, 35));
    }

    /** Fraction of the loaded fuel's life remaining. */
    public float decayLeft() {
        // The value is stored in thousandths, so 750 reads as 0.75.
        return data.get(0) / 1000f;
    }

    public int energy() {
        return data.get(1);
    }

    public int euPerTick() {
        return data.get(2);
    }
}
