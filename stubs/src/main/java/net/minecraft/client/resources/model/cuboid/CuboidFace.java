// Stand-in for the host: one face of a model cuboid.
package net.minecraft.client.resources.model.cuboid;

public final class CuboidFace {
    public record UVs(float minU, float minV, float maxU, float maxV) {
    }

    private CuboidFace() {
    }
}
