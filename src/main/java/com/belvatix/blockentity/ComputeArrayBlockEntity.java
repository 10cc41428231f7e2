/*
 * Runs a compute multiblock once per server tick. The tick checks the structure, finds the
 * component slot block entities in its pattern, and tops up an energy buffer from the energy
 * hatches. If there is enough energy and maintenance allows work, it adds up each module's stats
 * to get compute units, heat and cooling. Other code takes compute units through drawCu, which
 * spends from cuLeft; cuLeft is set back to zero at the start of every tick. Energy, heat and
 * maintenance are saved; the other per-tick figures are rebuilt on each tick.
 */
package com.belvatix.blockentity;

import com.belvatix.block.MachineBlock;
import com.belvatix.blockentity.hatch.EnergyHatchBlockEntity;
import com.belvatix.fluid.FluidKind;
import com.belvatix.fluid.FluidTank;
import com.belvatix.fluid.ModFluids;
import com.belvatix.machine.ComputeModules;
import com.belvatix.machine.MachineDamage;
import com.belvatix.maintenance.MaintenanceTracker;
import com.belvatix.monitor.MonitorPanel;
import com.belvatix.monitor.MonitorSource;
import com.belvatix.multiblock.MultiblockController;
import com.belvatix.multiblock.MultiblockControllerEntity;
import com.belvatix.registry.MachineMultiblocks;
import com.belvatix.registry.MachineRegistries;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * Multiblock core of compute. Installed modules draw power from energy
 * hatches, turn it into compute units, heat up, and are cooled by air and/or
 * coolant.
 * <p>
 * Past {@link #MAX_HEAT} modules take wear and produce nothing. Liquid cooling
 * pumps cold coolant in from the input tanks and fills the output tanks with
 * hot coolant.
 */
public class ComputeArrayBlockEntity extends PassiveMachineBlockEntity
        implements MultiblockControllerEntity, MachineDamage, MonitorSource {

    /** Heat above which the array stops computing and modules take wear. */
    public static final int MAX_HEAT = 1000;
    /** Heat above which the array reports damage and the heat bar warns. */
    public static final int WARN_HEAT = 800;
    /** Energy buffer size, in ticks of full-load draw. */
    private static final int BUFFER_TICKS = 64;

    private final MultiblockController structure =
            new MultiblockController(MachineMultiblocks.COMPUTE_ARRAY_PATTERN.get());
    private final MaintenanceTracker maintenance = new MaintenanceTracker();
    /**
     * Rebound on every tick in which the structure is formed.
     */
    private final OpticalPortBinder ports = new OpticalPortBinder();

    /**
     * Energy buffer. Its capacity is not stored; it is derived from euPerTick.
     */
    private int energy;
    /**
     * Accumulated heat, floored at 0. It can go past MAX_HEAT, but only up to 1.5 times MAX_HEAT.
     */
    private double heat;
    private int cu;
    private int cuLeft;
    /**
     * Together with the next three fields, this is recomputed each tick and read by status and
     * addInfo; none of them is saved.
     */
    private int modules;
    private int euPerTick;
    private int coolantUsed;
    private int netHeat;

    public ComputeArrayBlockEntity(BlockPos pos, BlockState state) {
        // Modules live in the separate slot block entities found through the pattern, not in this
        // entity's own items.
        super(MachineRegistries.COMPUTE_ARRAY.get(), pos, state, 0);
    }

    @Override
    public MultiblockController structure() {
        return structure;
    }

    @Override
    public void checkStructure() {
        // The level is null until the entity is placed in a world, so the check is skipped then.
        if (level != null) {
            structure.check(level, worldPosition, getBlockState().getValue(MachineBlock.FACING));
        }
    }

    public MaintenanceTracker maintenance() {
        return maintenance;
    }

    public double heat() {
        return heat;
    }

    public int cu() {
        return cu;
    }

    /** Compute units still available to draw this tick. */
    public int cuAvailable() {
        return cuLeft;
    }

    /**
     * Takes up to {@code wanted} compute units from what is left this tick.
     *
     * @return units actually granted
     */
    public int drawCu(int wanted) {
        // Clamps the request to between 0 and what is left: with cuLeft 10, wanted 15 grants 10,
        // and wanted -3 grants 0 without raising cuLeft.
        int given = Math.max(0, Math.min(wanted, cuLeft));
        cuLeft -= given;
        return given;
    }

    @Override
    public float damage() {
        // Thermal damage rises linearly between WARN_HEAT and MAX_HEAT: heat 900 gives 0.5, while
        // heat 1200 gives 2, which is capped to 1 below.
        float thermal = heat <= WARN_HEAT ? 0f
                : (float) ((heat - WARN_HEAT) / (MAX_HEAT - WARN_HEAT));
        return Math.max(maintenance.damage(), Math.min(1f, thermal));
    }

    @Override
    public void serverTick(ServerLevel level) {
        // Snapshots used at the end of the tick to tell whether saved state moved.
        int energyBefore = energy;
        double heatBefore = heat;
        // Resets every per-tick figure, so an unformed, unpowered or blocked tick reports zero
        // output and zero drawable units.
        cuLeft = 0;
        cu = 0;
        netHeat = 0;
        coolantUsed = 0;
        euPerTick = 0;
        modules = 0;

        Direction facing = getBlockState().getValue(MachineBlock.FACING);
        // The slots, the energy and the work are only handled while structure.tick reports the
        // structure formed.
        if (structure.tick(level, worldPosition, facing)) {
            bindPorts(level, facing);
            List<ComponentSlotBlockEntity> slots = slots(level, facing);
            for (ComponentSlotBlockEntity slot : slots) {
                if (slot.stats() != null) {
                    modules++;
                    euPerTick += slot.stats().euPerTick();
                }
            }
            // The buffer holds 64 ticks of full draw: 50 EU/t gives 3200, and with no modules the
            // minimum of 1 gives 64.
            int energyCap = Math.max(1, euPerTick) * BUFFER_TICKS;
            for (EnergyHatchBlockEntity hatch : structure.energyHatches(level)) {
                // Each hatch is asked only for the remaining room, and is skipped once the buffer
                // is full.
                if (energy < energyCap) {
                    energy += hatch.drain(energyCap - energy);
                }
            }
            // Requires one full tick of draw already in the buffer; run then subtracts it.
            if (modules > 0 && energy >= euPerTick && maintenance.allowsWork(level, structure)) {
                run(level, slots);
            }
        }
        // Passive cooling of one point happens only when net heat is exactly zero. That covers
        // ticks in which run did not execute, and ticks where cooling exactly matches the heat
        // made.
        if (netHeat == 0) {
            heat = Math.max(0, heat - 1);
        }
        if (maintenance.sync(level, structure)) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
        }
        setLit(cu > 0);
        // Reports whether the array computed or its saved energy or heat changed this tick.
        changedWhile(cu > 0 || energy != energyBefore || heat != heatBefore);
    }

    private void run(ServerLevel level, List<ComponentSlotBlockEntity> slots) {
        // Energy is spent even if the array then overheats and computes nothing.
        energy -= euPerTick;

        int computed = 0;
        int made = 0;
        int air = 0;
        int liquid = 0;
        int coolantWanted = 0;
        for (ComponentSlotBlockEntity slot : slots) {
            ComputeModules.Module stats = slot.stats();
            if (stats == null) {
                continue;
            }
            computed += stats.cuPerTick();
            made += stats.heatPerTick();
            air += stats.airCooling();
            // Only modules with liquid cooling ask for coolant.
            if (stats.liquidCooling() > 0) {
                liquid += stats.liquidCooling();
                coolantWanted += stats.coolantPerTick();
            }
        }
        if (coolantWanted > 0) {
            coolantUsed = coolant(level, coolantWanted);
            // Liquid cooling scales with the share of coolant that actually circulated: liquid 40
            // with 5 of 20 wanted gives 10. The long cast keeps the product from overflowing.
            liquid = (int) ((long) liquid * coolantUsed / coolantWanted);
        }
        // netHeat goes negative when cooling exceeds heat, and heat is then floored at 0.
        netHeat = made - air - liquid;
        heat = Math.max(0, heat + netHeat);

        if (heat > MAX_HEAT) {
            // Each module takes one point of wear, and a worn-out module is destroyed. cu and
            // cuLeft stay 0, so nothing can be drawn this tick.
            for (ComponentSlotBlockEntity slot : slots) {
                slot.overheat();
            }
            // Caps the excess so the array can cool back under MAX_HEAT in bounded time.
            heat = Math.min(heat, MAX_HEAT * 1.5);
            return;
        }
        // Maintenance debt reduces throughput.
        double factor = maintenance.durationFactor(level, structure);
        if (factor != 1 && computed > 0) {
            // Maintenance debt divides output, keeping at least 1: 10 CU with a factor of 1.5
            // gives 6.
            computed = Math.max(1, (int) (computed / factor));
        }
        cuLeft = computed;
        cu = computed;
        // Maintenance is only credited on ticks that actually produce compute.
        maintenance.worked(level, structure, 1);
    }

    /**
     * Circulates coolant: draws up to {@code wanted} of cold coolant from the
     * input tanks and fills output tanks with the hot result.
     *
     * @return coolant actually circulated
     */
    private int coolant(ServerLevel level, int wanted) {
        Fluid cold = ModFluids.get(FluidKind.COOLANT);
        Fluid hot = ModFluids.get(FluidKind.HOT_COOLANT);
        List<FluidTank> outputs = structure.outputTanks(level);
        // Draw only as much cold coolant as the outputs can take back as hot coolant.
        int room = FluidTank.room(outputs, hot);
        // The draw is capped by the requested amount and by the hot-coolant room in the outputs.
        int budget = Math.min(wanted, room);
        int drawn = 0;
        for (FluidTank tank : structure.inputTanks(level)) {
            if (budget <= 0) {
                break;
            }
            // Tanks holding any other fluid, or nothing, are skipped.
            if (tank.fluid() != cold) {
                continue;
            }
            int took = tank.drain(budget);
            budget -= took;
            drawn += took;
        }
        int toReturn = drawn;
        for (FluidTank tank : outputs) {
            if (toReturn <= 0) {
                break;
            }
            // Hot coolant goes only into empty tanks or tanks already holding hot coolant.
            if (tank.amount() == 0 || tank.fluid() == hot) {
                toReturn -= tank.fill(hot, toReturn);
            }
        }
        // Returns the amount drawn, not the amount refilled; this is what scales liquid cooling in
        // run.
        return drawn;
    }

    /**
     * Cached slot list, valid for the structure check count stored in slotsAt. The initial -1
     * forces the first lookup.
     */
    private List<ComponentSlotBlockEntity> slots = List.of();
    private long slotsAt = -1;

    private List<ComponentSlotBlockEntity> slots(ServerLevel level, Direction facing) {
        // Rebuilds when the structure has been rechecked or any cached slot entity has been
        // removed. Positions come from the pattern's 'S' cells.
        if (slotsAt != structure.checkCount() || anyRemoved(slots)) {
            List<ComponentSlotBlockEntity> found = new ArrayList<>();
            for (BlockPos pos : structure.pattern().positionsOf(worldPosition, facing,
                    structure.orientation(), 'S')) {
                if (level.getBlockEntity(pos) instanceof ComponentSlotBlockEntity slot) {
                    found.add(slot);
                }
            }
            // Stored as an unmodifiable copy so callers cannot change the cache.
            slots = List.copyOf(found);
            slotsAt = structure.checkCount();
        }
        return slots;
    }

    private static boolean anyRemoved(List<ComponentSlotBlockEntity> slots) {
        for (ComponentSlotBlockEntity slot : slots) {
            if (slot.isRemoved()) {
                return true;
            }
        }
        return false;
    }

    private void bindPorts(ServerLevel level, Direction facing) {
        ports.bind(level, structure, worldPosition, facing);
    }

    @Override
    public void addBars(List<MonitorPanel.Bar> bars) {
        // The fill is capped at 1 even while heat sits above MAX_HEAT. The colour switches to the
        // warning value from WARN_HEAT up.
        bars.add(new MonitorPanel.Bar(Component.translatable("monitor.belvatix.heat"),
                (float) Math.min(1, heat / MAX_HEAT), heat >= WARN_HEAT ? 0xFFFF4040 : 0xFFFF9030));
    }

    @Override
    protected @Nullable SoundEvent workingSound() {
        return SoundEvents.BEACON_AMBIENT;
    }

    @Override
    public @Nullable Component status() {
        // Checks run in order, and the first match wins. Any tick with modules but no output,
        // including one blocked by maintenance, falls through to the no-power message with the
        // draw needed.
        if (!structure.isFormed()) {
            return Component.translatable("message.belvatix.multiblock_incomplete");
        }
        if (heat > MAX_HEAT) {
            return Component.translatable("message.belvatix.compute_overheated", (int) heat, MAX_HEAT);
        }
        if (modules == 0) {
            return Component.translatable("message.belvatix.compute_no_modules");
        }
        if (cu == 0) {
            return Component.translatable("message.belvatix.compute_no_power", euPerTick);
        }
        return Component.translatable("message.belvatix.compute_running", cu, (int) heat, MAX_HEAT);
    }

    @Override
    public void addInfo(List<Component> lines) {
        Component status = status();
        if (status != null) {
            lines.add(status);
        }
        if (!structure.isFormed()) {
            return;
        }
        lines.add(Component.translatable("message.belvatix.compute_heat", (int) heat, MAX_HEAT,
                netHeat > 0 ? "+" + netHeat : String.valueOf(netHeat)));
        lines.add(Component.translatable("message.belvatix.compute_modules",
                modules, euPerTick, coolantUsed));
        if (level != null && maintenance.statusLine(level, structure) instanceof Component maint) {
            lines.add(maint);
        }
        // Uses the same capacity formula as serverTick.
        lines.add(InfoProvider.energy(energy, Math.max(1, euPerTick) * BUFFER_TICKS));
    }

    @Override
    public float energyFill() {
        // Can exceed 1 when euPerTick drops after the buffer filled: 3200 stored at 25 EU/t gives
        // 2.0.
        return (float) energy / (Math.max(1, euPerTick) * BUFFER_TICKS);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        energy = input.getIntOr("energy", 0);
        // The per-tick figures are not loaded; they stay zero until the next server tick.
        heat = input.getDoubleOr("heat", 0);
        maintenance.load(input);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("energy", energy);
        output.putDouble("heat", heat);
        maintenance.save(output);
    }
}
