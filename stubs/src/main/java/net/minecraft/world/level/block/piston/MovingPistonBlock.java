// Stand-in for the host: MovingPistonBlock, written from the mod's calls.
package net.minecraft.world.level.block.piston;

public class MovingPistonBlock {
}
