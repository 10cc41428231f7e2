// Stand-in for the host: Fluids, written from the mod's calls.
package net.minecraft.world.level.material;

public class Fluids {
}
