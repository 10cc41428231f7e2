// Stand-in for the host: Direction, written from the mod's calls.
package net.minecraft.core;

public enum Direction {
}
