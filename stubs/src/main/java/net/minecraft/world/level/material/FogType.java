// Stand-in for the host: what the camera is inside of, for fog.
package net.minecraft.world.level.material;

public enum FogType {
    NONE, WATER, LAVA
}
