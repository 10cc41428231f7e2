/*
 * Registers an FE capability on every registered BatteryItem and backs it with the stack's
 * STORED_ENERGY component. The handler is created only while TechyConfig.feItemCharging is on.
 * Amounts are stored in the battery's own units and scaled by the FE ratio, and a stack counts as
 * its item count times one item. insert and extract both go through move, which limits each item's
 * share, writes the new component value and exchanges the whole stack within the transaction.
 */
package com.belvatix.fe;

import com.belvatix.TechyConfig;
import com.belvatix.item.BatteryItem;
import com.belvatix.registry.ModDataComponents;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.transfer.TransferPreconditions;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/**
 * Exposes battery items as FE handlers, stored in the battery's energy component.
 * Insertion is always allowed; extraction only for batteries that
 * {@link BatteryItem#storage} accepts.
 */
public final class FeItemEnergy implements EnergyHandler {
    private final ItemAccess access;
    private final BatteryItem item;
    /**
     * Decided once, from the stack present when the handler is built.
     */
    private final boolean extractable;

    private FeItemEnergy(ItemAccess access, BatteryItem item) {
        this.access = access;
        this.item = item;
        this.extractable = BatteryItem.storage(access.getResource().toStack());
    }

    public static void register(RegisterCapabilitiesEvent event) {
        // Covers only the items in the item registry when the event fires.
        for (Item item : BuiltInRegistries.ITEM) {
            if (item instanceof BatteryItem battery) {
                event.registerItem(Capabilities.Energy.ITEM,
                        (stack, access) -> TechyConfig.feItemCharging() ? new FeItemEnergy(access, battery) : null, battery);
            }
        }
    }

    /**
     * Per-item FE cap for one insert or extract: four ticks at the tier's voltage,
     * converted to FE.
     */
    public static int rateFe(BatteryItem item) {
        // Long math and the cap stop overflow; for example, voltage 32 and ratio 4 give 512 FE.
        return (int) Math.min(Integer.MAX_VALUE, (long) item.tier.voltage * 4 * TechyConfig.feRatio());
    }

    private long storedFu(ItemResource resource) {
        // Reads the component clamped to 0..capacity; a different item yields 0.
        return resource.is(item)
                ? Math.clamp(resource.getOrDefault(ModDataComponents.STORED_ENERGY.get(), 0L), 0L, item.capacity)
                : 0;
    }

    // Converts stored units to FE, saturating instead of overflowing
    private static long toFe(long fu) {
        int ratio = TechyConfig.feRatio();
        // Any value above Long.MAX_VALUE / ratio returns Long.MAX_VALUE instead of wrapping.
        return fu > Long.MAX_VALUE / ratio ? Long.MAX_VALUE : fu * ratio;
    }

    @Override
    public long getAmountAsLong() {
        // Stack total is the per-item FE times the count, with a negative count treated as 0.
        return toFe(storedFu(access.getResource())) * Math.max(0, access.getAmount());
    }

    @Override
    public long getCapacityAsLong() {
        return access.getResource().is(item) ? toFe(item.capacity) * Math.max(0, access.getAmount()) : 0;
    }

    @Override
    public int insert(int amount, TransactionContext tx) {
        TransferPreconditions.checkNonNegative(amount);
        return move(amount, true, tx);
    }

    public int extract(int amount, TransactionContext tx) {
        TransferPreconditions.checkNonNegative(amount);
        // For batteries that storage rejects, nothing is extracted.
        return extractable ? move(amount, false, tx) : 0;
    }

    private int move(int amountFe, boolean in, TransactionContext tx) {
        int count = access.getAmount();
        ItemResource resource = access.getResource();
        if (count <= 0 || !resource.is(item)) {
            return 0;
        }
        int ratio = TechyConfig.feRatio();
        // Splits the request evenly over the stack, caps it at rateFe and drops any part below one
        // unit; for example, 1000 FE over 3 items at ratio 4 gives 333 / 4 = 83 units each.
        long perItemFu = Math.min(amountFe / count, rateFe(item)) / ratio;
        long stored = storedFu(resource);
        // Limited by the free room when inserting and by the stored energy when extracting.
        long movedFu = Math.min(perItemFu, in ? item.capacity - stored : stored);
        if (movedFu <= 0) {
            return 0;
        }
        ItemResource changed = resource.with(ModDataComponents.STORED_ENERGY.get(), in ? stored + movedFu : stored - movedFu);
        // Replaces all count items at once with the changed resource; exchange returns how many
        // were actually swapped, and the result scales by that number.
        int exchanged = access.exchange(changed, count, tx);
        // Report the FE value of what actually moved across the exchanged items
        return (int) (movedFu * ratio * exchanged);
    }
}
