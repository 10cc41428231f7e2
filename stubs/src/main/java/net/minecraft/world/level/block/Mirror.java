// Stand-in for the host: Mirror, written from the mod's calls.
package net.minecraft.world.level.block;

public class Mirror {
}
