/*
 * Client-facing view of an electric processing machine: two input slots, three take-only output
 * slots, and 25 synced integers. Getters decode those integers into progress, energy, tier,
 * fluids, heat, coil stats, status and the processes the machine runs. Values 18 to 23 pack one
 * membership bit per AdvancedProcess ordinal, and value 24 marks a single hard-wired ProcessKind.
 * The protected constructor lets subclasses reuse this layout under their own menu type.
 */
package com.belvatix.menu;

import com.belvatix.energy.VoltageTier;
import com.belvatix.machine.AdvancedProcess;
import com.belvatix.machine.ElectricBalance;
import com.belvatix.machine.ProcessKind;
import com.belvatix.registry.ModMenus;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.level.material.Fluid;

import org.jspecify.annotations.Nullable;

/** Slots: 0-1 inputs, 2-4 outputs; player inventory 5-40. */
public class ProcessingMachineMenu extends MachineMenu {
    /** Number of synced data values. */
    public static final int DATA_COUNT = 25;
    /** 0 advanced; otherwise ProcessKind ordinal + 1. */
    public static final int SIMPLE = 24;
    /** First of six packed 16-bit process membership words. */
    public static final int RUNS_FIRST = 18;
    public static final int RUNS_SLOTS = 6;

    public ProcessingMachineMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, new SimpleContainer(5), new SimpleContainerData(DATA_COUNT));
    }

    public ProcessingMachineMenu(int containerId, Inventory inventory, Container container, ContainerData data) {
        this(ModMenus.PROCESSING_MACHINE.get(), containerId, inventory, container, data);
    }

    protected ProcessingMachineMenu(MenuType<?> type, int containerId, Inventory inventory,
                                    Container container, ContainerData data) {
        super(type, containerId, inventory, container, data);
    }

    @Override
    protected void addMachineSlots(Container container) {
        // The inputs are plain Slots, so unlike FilteredSlot they do not consult the container's
        // canPlaceItem when a player places an item.
        addSlot(new Slot(container, 0, 38, 25));
        addSlot(new Slot(container, 1, 38, 45));
        for (int slot = 0; slot < 3; slot++) {
            // The outputs are container slots 2, 3 and 4, placed 18 pixels apart starting at x 92.
            addSlot(new OutputSlot(container, 2 + slot, 92 + slot * 18, 35));
        }
    }

    public float progress() {
        int maxProgress = data.get(1);
        // A zero maximum reads as 0; otherwise this is the fraction done, so 50 of 200 gives 0.25.
        return maxProgress > 0 ? (float) data.get(0) / maxProgress : 0.0F;
    }

    public int energy() {
        return data.get(2);
    }

    public VoltageTier tier() {
        return VoltageTier.values()[Math.clamp(data.get(3), 0, VoltageTier.values().length - 1)];
    }

    /** The machine's EU capacity, derived from its (synced) tier at runtime. */
    public int capacity() {
        VoltageTier tier = tier();
        // Finds the machine stage whose tier matches the synced tier; if no stage matches, LV's
        // capacity is used.
        return ElectricBalance.MACHINE_TIERS.stream()
                .filter(stage -> stage.tier() == tier)
                .findFirst().orElse(ElectricBalance.LV).capacity();
    }

    public int fluid() {
        return data.get(4);
    }

    public int euPerTick() {
        return data.get(5);
    }

    public int heat() {
        return data.get(6);
    }

    public int coilBonusPercent() {
        return data.get(16);
    }

    public int coilPerfectOverclocks() {
        return data.get(17);
    }

    public int status() {
        return data.get(7);
    }

    /** The one plain recipe this machine is hard-wired for, or null if advanced. */
    public @Nullable ProcessKind simple() {
        int value = data.get(SIMPLE);
        // A value of 0 or less means advanced; otherwise the value minus one is the ProcessKind
        // ordinal, capped at the last kind, so 3 gives ordinal 2.
        return value <= 0 ? null
                : ProcessKind.values()[Math.min(value - 1, ProcessKind.values().length - 1)];
    }

    /** Whether any process membership bit is set. */
    public boolean knowsWhatItRuns() {
        for (int word = 0; word < RUNS_SLOTS; word++) {
            // A nonzero word means at least one process bit is set.
            if (data.get(RUNS_FIRST + word) != 0) return true;
        }
        return false;
    }

    /** Whether this machine runs the given advanced process. */
    public boolean runs(AdvancedProcess process) {
        int bit = process.ordinal();
        // Ordinal n is stored in word n / 16 at bit n % 16, so ordinal 20 is bit 4 of value 19;
        // ordinals of 96 or more always report false.
        return bit < RUNS_SLOTS * 16
                && (data.get(RUNS_FIRST + bit / 16) >> (bit % 16) & 1) != 0;
    }

    public AdvancedProcess process() {
        return AdvancedProcess.values()[Math.clamp(data.get(8), 0, AdvancedProcess.values().length - 1)];
    }

    public Fluid inputFluid() {
        // Values 9 and 14 carry numeric fluid registry ids, which byId maps back to a Fluid.
        return BuiltInRegistries.FLUID.byId(data.get(9));
    }

    public Fluid secondFluid() {
        return BuiltInRegistries.FLUID.byId(data.get(14));
    }

    public int secondAmount() {
        return data.get(15);
    }

    /** The fluid in the given output tank. */
    public Fluid outputFluid(int channel) {
        // Output channels use interleaved pairs starting at 10: channel 0 reads its fluid from 10
        // and its amount from 11, and channel 1 reads from 12 and 13.
        return BuiltInRegistries.FLUID.byId(data.get(10 + channel * 2));
    }

    public int outputAmount(int channel) {
        return data.get(11 + channel * 2);
    }
}
