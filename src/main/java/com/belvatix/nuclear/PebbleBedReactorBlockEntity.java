/*
 * Runs a multiblock pebble-bed reactor whose bed of fuel pebbles is an ordered list, with index 0
 * as the bottom. On each server tick, if the structure is formed, pebbles are pulled in from the
 * input buses and the bottom pebble is cycled every 20 ticks. Every formed tick, each live pebble
 * adds heat to the ThermalCore and burns fuel, and helium coolant then carries heat off through
 * the tanks. The bed list is shared by feeding, cycling, burning, break drops and save/load. The
 * core leaks heat each tick whether or not the structure is formed.
 */
package com.belvatix.nuclear;

import com.belvatix.block.MachineBlock;
import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.blockentity.hatch.ItemBusBlockEntity;
import com.belvatix.fluid.FluidKind;
import com.belvatix.fluid.ModFluids;
import com.belvatix.machine.MachineDamage;
import com.belvatix.maintenance.MaintenanceTracker;
import com.belvatix.monitor.MonitorPanel;
import com.belvatix.monitor.MonitorSource;
import com.belvatix.multiblock.BusOutput;
import com.belvatix.multiblock.MultiblockController;
import com.belvatix.multiblock.MultiblockControllerEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * The pebble-bed reactor. Fuel pebbles are pulled from the input buses into
 * the bed; every 20 ticks the bottom pebble is moved back to the top of the
 * bed, or, once spent, discharged in its depleted form into the output buses.
 * Heat is carried off by helium coolant through the fluid hatches.
 */
