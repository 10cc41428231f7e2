package com.belvatix.energy;

import net.minecraft.core.Direction;

/**
 * An endpoint that acts as an energy source at a given voltage.
 */
public interface EnergySource extends EnergyConnector {
    /** Voltage this source outputs. */
    int outputVoltage();

    /** True if this source may emit toward the given side. */
    default boolean outputsTo(Direction side) {
        // Emits on every side unless overridden.
        return true;
    }
}
