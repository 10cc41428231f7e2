// Stand-in for the host: the frame's partial tick.
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ZERO = partial -> 0.0F;

    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
