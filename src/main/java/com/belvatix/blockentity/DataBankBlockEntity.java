/*
 * Acts as a multiblock controller that holds up to sixteen research cards, one per slot, and
 * offers them while formed and powered. Each server tick resets the serving flag. When the
 * structure tick reports the pattern formed, the tick binds the optical ports, fills the energy
 * buffer from the energy hatches, and spends EU_PER_TICK to serve. dataCards therefore returns
 * cards only if the last tick paid for them. Cards enter the first empty slot and leave from the
 * highest filled slot.
 */
package com.belvatix.blockentity;

import com.belvatix.block.MachineBlock;
import com.belvatix.blockentity.hatch.EnergyHatchBlockEntity;
import com.belvatix.multiblock.MultiblockController;
import com.belvatix.multiblock.MultiblockControllerEntity;
import com.belvatix.registry.MachineMultiblocks;
import com.belvatix.registry.MachineRegistries;
import com.belvatix.research.Research;

import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * The data bank: a multiblock controller holding research data cards.
 * It draws EU from its energy hatches and, while formed and powered,
 * serves its card contents.
 */
public class DataBankBlockEntity extends MachineBlockEntity implements MultiblockControllerEntity {
    public static final int SLOTS = 16;
    public static final int EU_PER_TICK = 32;
    /**
     * 2048 EU, enough for 64 ticks of serving.
     */
    private static final int BUFFER = EU_PER_TICK * 64;
    /**
     * Every slot index from 0 to 15, offered to automation on every face.
     */
    private static final int[] ALL = IntStream.range(0, SLOTS).toArray();

    private final MultiblockController structure = new MultiblockController(MachineMultiblocks.DATA_BANK_PATTERN.get());
    private final OpticalPortBinder ports = new OpticalPortBinder();

    private int energy;
    /**
     * Recomputed each tick and not saved.
     */
    private boolean serving;

    public DataBankBlockEntity(BlockPos pos, BlockState state) {
        super(MachineRegistries.DATA_BANK.get(), pos, state, SLOTS);
    }

    @Override
    public MultiblockController structure() {
        return structure;
    }

    @Override
    public void checkStructure() {
        if (level != null) {
            structure.check(level, worldPosition, getBlockState().getValue(MachineBlock.FACING));
        }
    }

    /** Whether the formed bank was powered this tick. */
    public boolean serving() {
        return serving;
    }

    /** The loaded cards while serving; none otherwise. */
    public List<ItemStack> dataCards() {
        return serving ? items.stream().filter(stack -> !stack.isEmpty()).toList() : List.of();
    }

    /** Loads one data card in; reports whether a slot took it. */
    public boolean insert(ItemStack stack) {
        if (!Research.isCard(stack)) {
            return false;
        }
        for (int i = 0; i < SLOTS; i++) {
            if (items.get(i).isEmpty()) {
                // Puts a one-count copy in the slot; the caller's stack is not shrunk here.
                items.set(i, stack.copyWithCount(1));
                setChanged();
                return true;
            }
        }
        return false;
    }

    /** Takes the last loaded card back out. */
    public ItemStack takeLast() {
        // Scans from slot 15 down, so cards come out in the reverse of insert's first-empty order.
        for (int i = SLOTS - 1; i >= 0; i--) {
            if (!items.get(i).isEmpty()) {
                ItemStack card = items.get(i);
                items.set(i, ItemStack.EMPTY);
                setChanged();
                return card;
            }
        }
        return ItemStack.EMPTY;
    }

    @Override
    public void serverTick(ServerLevel level) {
        // Each hatch in turn is asked for the room left in the buffer. At 2000 EU the first hatch
        // is asked for 48; if it gives 20, the next is asked for 28. An unformed structure drains
        // nothing and keeps its stored energy.
        int energyBefore = energy;
        serving = false;
        Direction facing = getBlockState().getValue(MachineBlock.FACING);
        if (structure.tick(level, worldPosition, facing)) {
            ports.bind(level, structure, worldPosition, facing);
            int capacity = BUFFER;
            for (EnergyHatchBlockEntity hatch : structure.energyHatches(level)) {
                if (energy < capacity) {
                    energy += hatch.drain(capacity - energy);
                }
            }
            // Serving only happens when a full tick's cost is stored; 31 EU leaves the bank
            // unpowered.
            if (energy >= EU_PER_TICK) {
                energy -= EU_PER_TICK;
                serving = true;
            }
        }
        setLit(serving);
        changedWhile(energy != energyBefore);
    }

    // Only data cards may be placed into the slots.
    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return Research.isCard(stack);
    }

    /**
     * Each container slot holds a single card.
     */
    @Override
    public int getMaxStackSize() {
        return 1;
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        return ALL;
    }

    /**
     * Automation may place only a card, and only into an empty slot.
     */
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
        return Research.isCard(stack) && items.get(slot).isEmpty();
    }

    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        // Automation may extract from any slot through any face.
        return true;
    }

    @Override
    public @Nullable Component status() {
        if (!structure.isFormed()) {
            return Component.translatable("message.belvatix.multiblock_incomplete");
        }
        // Counts the filled slots for the status line, shown out of SLOTS.
        int cards = (int) items.stream().filter(stack -> !stack.isEmpty()).count();
        return Component.translatable(serving ? "message.belvatix.data_bank_serving" : "message.belvatix.data_bank_no_power",
                cards, SLOTS);
    }

    @Override
    public void addInfo(List<Component> lines) {
        Component status = status();
        if (status != null) {
            lines.add(status);
        }
        lines.add(InfoProvider.energy(energy, BUFFER));
    }

    protected Component getDefaultName() {
        return getBlockState().getBlock().getName();
    }

    protected @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        // No menu is opened for this block.
        return null;
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A save without the key loads with an empty buffer.
        energy = input.getIntOr("energy", 0);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("energy", energy);
    }
}
