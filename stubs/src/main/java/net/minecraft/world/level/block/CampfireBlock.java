// Stand-in for the host: CampfireBlock, written from the mod's calls.
package net.minecraft.world.level.block;

public class CampfireBlock {
}
