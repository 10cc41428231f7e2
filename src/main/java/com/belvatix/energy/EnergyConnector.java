package com.belvatix.energy;

/**
 * Marker for anything that takes part in an energy network; see {@link EnergySource}
 * and {@link EnergySink} for the two roles.
 */
public interface EnergyConnector {
}
