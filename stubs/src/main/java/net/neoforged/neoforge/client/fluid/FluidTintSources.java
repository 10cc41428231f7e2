// Stand-in for the host: ready-made fluid tints.
package net.neoforged.neoforge.client.fluid;

public final class FluidTintSources {
    public static FluidTintSource constant(int color) {
        return state -> color;
    }

    private FluidTintSources() {
    }
}
