package com.belvatix.energy;

import net.minecraft.core.Direction;

/**
 * An EU endpoint that can accept energy. Energy is offered in packets: a number of
 * packets of a fixed size at a given voltage.
 */
public interface EnergySink extends EnergyConnector {
    /** The highest voltage this endpoint accepts. */
    int maxInputVoltage();

    /**
     * Offer up to {@code count} packets of {@code packetEu} each at {@code voltage}.
     * Returns how many packets were taken.
     */
    int acceptPackets(int voltage, int count, int packetEu);

    /**
     * Offers {@code maxEu} as packets, starting with one packet of the whole amount and
     * halving the packet size each round; returns the EU accepted.
     */
    default int acceptGenerated(int voltage, int maxEu) {
        // Each round offers as many whole packets of the current size as fit in what is left. For
        // 10 EU: 1×10, then 2×5, 5×2 and 10×1. Non-positive input returns 0.
        int left = maxEu;
        for (int piece = maxEu; piece > 0 && left > 0; piece /= 2) {
            left -= acceptPackets(voltage, left / piece, piece) * piece;
        }
        return maxEu - left;
    }

    /** Whether this endpoint may receive energy through the given side. */
    default boolean acceptsFrom(Direction side) {
        return true;
    }

    /** True when this endpoint is a storage buffer rather than a consumer. */
    default boolean isStorage() {
        return false;
    }
}
