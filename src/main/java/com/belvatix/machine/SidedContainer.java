/*
 * Presents a machine to item automation through one face whose side mode is not DEFAULT. of()
 * reads that face's item mode and returns the machine itself for DEFAULT or a null side. Otherwise
 * it returns a wrapper fixed to that mode and to the machine's automation input and output slot
 * arrays. Face queries use the stored mode and ignore their direction argument, and inserts also
 * need automationAccepts. Storage calls all go straight to the machine, so the wrapper holds no
 * items of its own.
 */
package com.belvatix.machine;

import com.belvatix.blockentity.MachineBlockEntity;

import java.util.stream.IntStream;

import net.minecraft.core.Direction;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * The automation view of a machine through one face: slot access gated by that side's mode,
 * and inserts still refused where the machine itself would refuse them. Everything else passes
 * through to the machine.
 */
public final class SidedContainer implements WorldlyContainer {

    private final MachineBlockEntity machine;
    private final SideMode mode;
    private final int[] inputs;
    private final int[] outputs;

    private SidedContainer(MachineBlockEntity machine, SideMode mode) {
        this.machine = machine;
        this.mode = mode;
        // Read once here; getSlotsForFace returns these same arrays for INPUT and OUTPUT rather
        // than copies.
        this.inputs = machine.automationInputSlots();
        this.outputs = machine.automationOutputSlots();
    }

    /** The container a pipe entering this face sees — the machine itself when the side is default. */
    public static WorldlyContainer of(MachineBlockEntity machine, @Nullable Direction side) {
        // A null side counts as DEFAULT, so callers without a face get the unwrapped machine;
        // NORTH set to OUTPUT instead yields a wrapper.
        SideMode mode = side == null ? SideMode.DEFAULT : machine.itemSide(side);
        return mode == SideMode.DEFAULT ? machine : new SidedContainer(machine, mode);
    }

    /**
     * Linear scan; an empty array, or a slot that is not listed, gives false.
     */
    private static boolean contains(int[] slots, int slot) {
        for (int s : slots) {
            if (s == slot) {
                return true;
            }
        }
        return false;
    }

    // ---------- slot access ----------

    @Override
    public int[] getSlotsForFace(Direction side) {
        return switch (mode) {
            case INPUT -> inputs;
            case OUTPUT -> outputs;
            // Inputs come first, then outputs: inputs {0,1} and outputs {2} give {0,1,2}, built as
            // a new array on each call.
            case BOTH -> IntStream.concat(IntStream.of(inputs), IntStream.of(outputs)).toArray();
            default -> new int[0]; // NONE: blocked (DEFAULT never reaches here)
        };
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction direction) {
        // OUTPUT and NONE fail allowsIn; under BOTH, a slot listed only among the outputs still
        // fails the inputs check.
        return mode.allowsIn() && contains(inputs, slot) && machine.automationAccepts(slot, stack);
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction direction) {
        // There is no per-stack check on extraction: any stack in a listed output slot may leave.
        return mode.allowsOut() && contains(outputs, slot);
    }

    // ---------- pass-through storage ----------

    @Override
    public int getContainerSize() {
        return machine.getContainerSize();
    }

    @Override
    public boolean isEmpty() {
        return machine.isEmpty();
    }

    @Override
    public ItemStack getItem(int slot) {
        return machine.getItem(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        return machine.removeItem(slot, amount);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        return machine.removeItemNoUpdate(slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        machine.setItem(slot, stack);
    }

    @Override
    public int getMaxStackSize() {
        return machine.getMaxStackSize();
    }

    @Override
    public int getMaxStackSize(ItemStack stack) {
        return machine.getMaxStackSize(stack);
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return machine.canPlaceItem(slot, stack);
    }

    @Override
    public void setChanged() {
        machine.setChanged();
    }

    @Override
    public boolean stillValid(Player player) {
        return machine.stillValid(player);
    }

    @Override
    public void clearContent() {
        machine.clearContent();
    }
}
