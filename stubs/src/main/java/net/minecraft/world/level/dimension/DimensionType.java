// Stand-in for the host: the shape of a dimension (height range, ceiling, sky).
package net.minecraft.world.level.dimension;

public class DimensionType {
    public enum Skybox {
        NONE, OVERWORLD, END
    }

    private final boolean ceiling;

    public DimensionType(boolean ceiling) {
        this.ceiling = ceiling;
    }

    public boolean hasCeiling() {
        return ceiling;
    }

    public int minY() {
        return ceiling ? 0 : -64;
    }

    public int height() {
        return ceiling ? 256 : 384;
    }
}
