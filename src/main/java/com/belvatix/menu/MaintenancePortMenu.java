/*
 * Shows which maintenance problems a port has open and lets a player fix one by clicking its
 * button while carrying the matching tool. Open problems arrive as a bitmask in data value 0.
 * Button ids from 100 upward map to problem ordinals, and every other id falls through to
 * MachineMenu's settings buttons.
 */
package com.belvatix.menu;

import com.belvatix.blockentity.MaintenancePortBlockEntity;
import com.belvatix.maintenance.MaintenanceProblem;
import com.belvatix.registry.MachineRegistries;
import com.belvatix.tool.ToolWear;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;

/** A maintenance port's problem screen. It adds no slots of its own. */
public class MaintenancePortMenu extends MachineMenu {
    /** First fix button; one per problem, applying the carried tool. */
    public static final int BUTTON_FIX = 100;

    public MaintenancePortMenu(int containerId, Inventory inventory) {
        // The empty container adds no machine slots, so the player inventory slots start at index
        // 0.
        this(containerId, inventory, new SimpleContainer(0), new SimpleContainerData(1));
    }

    public MaintenancePortMenu(int containerId, Inventory inventory, Container container, ContainerData data) {
        super(MachineRegistries.MAINTENANCE_PORT_MENU.get(), containerId, inventory, container, data);
    }

    @Override
    protected void addMachineSlots(Container container) {
    }

    /** Whether this problem is currently open. */
    public boolean isOpen(MaintenanceProblem problem) {
        // Each problem owns one bit of the mask, and a set bit means the problem is open.
        return (data.get(0) & problem.bit()) != 0;
    }

    @Override
    public boolean clickMenuButton(Player player, int buttonId) {
        // Only ids from 100 up to 100 plus the problem count minus one are fix buttons; with five
        // problems, that is 100 to 104.
        if (buttonId < BUTTON_FIX || buttonId >= BUTTON_FIX + MaintenanceProblem.values().length) {
            return super.clickMenuButton(player, buttonId);
        }
        if (!(container instanceof MaintenancePortBlockEntity port) || !mayEdit(player)) {
            return false;
        }
        MaintenanceProblem problem = MaintenanceProblem.values()[buttonId - BUTTON_FIX];
        ItemStack tool = getCarried();
        // A fix needs the problem to still be open in the synced mask and the carried stack to be
        // a tool that fixes it.
        if (!isOpen(problem) || !problem.fixedBy(tool)) {
            return false;
        }
        port.fix(problem);
        // The tool wears only after the port has recorded the fix.
        ToolWear.useCarried(tool, player);
        return true;
    }
}
