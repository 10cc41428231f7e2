// Stand-in for the host: ProjectileDeflection, written from the mod's calls.
package net.minecraft.world.entity.projectile;

public class ProjectileDeflection {
}
