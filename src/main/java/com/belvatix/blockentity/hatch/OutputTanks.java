package com.belvatix.blockentity.hatch;

import com.belvatix.fluid.FluidTank;

import java.util.List;

/**
 * A block entity that exposes its output fluid tanks.
 */
public interface OutputTanks {
    /**
     * The hatches in this package return their live tank list.
     */
    List<FluidTank> outputTanks();
}
