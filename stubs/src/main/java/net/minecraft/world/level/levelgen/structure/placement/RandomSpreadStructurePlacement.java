// Stand-in for the host: RandomSpreadStructurePlacement, written from the mod's calls.
package net.minecraft.world.level.levelgen.structure.placement;

public class RandomSpreadStructurePlacement {
}
