// Stand-in for the host: how a projectile bounces off what it hit.
package net.minecraft.world.entity.projectile;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;

import org.jspecify.annotations.Nullable;

@FunctionalInterface
public interface ProjectileDeflection {
    ProjectileDeflection REVERSE = (projectile, hit, random) -> projectile.setDeltaMovement(projectile.getDeltaMovement().scale(-0.5));

    void deflect(Projectile projectile, @Nullable Entity hit, RandomSource random);
}
