package com.belvatix.compute;

import net.minecraft.core.BlockPos;

/**
 * Marker for machines that supply Compute Units to the optical network.
 */
public interface ComputeProvider {

    /** Compute it can spend this tick. */
    int cuAvailable();

    /** Try to run {@code cu} of work right now; returns how much it actually ran. */
    int drawCu(int cu);

    /** The position whose budget this provider's compute counts against. A standalone provider
     *  is its own. */
    default BlockPos computeOwner(BlockPos self) {
        // Providers sharing one owner share one budget in ComputeNet.request, and each owner is
        // drawn from at most once per request.
        return self;
    }
}
