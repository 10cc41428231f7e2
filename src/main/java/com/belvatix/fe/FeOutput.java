package com.belvatix.fe;

import com.belvatix.TechyConfig;

import java.util.function.LongUnaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.energy.SimpleEnergyHandler;
import net.neoforged.neoforge.transfer.transaction.Transaction;

/**
 * An FE output buffer for machine blocks. Nothing can be inserted from outside;
 * extraction is open. Each tick the buffer is refilled from an EU budget up to
 * what the neighbouring handler would take, then pushed into it; leftover FE
 * stays in the buffer and can be refunded as whole EU.
 */
public final class FeOutput extends SimpleEnergyHandler {
    private final Runnable changed;
    private final FeTarget target = new FeTarget();

    public FeOutput(int capacity, Runnable changed) {
        // Insertion is 0 and extraction is open up to the capacity.
        super(capacity, 0, capacity);
        this.changed = changed;
    }

    /**
     * Pushes into the FE handler on {@code face}, first refilling from {@code drainEu},
     * which receives the EU wanted and returns the EU drained. Nothing is drained
     * unless a handler is there and would accept energy.
     */
    public void tick(ServerLevel level, BlockPos pos, Direction face, LongUnaryOperator drainEu) {
        EnergyHandler handler = target.get(level, pos, face);
        if (handler == null) {
            return;
        }
        int want;
        // The transaction is never committed, so this insert is rolled back and only measures what
        // the handler would take.
        try (var tx = Transaction.openRoot()) {
            want = handler.insert(capacity, tx);
        }
        if (want <= 0) {
            return;
        }
        int ratio = TechyConfig.feRatio();
        // Only the shortfall between what is wanted and what is already buffered is refilled.
        int need = Math.min(want, capacity) - energy;
        if (need > 0) {
            // The EU needed is rounded up, but never more whole EU than fit. At ratio 4 with 10 FE
            // needed and 10 free, min(3, 2) gives 2 EU, which is 8 FE.
            long eu = drainEu.applyAsLong(Math.min((need + ratio - 1L) / ratio, (capacity - energy) / ratio));
            if (eu > 0) {
                set(energy + (int) eu * ratio);
            }
        }
        if (energy <= 0) {
            return;
        }
        try (var tx = Transaction.openRoot()) {
            int given = handler.insert(energy, tx);
            tx.commit();
            set(energy - given);
        }
    }

    /** Restores the saved buffer amount, clamped to the capacity. */
    public void load(int amount) {
        set(Math.max(0, Math.min(amount, capacity)));
    }

    /** Returns whole EU worth of the buffer through {@code chargeEu}; the part below one EU stays. */
    public void refund(LongUnaryOperator chargeEu) {
        int ratio = TechyConfig.feRatio();
        // At ratio 4, 7 FE gives 1 EU, and 3 FE stay.
        long eu = energy / ratio;
        if (eu <= 0) {
            return;
        }
        long stored = chargeEu.applyAsLong(eu);
        // Only the EU that chargeEu reports as stored is taken from the buffer.
        if (stored > 0) {
            set(energy - (int) (stored * ratio));
        }
    }

    protected void onEnergyChanged(int previousAmount) {
        changed.run();
    }
}
