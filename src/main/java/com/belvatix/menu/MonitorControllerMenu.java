/*
 * Exposes a monitor controller's sixteen single-item address slots and five synced values: wall
 * width, wall height, power, alarm output and alarm state. Placing, taking and the alarm-output
 * button all require mayEdit when the container is the controller block entity. The client
 * constructor uses a plain container, so on the client the slot checks skip the permission test
 * and defer to canPlaceItem alone.
 */
package com.belvatix.menu;

import com.belvatix.blockentity.MonitorControllerBlockEntity;
import com.belvatix.registry.MachineRegistries;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** Monitor Controller screen: 16 address slots and a wall-size readout. */
public class MonitorControllerMenu extends MachineMenu {
    /** Toggles the controller's alarm output. */
    public static final int BUTTON_ALARM = 100;
    /** Top-left of the eight-by-two address slot grid. */
    public static final int SLOTS_X = 8;
    public static final int SLOTS_Y = 36;

    public MonitorControllerMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, new SimpleContainer(16), new SimpleContainerData(5));
    }

    public MonitorControllerMenu(int containerId, Inventory inventory, Container container, ContainerData data) {
        super(MachineRegistries.MONITOR_CONTROLLER_MENU.get(), containerId, inventory, container, data);
    }

    @Override
    protected void addMachineSlots(Container container) {
        for (int slot = 0; slot < 16; slot++) {
            // slot % 8 picks the column and slot / 8 picks the row, so slot 10 sits at x = 8 + 2 *
            // 18 = 44 and y = 36 + 18 = 54.
            addSlot(new Slot(container, slot, SLOTS_X + slot % 8 * 18, SLOTS_Y + slot / 8 * 18) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    // mayPlace receives no player, so the permission check uses the player who
                    // opened the menu.
                    if (container instanceof MonitorControllerBlockEntity && !mayEdit(menuPlayer())) return false;
                    return container.canPlaceItem(getContainerSlot(), stack);
                }

                @Override
                public int getMaxStackSize() {
                    // Each address slot holds at most one item, whatever the stack's own limit.
                    return 1;
                }

                @Override
                public boolean mayPickup(Player player) {
                    // Taking an item out needs the same edit permission, checked for the player
                    // doing the click.
                    return !(container instanceof MonitorControllerBlockEntity) || mayEdit(player);
                }
            });
        }
    }

    public int wallWidth() {
        return data.get(0);
    }

    public int wallHeight() {
        return data.get(1);
    }

    public boolean powered() {
        return data.get(2) != 0;
    }

    public boolean alarmOutput() {
        return data.get(3) != 0;
    }

    public boolean alarm() {
        return data.get(4) != 0;
    }

    @Override
    public boolean clickMenuButton(Player player, int buttonId) {
        if (buttonId != BUTTON_ALARM) return super.clickMenuButton(player, buttonId);
        // mayEdit is false for any container that is not a block entity, so on a plain container
        // this button returns false.
        if (!mayEdit(player)) return false;
        if (container instanceof MonitorControllerBlockEntity controller) controller.toggleAlarmOutput();
        return true;
    }
}
