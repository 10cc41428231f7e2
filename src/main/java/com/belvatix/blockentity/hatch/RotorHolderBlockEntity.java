/*
 * Keeps one turbine rotor in a single slot that holds at most one item. Automation can insert a
 * rotor through any face, but only while the slot is empty, and can never take it out. Direct
 * container placement checks only that the item is a rotor. setRotor writes the slot directly and
 * marks the entity changed. The info line shows the rotor's name and remaining durability, or a
 * no-rotor message when the slot is empty.
 */
package com.belvatix.blockentity.hatch;

import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.item.TurbineRotorItem;
import com.belvatix.registry.PowerRegistry;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Holds a turbine rotor in a single one-item slot. Rotors can be inserted
 * automatically while the slot is empty, but never extracted that way.
 */
public class RotorHolderBlockEntity extends MachineBlockEntity {
    private static final int[] SLOT = {0};

    public RotorHolderBlockEntity(BlockPos pos, BlockState state) {
        super(PowerRegistry.ROTOR_HOLDER_ENTITY.get(), pos, state, 1);
    }

    /**
     * The stack in the slot, which is empty when no rotor is held.
     */
    public ItemStack rotor() { return items.get(0); }

    public void setRotor(ItemStack rotor) {
        items.set(0, rotor);
        setChanged();
    }

    @Override
    public void serverTick(ServerLevel level) {
    }

    @Override
    public void addInfo(List<Component> lines) {
        // Remaining durability is maximum damage minus current damage. For example, a rotor with a
        // maximum of 1000 and 250 damage shows 750.
        lines.add(rotor().isEmpty()
                ? Component.translatable("message.belvatix.turbine_no_rotor")
                : Component.translatable("message.belvatix.rotor_holder",
                        rotor().getHoverName(), rotor().getMaxDamage() - rotor().getDamageValue()));
    }

    @Override
    public int[] getSlotsForFace(Direction side) { return SLOT; }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
        // The empty-slot test stops automation from adding to or replacing a rotor already held.
        // Both conditions must pass for any insertion through a face.
        return rotor().isEmpty() && stack.getItem() instanceof TurbineRotorItem;
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return stack.getItem() instanceof TurbineRotorItem;
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) { return false; }

    @Override
    public int getMaxStackSize() { return 1; }

    @Override
    protected Component getDefaultName() { return getBlockState().getBlock().getName(); }

    @Override
    protected @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        // No screen.
        return null;
    }
}
