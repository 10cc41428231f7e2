/*
 * A container menu with no item slots, through which a player cycles the programmable redstone
 * block's mode and steps its value by one or ten using button ids. Four synced integers carry the
 * mode ordinal, value, count and output flag to the client. On the server they come from the block
 * entity's own data, and on the client from a blank four-slot holder that syncing fills. Button
 * clicks take effect only on the server instance that holds the block, and only for a player
 * allowed to edit at its position.
 */
package com.belvatix.automation;

import com.belvatix.machine.MachineSettings;
import com.belvatix.registry.PowerRegistry;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/** Settings menu for the programmable redstone block (mode, value, count, output). */
public class ProgrammableRedstoneMenu extends AbstractContainerMenu {
    /**
     * Button ids sent by the client to clickMenuButton; each maps to one case of its switch, and
     * any other id is refused.
     */
    public static final int MODE_NEXT = 0;
    public static final int MODE_PREVIOUS = 1;
    public static final int VALUE_MINUS_10 = 2;
    public static final int VALUE_MINUS_1 = 3;
    public static final int VALUE_PLUS_1 = 4;
    public static final int VALUE_PLUS_10 = 5;

    /**
     * Null on the client instance, which only reads the synced data.
     */
    private final @Nullable ProgrammableRedstoneBlockEntity block;
    private final ContainerData data;

    public ProgrammableRedstoneMenu(int containerId, Inventory inventory) {
        // Client-side constructor: four empty slots that syncing fills in index order, with 0 for
        // mode, 1 for value, 2 for count and 3 for output.
        this(containerId, null, new SimpleContainerData(4));
    }

    public ProgrammableRedstoneMenu(int containerId, ProgrammableRedstoneBlockEntity block) {
        this(containerId, block, block.data());
    }

    private ProgrammableRedstoneMenu(int containerId, @Nullable ProgrammableRedstoneBlockEntity block, ContainerData data) {
        super((MenuType<?>) PowerRegistry.PROGRAMMABLE_REDSTONE_MENU.get(), containerId);
        this.block = block;
        this.data = data;
        // Registers the slots so the container keeps the client copies in step with the server
        // values.
        addDataSlots(data);
    }

    public ProgrammableRedstoneBlockEntity.Mode mode() {
        // floorMod keeps an out-of-range synced number inside the mode array, e.g. -1 with N modes
        // gives index N-1.
        return ProgrammableRedstoneBlockEntity.Mode.values()[Math.floorMod(data.get(0), ProgrammableRedstoneBlockEntity.Mode.values().length)];
    }

    public int value() {
        return data.get(1);
    }

    public int count() {
        return data.get(2);
    }

    public boolean output() {
        return data.get(3) != 0;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // The client copy has no block, so clicks there do nothing and the server copy makes the
        // edit.
        if (block == null || block.getLevel() == null) {
            return false;
        }
        if (!MachineSettings.mayEdit(player, block.getLevel(), block.getBlockPos())) {
            return false;
        }
        ProgrammableRedstoneBlockEntity.Mode[] modes = ProgrammableRedstoneBlockEntity.Mode.values();
        switch (id) {
            // Mode stepping wraps both ways, and adding modes.length before subtracting one keeps
            // the remainder non-negative, e.g. previous from ordinal 0 gives the last mode.
            case MODE_NEXT -> block.setMode(modes[(block.mode().ordinal() + 1) % modes.length]);
            case MODE_PREVIOUS -> block.setMode(modes[(block.mode().ordinal() + modes.length - 1) % modes.length]);
            case VALUE_MINUS_10 -> block.setValue(block.value() - 10);
            case VALUE_MINUS_1 -> block.setValue(block.value() - 1);
            case VALUE_PLUS_1 -> block.setValue(block.value() + 1);
            case VALUE_PLUS_10 -> block.setValue(block.value() + 10);
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // With no slots there is nothing for a shift-click to move.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // The client copy is always valid; the server copy closes once the block is removed or the
        // player is more than 8 blocks from its centre, since 64 is 8 squared.
        return block == null || (!block.isRemoved() && player.distanceToSqr(block.getBlockPos().getX() + 0.5D, block.getBlockPos().getY() + 0.5D, block.getBlockPos().getZ() + 0.5D) <= 64.0D);
    }
}
