// Stand-in for the host: Vec3, written from the mod's calls.
package net.minecraft.world.phys;

public class Vec3 {
}
