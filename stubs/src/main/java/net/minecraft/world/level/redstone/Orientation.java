// Stand-in for the host: Orientation, written from the mod's calls.
package net.minecraft.world.level.redstone;

public class Orientation {
}
