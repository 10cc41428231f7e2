package com.belvatix.energy;

import com.belvatix.TechyConfig;
import com.belvatix.item.BatteryItem;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.jspecify.annotations.Nullable;

/**
 * Charging items from Techy energy. Techy batteries are filled in EU directly; other
 * items are filled through the item energy capability, 1 EU = TechyConfig.feRatio() FE.
 */
public final class ItemCharging {
    /** The tier of a Techy battery, null for anything else. */
    @Nullable
    public static VoltageTier tier(ItemStack stack) {
        return stack.getItem() instanceof BatteryItem b ? b.tier : null;
    }

    /** The FE handler of a non-Techy item that holds energy, or null. */
    @Nullable
    private static EnergyHandler fe(ItemStack stack) {
        // Techy batteries are filled only in EU, so they never get an FE handler. An empty stack
        // has none.
        if (stack.isEmpty() || stack.getItem() instanceof BatteryItem) return null;
        var bundle = ItemAccess.forStack(stack);
        EnergyHandler e = bundle.getCapability(Capabilities.Energy.ITEM);
        // Only items that actually hold energy.
        return e != null && e.getCapacityAsLong() > 0 ? e : null;
    }

    /** True when this item can be charged (a Techy battery, or an FE item). */
    public static boolean chargeable(ItemStack stack) {
        return stack.getItem() instanceof BatteryItem || fe(stack) != null;
    }

    /** EU of room left before the item is full; 0 for items that can't be charged. */
    public static long room(ItemStack stack) {
        // FE room is rounded down to whole EU. With a ratio of 4, 10 FE free is 2 EU.
        if (stack.getItem() instanceof BatteryItem b) return b.capacity - b.energy(stack);
        EnergyHandler e = fe(stack);
        return e == null ? 0 : (e.getCapacityAsLong() - e.getAmountAsLong()) / TechyConfig.feRatio();
    }

    public static boolean full(ItemStack stack) {
        // Items that can't be charged are never full, even though their room is 0.
        return chargeable(stack) && room(stack) <= 0;
    }

    /** EU an item would accept right now, without committing anything. */
    public static long wouldTake(ItemStack stack, long eu) {
        if (eu <= 0) return 0;
        if (stack.getItem() instanceof BatteryItem b) return Math.min(eu, b.capacity - b.energy(stack));
        EnergyHandler e = fe(stack);
        if (e == null) return 0;
        int ratio = TechyConfig.feRatio();
        // Caps the EU so that EU × ratio stays within an int. With a ratio of 4, at most 536870911
        // EU is offered.
        int offer = (int) Math.min(Integer.MAX_VALUE / ratio, eu) * ratio;
        // The transaction is closed without a commit, so the insert is only a simulation.
        try (Transaction sim = Transaction.openRoot()) {
            return e.insert(offer, sim) / ratio;
        }
    }

    /** Charges the item from {@code eu}; returns the EU actually drawn. */
    public static long charge(ItemStack stack, long eu) {
        if (eu <= 0) return 0;
        if (stack.getItem() instanceof BatteryItem b) {
            long put = Math.min(eu, b.capacity - b.energy(stack));
            b.setEnergy(stack, b.energy(stack) + put);
            return put;
        }
        EnergyHandler e = fe(stack);
        if (e == null) return 0;
        int ratio = TechyConfig.feRatio();
        // Simulate first and round down to whole EU, then commit that amount.
        int offer = (int) Math.min(Integer.MAX_VALUE / ratio, eu) * ratio;
        int accepted;
        try (Transaction sim = Transaction.openRoot()) {
            // Rounds the simulated amount down to a multiple of the ratio. With a ratio of 4, 10
            // FE becomes 8.
            accepted = e.insert(offer, sim) / ratio * ratio;
        }
        if (accepted <= 0) return 0;
        try (Transaction tx = Transaction.openRoot()) {
            // The committed insert may take less than the simulation did.
            accepted = e.insert(accepted, tx);
            tx.commit();
        }
        // A partial EU counts as drawn. With a ratio of 4, 6 FE taken becomes 2 EU.
        return (accepted + ratio - 1) / ratio;   // the draw, rounded up to whole EU
    }

    private ItemCharging() {
    }
}
