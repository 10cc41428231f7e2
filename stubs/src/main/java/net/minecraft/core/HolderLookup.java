// Stand-in for the host: HolderLookup, written from the mod's calls.
package net.minecraft.core;

public class HolderLookup {
}
