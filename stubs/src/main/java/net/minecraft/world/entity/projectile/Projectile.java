// Stand-in for the host: Projectile, written from the mod's calls.
package net.minecraft.world.entity.projectile;

public class Projectile {
}
