// Stand-in for the host: StructureManager, written from the mod's calls.
package net.minecraft.world.level;

public class StructureManager {
}
