// Stand-in for the host: the one value of a type that carries no information.
package net.minecraft.util;

public enum Unit {
    INSTANCE
}
