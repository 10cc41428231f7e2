// Stand-in for the host: AABB, written from the mod's calls.
package net.minecraft.world.phys;

public class AABB {
}
