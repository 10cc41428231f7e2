// Stand-in for the host: TrapDoorBlock, written from the mod's calls.
package net.minecraft.world.level.block;

public class TrapDoorBlock {
}
