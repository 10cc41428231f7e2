package com.belvatix.menu;

import com.belvatix.energy.VoltageTier;
import com.belvatix.machine.ElectricBalance;
import com.belvatix.machine.ProcessKind;
import com.belvatix.registry.ModMenus;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;

import org.jspecify.annotations.Nullable;

/** Menu for every electric machine: one input and two output slots, plus server-synced
 *  progress/energy so the client can draw a progress arrow and read capacity off the
 *  {@link ElectricBalance} row for the machine's tier. */
public class ElectricMachineMenu extends MachineMenu {
    /** Synced: 0 = progress, 1 = max progress, 2 = energy, 3 = tier ordinal, 4 = active process id
     *  (0 = none, else 1 + ordinal — see {@link #process()}). */
    public static final int DATA_COUNT = 5;

    /** Which process is running, or null when none is. */
    public @Nullable ProcessKind process() {
        int k = data.get(4);
        // 0 means none, and k maps to values()[k - 1]. For example, 3 gives the third process.
        // Out-of-range values give null.
        return k > 0 && k <= com.belvatix.machine.ProcessKind.values().length ? com.belvatix.machine.ProcessKind.values()[k - 1] : null;
    }

    public ElectricMachineMenu(int id, Inventory inventory) {
        // Three slots: input 0, outputs 1 and 2.
        this(id, inventory, new SimpleContainer(3), new SimpleContainerData(DATA_COUNT));
    }

    public ElectricMachineMenu(int id, Inventory inventory, Container container, ContainerData data) {
        super(ModMenus.ELECTRIC_MACHINE.get(), id, inventory, container, data);
    }

    @Override
    protected void addMachineSlots(Container container) {
        addSlot(new Slot(container, 0, 53, 35));                    // input
        addSlot(new com.belvatix.menu.MachineMenu.OutputSlot(container, 1, 113, 35));      // output
        addSlot(new com.belvatix.menu.MachineMenu.OutputSlot(container, 2, 133, 35));      // output
    }

    /** 0..1 progress for a progress arrow. */
    public float progress() {
        int max = data.get(1);
        // Returns 0 when there is no max, avoiding a division by zero.
        return max > 0 ? (float) data.get(0) / max : 0f;
    }

    public int energy() {
        return data.get(2);
    }

    /** The {@link ElectricBalance.TierStats} row for the synced tier. */
    public ElectricBalance.TierStats stats() {
        // Clamped ordinal. A tier with no machine row falls back to the LV row.
        VoltageTier tier = VoltageTier.values()[Math.clamp(data.get(3), 0, VoltageTier.values().length - 1)];
        return ElectricBalance.MACHINE_TIERS.stream()
                .filter(s -> s.tier() == tier)
                .findFirst()
                .orElse(ElectricBalance.LV);
    }

    public int capacity() {
        // Read from the balance table, not synced.
        return stats().capacity();
    }
}
