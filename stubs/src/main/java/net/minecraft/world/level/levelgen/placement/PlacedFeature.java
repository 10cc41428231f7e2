// Stand-in for the host: PlacedFeature, written from the mod's calls.
package net.minecraft.world.level.levelgen.placement;

public class PlacedFeature {
}
