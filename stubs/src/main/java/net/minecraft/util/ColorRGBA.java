// Stand-in for the host: a packed ARGB colour.
package net.minecraft.util;

public record ColorRGBA(int rgba) {
}
