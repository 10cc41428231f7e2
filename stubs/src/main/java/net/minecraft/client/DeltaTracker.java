// Stand-in for the host: DeltaTracker, written from the mod's calls.
package net.minecraft.client;

public class DeltaTracker {
}
