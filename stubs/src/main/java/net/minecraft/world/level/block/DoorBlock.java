// Stand-in for the host: DoorBlock, written from the mod's calls.
package net.minecraft.world.level.block;

public class DoorBlock {
}
