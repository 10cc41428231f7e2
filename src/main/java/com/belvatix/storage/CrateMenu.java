package com.belvatix.storage;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;

/** A crate's chest menu; storage-holding items stay out of its slots. */
public class CrateMenu extends ChestMenu {
    /** Client side of the 9-row steel crate, which no vanilla chest menu fits. */
    public CrateMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, new SimpleContainer(CrateTier.STEEL.slots()), CrateTier.STEEL.rows);
    }

    public CrateMenu(int containerId, Inventory inventory, Container crate, int rows) {
        super(type(rows), containerId, inventory, crate, rows);
        Nesting.guard(this, crate);
    }

    /** Wooden and bronze crates ride the vanilla chest types, so their client uses the vanilla screen. */
    private static MenuType<?> type(int rows) {
        return switch (rows) {
            case 3 -> MenuType.GENERIC_9x3;
            case 6 -> MenuType.GENERIC_9x6;
            default -> StorageBlocks.CRATE_MENU.get();
        };
    }
}
