// Stand-in for the host: GlobalPos, written from the mod's calls.
package net.minecraft.core;

public class GlobalPos {
}
