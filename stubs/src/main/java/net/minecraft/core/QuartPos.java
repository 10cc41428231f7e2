// Stand-in for the host: QuartPos, written from the mod's calls.
package net.minecraft.core;

public class QuartPos {
}
