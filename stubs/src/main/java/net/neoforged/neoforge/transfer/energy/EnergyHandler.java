// Stand-in for the host: EnergyHandler, written from the mod's calls.
package net.neoforged.neoforge.transfer.energy;

public interface EnergyHandler {
}
