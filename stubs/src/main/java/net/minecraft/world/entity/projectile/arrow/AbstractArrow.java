// Stand-in for the host: AbstractArrow, written from the mod's calls.
package net.minecraft.world.entity.projectile.arrow;

public class AbstractArrow {
}
