package com.belvatix.menu;

import com.belvatix.energy.VoltageTier;
import com.belvatix.item.BatteryItem;
import com.belvatix.registry.ModMenus;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;

/** Menu for the battery buffer: holds batteries and chargeable items, one per slot. The slot count
 *  comes from the container. */
public class BatteryBufferMenu extends MachineMenu {
    /** Synced: 0 = tier ordinal, 1 = amps out. */
    public static final int DATA_COUNT = 2;

    public BatteryBufferMenu(int id, Inventory inventory) {
        // The default buffer has four slots.
        this(ModMenus.BATTERY_BUFFER.get(), id, inventory, 4);
    }

    public BatteryBufferMenu(net.minecraft.world.inventory.MenuType<?> type, int id, Inventory inventory, int slotCount) {
        this(type, id, inventory, new net.minecraft.world.SimpleContainer(slotCount) {
            @Override
            public boolean canPlaceItem(int slot, net.minecraft.world.item.ItemStack stack) {
                // Only batteries and chargeable items are accepted.
                return stack.getItem() instanceof BatteryItem || com.belvatix.energy.ItemCharging.chargeable(stack);
            }

            @Override
            public int getMaxStackSize() {
                // One item per slot.
                return 1;
            }
        }, new SimpleContainerData(DATA_COUNT));
    }

    public BatteryBufferMenu(int id, Inventory inventory, Container container, ContainerData data) {
        this(ModMenus.BATTERY_BUFFER.get(), id, inventory, container, data);
    }

    public BatteryBufferMenu(net.minecraft.world.inventory.MenuType<?> menuType, int id, Inventory inventory,
            Container container, ContainerData data) {
        super(menuType, id, inventory, container, data);
    }

    @Override
    protected void addMachineSlots(Container container) {
        // Four slots sit centred in one row, up to nine start at the left edge, more wrap in rows of eight.
        int slots = container.getContainerSize();
        for (int i = 0; i < slots; i++) {
            // Four slots span x 62–116. For more than nine, index 9 lands at x = 35, y = 46.
            if (slots == 4) {
                addSlot(new com.belvatix.menu.MachineMenu.FilteredSlot(container, i, 62 + i * 18, 35));
            } else if (slots <= 9) {
                addSlot(new com.belvatix.menu.MachineMenu.FilteredSlot(container, i, 8 + i * 18, 35));
            } else {
                addSlot(new com.belvatix.menu.MachineMenu.FilteredSlot(container, i, 17 + (i % 8) * 18, 28 + (i / 8) * 18));
            }
        }
    }

    public int slotCount() {
        return container.getContainerSize();
    }

    public int ampsOut() {
        // Data index 1 holds amps out.
        return data.get(1);
    }

    public VoltageTier tier() {
        // Clamped so an out-of-range synced ordinal cannot throw.
        return VoltageTier.values()[Math.clamp(data.get(0), 0, VoltageTier.values().length - 1)];
    }

    /** Total charge across the loaded batteries, read from the items in the container. */
    public long energy() {
        // Summed from the battery items themselves, not from synced data.
        long total = 0;
        for (int i = 0; i < container.getContainerSize(); i++) {
            var stack = container.getItem(i);
            if (stack.getItem() instanceof BatteryItem battery) {
                total += battery.energy(stack);
            }
        }
        return total;
    }

    /** Total capacity across the loaded batteries. */
    public long capacity() {
        long total = 0;
        for (int i = 0; i < container.getContainerSize(); i++) {
            var stack = container.getItem(i);
            // Only BatteryItem counts. Chargeable items in the buffer add no capacity.
            if (stack.getItem() instanceof BatteryItem battery) {
                total += battery.capacity;
            }
        }
        return total;
    }
}
