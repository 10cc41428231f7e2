/*
 * Lays out an item bus's container as a centered grid of filtered slots above the player
 * inventory, and syncs no data values of its own. The client constructor opens on an empty
 * four-slot container. The server constructors pass the bus's real container, and one of them
 * takes a menu type so variants can reuse this layout. Every path ends in MachineMenu's
 * constructor, which calls addMachineSlots before it adds the player slots.
 */
package com.belvatix.menu;

import com.belvatix.registry.ModMenus;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;

/** Generic item-bus chest used for machine item I/O. */
public class ItemBusMenu extends MachineMenu {
    /** Client side. */
    public ItemBusMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, new SimpleContainer(4));
    }

    /** Server side. */
    public ItemBusMenu(int containerId, Inventory inventory, Container container) {
        this(ModMenus.ITEM_BUS.get(), containerId, inventory, container);
    }

    /** Server side for variants that reuse the bus layout. */
    public ItemBusMenu(MenuType<?> type, int containerId, Inventory inventory, Container container) {
        super(type, containerId, inventory, container, new SimpleContainerData(0));
    }

    @Override
    protected void addMachineSlots(Container container) {
        int slots = container.getContainerSize();
        // Containers of up to nine slots fit on one row; larger ones wrap at eight columns, and
        // rows is the ceiling of slots over columns, so 16 slots give 8 columns and 2 rows.
        int columns = slots > 9 ? 8 : slots;
        int rows = (slots + columns - 1) / columns;
        // x centers the columns within a nine-slot width, so 4 columns start at 8 + 5 * 9 = 53; y
        // moves up half a slot for each extra row so the grid stays centered on 35, so 2 rows
        // start at 26.
        int x = 8 + (9 - columns) * 9;
        int y = 35 - (rows - 1) * 9;
        for (int i = 0; i < slots; i++) {
            // FilteredSlot asks the container's canPlaceItem, so the bus decides which items each
            // slot accepts.
            addSlot(new FilteredSlot(container, i, x + (i % columns) * 18, y + (i / columns) * 18));
        }
    }
}
