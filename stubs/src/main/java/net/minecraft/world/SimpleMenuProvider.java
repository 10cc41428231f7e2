// Stand-in for the host: SimpleMenuProvider, written from the mod's calls.
package net.minecraft.world;

public class SimpleMenuProvider {
}
