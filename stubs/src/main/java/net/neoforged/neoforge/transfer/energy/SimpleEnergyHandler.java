// Stand-in for the host: SimpleEnergyHandler, written from the mod's calls.
package net.neoforged.neoforge.transfer.energy;

public class SimpleEnergyHandler {
}
