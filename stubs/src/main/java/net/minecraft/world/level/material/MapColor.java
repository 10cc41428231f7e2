// Stand-in for the host: MapColor, written from the mod's calls.
package net.minecraft.world.level.material;

public class MapColor {
}
