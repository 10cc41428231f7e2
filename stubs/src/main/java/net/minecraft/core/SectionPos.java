// Stand-in for the host: SectionPos, written from the mod's calls.
package net.minecraft.core;

public class SectionPos {
}
