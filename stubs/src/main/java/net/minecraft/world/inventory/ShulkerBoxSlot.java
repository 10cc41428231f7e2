// Stand-in for the host: a shulker box slot, which refuses items that hold other items.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;

public class ShulkerBoxSlot extends Slot {
    public ShulkerBoxSlot(Container container, int slot, int x, int y) {
        super(container, slot, x, y);
    }
}
