// Stand-in for the host: Rotation, written from the mod's calls.
package net.minecraft.world.level.block;

public class Rotation {
}
