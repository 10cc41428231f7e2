/*
 * Burns fuel items into stored energy and sends it to the energy net as at most one packet per
 * tick at the tier's voltage. Each server tick, startNext runs once the burn counter has reached
 * zero. It takes one fuel item only if the item's remainder fits in the leftover slot, then sets
 * the rate and duration. While a burn lasts, the configured output is added up to capacity, and
 * one packet goes out whenever a packet's worth is stored. The menu reads progress, energy and
 * rate through data, and NBT keeps the four counters so that a burn resumes after reload.
 */
package com.belvatix.blockentity;

import com.belvatix.TechyConfig;
import com.belvatix.energy.EnergyNet;
import com.belvatix.energy.EnergySource;
import com.belvatix.energy.VoltageTier;
import com.belvatix.machine.IsotopeFuels;
import com.belvatix.menu.IsotopeGeneratorMenu;
import com.belvatix.registry.PowerRegistry;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * Burns isotope fuel slowly into MV power, putting what the fuel leaves behind into the
 * leftover slot.
 */
public class IsotopeGeneratorBlockEntity extends MachineBlockEntity implements EnergySource {

    /**
     * Slot indices into items; SLOTS exposes both of them on every face.
     */
    public static final int FUEL = 0;
    public static final int LEFTOVER = 1;

    private static final int[] SLOTS = {FUEL, LEFTOVER};
    private static final VoltageTier TIER = VoltageTier.MV;

    /** Room for forty packets. */
    public static int capacity() {
        // Forty packets at the tier voltage: a voltage V gives 40 × V.
        return TIER.voltage * 40;
    }

    private int energy;
    private int euPerTick;
    private int ticksLeft;
    private int ticksTotal;

    public IsotopeGeneratorBlockEntity(BlockPos worldPosition, BlockState blockState) {
        super(PowerRegistry.ISOTOPE_GENERATOR_ENTITY.get(), worldPosition, blockState, 2);
    }

    public int energy() {
        return energy;
    }

    public int euPerTick() {
        return euPerTick;
    }

    @Override
    public int outputVoltage() {
        return TIER.voltage;
    }

    @Override
    public void serverTick(ServerLevel level) {
        // Snapshot used to tell changedWhile whether the energy moved this tick.
        int stored = energy;

        // The counter reaches zero at the end of a burn's last tick, so the next item starts on
        // the following tick without an idle tick between.
        if (ticksLeft <= 0) startNext();

        if (ticksLeft > 0) {
            ticksLeft--;
            // TechyConfig.generated scales the fuel's rate. Output beyond capacity is lost rather
            // than kept.
            energy = Math.min(capacity(), energy + TechyConfig.generated(euPerTick));
            // Clears the rate on the last tick so that the menu and info show zero while nothing
            // is burning.
            if (ticksLeft == 0) euPerTick = 0;
        }

        if (energy >= TIER.voltage) {
            // Only what the net accepted is removed, so a refused packet stays stored and is
            // retried next tick.
            energy -= EnergyNet.get(level).send(level, worldPosition, TIER.voltage, 1) * TIER.voltage;
        }

        setLit(ticksLeft > 0);
        // Marks the entity changed while a burn runs or when the energy changed, so an idle, full
        // generator is not re-saved every tick.
        changedWhile(ticksLeft > 0 || energy != stored);
    }

    /** Takes the next fuel item and moves its remainder to the leftover slot. */
    private void startNext() {
        ItemStack stack = items.get(FUEL);
        IsotopeFuels.Fuel fuel = IsotopeFuels.fuel(stack);
        if (fuel == null) return;

        ItemStack remainder = IsotopeFuels.remainder(stack);
        ItemStack output = items.get(LEFTOVER);
        // The fuel waits in its slot unless the remainder can go somewhere: an empty leftover
        // slot, or a matching stack that still has room.
        if (!remainder.isEmpty() && !(output.isEmpty()
                || ItemStack.isSameItemSameComponents(output, remainder) && output.getCount() < output.getMaxStackSize())) {
            return; // no room for what it becomes, so it waits
        }

        if (!remainder.isEmpty()) {
            // An empty slot receives the remainder stack itself; otherwise the matching stack
            // grows by one.
            if (output.isEmpty()) items.set(LEFTOVER, remainder);
            else output.grow(1);
        }
        // The fuel is consumed only after its remainder has been placed, so a blocked output never
        // loses an item.
        stack.shrink(1);

        euPerTick = fuel.euPerTick();
        // The total is kept so that the menu can show the fraction of the burn that remains.
        ticksTotal = fuel.ticks();
        ticksLeft = ticksTotal;
    }

    @Override
    public float energyFill() {
        return (float) energy / capacity();
    }

    @Override
    public void addInfo(List<Component> lines) {
        lines.add(InfoProvider.energy(energy, capacity()));
        // Ticks are turned into minutes and seconds at 20 ticks per second: 2500 ticks is 125 s,
        // shown as 2 and 5.
        lines.add(ticksLeft > 0
                ? Component.translatable("message.belvatix.isotope_decaying", euPerTick,
                ticksLeft / 20 / 60, ticksLeft / 20 % 60)
                : Component.translatable("message.belvatix.isotope_empty"));
    }

    @Override
    protected Component getDefaultName() {
        return getBlockState().getBlock().getName();
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        return SLOTS;
    }

    @Override
    public int[] automationOutputSlots() {
        return new int[]{LEFTOVER};
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // Only the fuel slot takes items, and only ones IsotopeFuels recognises; the leftover slot
        // is filled by startNext.
        return slot == FUEL && IsotopeFuels.fuel(stack) != null;
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
        return canPlaceItem(slot, stack);
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        // Automation can pull only leftovers, never unburnt fuel.
        return slot == LEFTOVER;
    }

    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        return new IsotopeGeneratorMenu(containerId, inventory, this, data);
    }

    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                // Remaining burn in thousandths; the long multiply avoids overflow on long burns.
                // For example, 300 ticks left of 1200 gives 250. With no burn recorded the value
                // is 0.
                case 0 -> ticksTotal > 0 ? (int) (1000L * ticksLeft / ticksTotal) : 0;
                case 1 -> energy;
                case 2 -> euPerTick;
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
        }

        @Override
        public int getCount() {
            // Matches the three indices handled in get.
            return 3;
        }
    };

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Missing keys default to zero, which loads as an idle generator with an empty buffer.
        energy = input.getIntOr("energy", 0);
        euPerTick = input.getIntOr("eu_per_tick", 0);
        ticksLeft = input.getIntOr("ticks_left", 0);
        ticksTotal = input.getIntOr("ticks_total", 0);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("energy", energy);
        output.putInt("eu_per_tick", euPerTick);
        output.putInt("ticks_left", ticksLeft);
        output.putInt("ticks_total", ticksTotal);
    }
}
