/*
 * Sets up the Assembler screen. Six input slots form a 3×2 grid and container index 6 is the
 * output.
 */
package com.belvatix.menu;

import com.belvatix.registry.ModMenus;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;

/** The Assembler's container: six input slots, one output. */
public class AssemblerMenu extends ProcessingMachineMenu {

    public AssemblerMenu(int id, Inventory inventory) {
        // The seven-slot container and 25 data values are local placeholders for the client, to be
        // filled by syncing.
        this(id, inventory, new net.minecraft.world.SimpleContainer(7), new SimpleContainerData(25));
    }

    public AssemblerMenu(int id, Inventory inventory, Container container, ContainerData data) {
        super(ModMenus.ASSEMBLER.get(), id, inventory, container, data);
    }

    @Override
    protected void addMachineSlots(Container container) {
        // Six inputs in a 3x2 block, then the output.
        for (int i = 0; i < 6; i++) {
            // The column comes from i % 3 and the row from i / 3, so i = 4 sits at x 52, y 43.
            addSlot(new net.minecraft.world.inventory.Slot(container, i, 34 + (i % 3) * 18, 25 + (i / 3) * 18));
        }
        addSlot(new com.belvatix.menu.MachineMenu.OutputSlot(container, 6, 124, 34));
    }

}
