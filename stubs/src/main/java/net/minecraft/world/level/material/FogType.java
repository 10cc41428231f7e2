// Stand-in for the host: FogType, written from the mod's calls.
package net.minecraft.world.level.material;

public class FogType {
}