public class PebbleBedReactorBlockEntity extends MachineBlockEntity
        implements MultiblockControllerEntity, MachineDamage, MonitorSource {

    /** One pebble in the bed: item identity + remaining fuel ticks + cycle passes. */
    public static final class Pebble {
        final Item item;
        /**
         * Remaining fuel ticks; react lowers it by the current power each tick, so it can go below
         * zero before the pebble is cycled out.
         */
        double left;
        /**
         * Counts how many times cycle has moved this pebble from the bottom back to the top.
         */
        int passes;
        Pebble(Item item, double left, int passes) {
            this.item = item;
            this.left = left;
            this.passes = passes;
        }
        public Item item() { return item; }
        public double left() { return left; }
        public int passes() { return passes; }
        public void age(double dt) { left -= dt; }
    }

    /**
     * Returned for every face, so automation sees no slots; pebbles enter only through the buses
     * or load.
     */
    private static final int[] NO_SLOTS = new int[0];

    private final MultiblockController structure = new MultiblockController(NuclearBlocks.PEBBLE_BED_PATTERN.get());
    private final MaintenanceTracker maintenance =
            new MaintenanceTracker();
    /**
     * The arguments are throttleK 1100 K, maxK 1500 K and coolantMinK 900 K; coolant only pumps
     * above 900 K.
     */
    private final ThermalCore core = new ThermalCore(1100,
            1500, 900);
    private final List<Pebble> bed = new ArrayList<>();
    /**
     * Set by pickUp so that preRemoveSideEffects keeps the bed instead of dropping it.
     */
    private boolean wrenched;
    private int generated;  // HU added to the core this tick
    /**
     * Millibuckets of helium that core.cool consumed this tick.
     */
    private int heliumFlow;
    private double power;   // effective power multiplier (throttle × absorbers)
    private int spentOut;   // lifetime spent pebbles discharged

    public PebbleBedReactorBlockEntity(BlockPos pos, BlockState state) {
        super(NuclearBlocks.PEBBLE_BED_ENTITY.get(), pos, state, 0);
    }

    @Override public MultiblockController structure() { return structure; }

    @Override
    public void checkStructure() {
        if (level != null) structure.check(level, worldPosition, getBlockState().getValue(MachineBlock.FACING));
    }

    public MaintenanceTracker maintenance() { return maintenance; }
    public ThermalCore core() { return core; }
    public List<Pebble> bed() { return bed; }
    public int generated() { return generated; }
    public int heliumFlow() { return heliumFlow; }
    public int spentOut() { return spentOut; }
    /**
     * True only above 1100 K, the throttle temperature.
     */
    public boolean throttled() { return core.kelvin() > core.throttleK(); }
    public int capacity() { return NuclearBlocks.PEBBLE_BED_SIZE; }

    /** Drops one pebble item straight into the bed (feed-bus path is separate). */
    public void load(ItemStack pebble) {
        NuclearDataMaps.PebbleFuel fuel = NuclearFuels.pebble(pebble.getItem());
        // Non-fuel items are ignored; a new pebble starts with its full fuel ticks and zero
        // passes.
        if (fuel != null) bed.add(new Pebble(pebble.getItem(), fuel.ticks(), 0));
    }

    @Override
    public float damage() {
        // Heat damage scales linearly between throttle and max, for example 1300 K gives
        // (1300-1100)/(1500-1100) = 0.5. Anything below 1100 K clamps to 0, and the larger of this
        // and maintenance damage is reported.
        float heat = (float) Math.clamp(
                (core.kelvin() - core.throttleK()) / (core.maxK() - core.throttleK()), 0.0, 1.0);
        return Math.max(maintenance.damage(), heat);
    }

    @Override
    public void serverTick(ServerLevel level) {
        // Kept so that changedWhile can tell whether the temperature moved this tick.
        double wasKelvin = core.kelvin();
        // All three are reset every tick, so an unformed structure reports zero output and the
        // lamp goes off.
        generated = 0;
        heliumFlow = 0;
        power = 0;
        boolean was = structure.tick(level, worldPosition, getBlockState().getValue(MachineBlock.FACING));
        if (was) {
            long time = level.getGameTime();
            // Feed runs before cycle on the same 20-tick boundary.
            if (time % 20L == 0) feed(level);
            if (time % 20L == 0) cycle(level);
            react(level);
            // At 32 HU per mB, a core at 1000 K has (1000-900)*200 = 20000 HU of excess, which
            // needs ceil(20000/32) = 625 mB. That amount is limited by the helium in the input
            // tanks and the room for hot helium in the output tanks, and moving all 625 mB brings
            // the core back to 900 K.
            heliumFlow = core.cool(structure.inputTanks(level), structure.outputTanks(level),
                    ModFluids.get(FluidKind.HELIUM), ModFluids.get(FluidKind.HOT_HELIUM),
                    32);
        }
        // Leakage removes 0.5/200 of the excess over 300 K, so 1300 K loses 2.5 K this tick.
        core.leak();
        if (maintenance.sync(level, structure)) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
        setLit(generated > 0);
        long time = level.getGameTime();
        // Also marks the entity changed on formed 20-tick boundaries, because feed and cycle may
        // have changed the bed or buses then.
        changedWhile(generated > 0 || heliumFlow > 0 || core.kelvin() != wasKelvin
                || structure.isFormed()
                        && (time % 20L == 0 || time % 20L == 0));
    }

    /** Pulls fuel pebbles from the item-input buses into free bed slots. */
    private void feed(ServerLevel level) {
        // Can be zero or negative if load pushed the bed past capacity, and then the loop returns
        // at the first stack.
        int room = capacity() - bed.size();
        for (ItemBusBlockEntity bus : structure.inputBuses(level)) {
            for (ItemStack stack : bus.stacks()) {
                if (room <= 0) return;
                NuclearDataMaps.PebbleFuel fuel = stack.isEmpty() ? null : NuclearFuels.pebble(stack.getItem());
                if (fuel == null) continue;
                // For example, room 3 and a stack of 10 adds three pebbles, leaves 7 in the stack
                // and returns at the next stack.
                int moved = Math.min(room, stack.getCount());
                for (int i = 0; i < moved; i++) bed.add(new Pebble(stack.getItem(), fuel.ticks(), 0));
                stack.shrink(moved);
                room -= moved;
                // Marks the bus changed because its stack was shrunk in place.
                bus.setChanged();
            }
        }
    }

    /** One conveyor transfer: the bottom pebble rises to the top, or is spent. */
    private void cycle(ServerLevel level) {
        if (bed.isEmpty()) return;
        Pebble bottom = bed.getFirst();
        NuclearDataMaps.PebbleFuel fuel = NuclearFuels.pebble(bottom.item);
        // A pebble is spent when its fuel is used up or its item is no longer a pebble fuel; the
        // latter is discharged as itself.
        if (fuel == null || bottom.left <= 0) {
            ItemStack spent = new ItemStack(fuel == null ? bottom.item : fuel.depleted());
            // The call with true is used as a check. If it fails, the pebble stays at the bottom
            // and cycling stalls until a later 20-tick try finds output room.
            if (!BusOutput.put(structure.outputBuses(level), List.of(spent), true)) return; // hold it in
            BusOutput.put(structure.outputBuses(level), List.of(spent), false);
            bed.removeFirst();
            spentOut++;
        } else {
            // A live pebble moves to the end of the list, which is the top of the bed.
            bed.removeFirst();
            bottom.passes++;
            bed.add(bottom);
        }
    }

    private void react(ServerLevel level) {
        // A redstone signal of 0 gives 1.0 and 15 gives 0; a signal of 6, for example, gives 0.6.
        double absorbers = 1.0 - level.getBestNeighborSignal(worldPosition) / 15.0;
        power = core.throttle() * absorbers;
        if (bed.isEmpty() || power <= 0 || !maintenance.allowsWork(level, structure)) {
            power = 0;
            return;
        }
        // A duration factor of 2 halves both the heat produced and the fuel burned.
        power /= maintenance.durationFactor(level, structure);
        double hu = 0;
        for (Pebble pebble : bed) {
            if (pebble.left <= 0) continue;
            NuclearDataMaps.PebbleFuel fuel = NuclearFuels.pebble(pebble.item);
            if (fuel == null) continue;
            // Heat and burn both scale with power, for example power 0.5 and 40 HU per tick give
            // 20 HU while the pebble loses 0.5 ticks. Spent pebbles add nothing but stay in the
            // bed until cycled out.
            hu += fuel.heatPerTick() * power;
            pebble.left -= power;
        }
        generated = (int) Math.round(hu);
        // Raises the core by hu/200 kelvin, capped at 1500 K, so 1000 HU adds 5 K.
        core.heat(hu);
        // Uses the rounded value, so output below 0.5 HU counts as no work.
        if (generated > 0) maintenance.worked(level, structure, 1);
    }

    // ---- wrench pickup + break ----

    @Override
    public ItemStack pickUp() {
        // Set before super.pickUp so that the removal which follows keeps the bed.
        wrenched = true;
        return super.pickUp();
    }

    /**
     * Wrench pickup keeps the bed; any other break drops the pebbles — fresh
     * ones as the intact item, worked ones as their depleted form.
     */
    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        if (wrenched || level == null) return;
        for (Pebble pebble : bed) {
            NuclearDataMaps.PebbleFuel fuel = NuclearFuels.pebble(pebble.item);
            // Any burn at all makes a pebble drop in its depleted form; only untouched pebbles
            // drop as the intact item.
            boolean fresh = fuel == null || pebble.left >= fuel.ticks();
            Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                    new ItemStack(fresh ? pebble.item : fuel.depleted()));
        }
        // Cleared so that the pebbles cannot be dropped a second time.
        bed.clear();
    }

    // ---- monitor ----

    @Override
    public void addBars(List<MonitorPanel.Bar> bars) {
        // The bar runs from 300 K to 1500 K, so 900 K reads as 0.5; it is red when throttled and
        // orange otherwise.
        bars.add(new MonitorPanel.Bar(Component.translatable("monitor.belvatix.heat"),
                (float) Math.clamp((core.kelvin() - 300.0)
                        / (core.maxK() - 300), 0.0, 1.0),
                throttled() ? 0xFFFF4040 : 0xFFFF9030));
    }

    @Override
    protected @Nullable SoundEvent workingSound() {
        return SoundEvents.BEACON_AMBIENT;
    }

    // ---- gauge status text ----

    /** The gauge's first line, describing the reactor's current state. */
    @Override
    public @Nullable Component status() {
        if (!structure.isFormed()) {
            return Component.translatable("message.belvatix.multiblock_incomplete");
        }
        if (bed.isEmpty()) {
            return Component.translatable("message.belvatix.pebble_bed_empty");
        }
        // Full signal makes absorbers zero, and this message takes priority over the throttled
        // one.
        if (level != null && level.getBestNeighborSignal(worldPosition) >= 15) {
            return Component.translatable("message.belvatix.advanced_reactor_absorbers");
        }
        if (throttled()) {
            return Component.translatable("message.belvatix.advanced_reactor_throttled",
                    (int) core.kelvin(), (int) Math.round(power * 100));
        }
        return generated > 0
                ? Component.translatable("message.belvatix.advanced_reactor_running", generated, (int) core.kelvin())
                : Component.translatable("message.belvatix.advanced_reactor_idle", (int) core.kelvin());
    }

    @Override
    public void addInfo(List<Component> lines) {
        Component status = status();
        if (status != null) lines.add(status);
        if (!structure.isFormed()) return;
        lines.add(Component.translatable("message.belvatix.advanced_reactor_temperature",
                (int) core.kelvin(), core.throttleK(), core.maxK()));
        lines.add(Component.translatable("message.belvatix.pebble_bed_pebbles",
                bed.size(), capacity(), spentOut));
        lines.add(heliumFlow > 0
                ? Component.translatable("message.belvatix.pebble_bed_helium", heliumFlow,
                        heliumFlow * 32)
                : Component.translatable("message.belvatix.pebble_bed_no_helium",
                        900));
        // The maintenance line is added only when a level is present and the tracker gives one.
        Component maintenanceLine = level == null ? null : maintenance.statusLine(level, structure);
        if (maintenanceLine != null) lines.add(maintenanceLine);
    }

    // ---- item access ----

    @Override
    public int[] getSlotsForFace(Direction side) {
        return NO_SLOTS;
    }

    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
        // Items can never be inserted through a face.
        return false;
    }

    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        return false;
    }

    // ---- container + persistence ----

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
        core.load(input);
        maintenance.load(input);
        spentOut = input.getIntOr("spent_out", 0);
        // Cleared before reading so that reloading cannot duplicate pebbles.
        bed.clear();
        int count = input.getIntOr("pebbles", 0);
        for (int i = 0; i < count; i++) {
            // Entries that resolve to air are skipped, so the bed can shrink on load.
            Item item = input.getString("pebble_" + i)
                    .map(Identifier::tryParse).map(BuiltInRegistries.ITEM::getValue).orElse(Items.AIR);
            if (item != Items.AIR) {
                // A missing fuel value defaults to 0, which makes the pebble spent at its next
                // cycle.
                bed.add(new Pebble(item, input.getDoubleOr("pebble_left_" + i, 0), input.getIntOr("pebble_passes_" + i, 0)));
            }
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        core.save(output);
        maintenance.save(output);
        output.putInt("spent_out", spentOut);
        output.putInt("pebbles", bed.size());
        // Saved by list index, so the bottom pebble stays at the bottom after reload.
        for (int i = 0; i < bed.size(); i++) {
            Pebble pebble = bed.get(i);
            output.putString("pebble_" + i, BuiltInRegistries.ITEM.getKey(pebble.item).toString());
            output.putDouble("pebble_left_" + i, pebble.left);
            output.putInt("pebble_passes_" + i, pebble.passes);
        }
    }
}
