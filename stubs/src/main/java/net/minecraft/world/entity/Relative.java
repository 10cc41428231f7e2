// Stand-in for the host: the coordinates of a teleport that are relative to the current position.
package net.minecraft.world.entity;

public enum Relative {
    X,
    Y,
    Z
}
