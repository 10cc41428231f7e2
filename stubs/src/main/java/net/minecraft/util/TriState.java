// Stand-in for the host: TriState, written from the mod's calls.
package net.minecraft.util;

public class TriState {
}
