// Stand-in for the host: an entity shot by an owner that flies and hits things.
package net.minecraft.world.entity.projectile;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public abstract class Projectile extends Entity {
    protected @Nullable Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public @Nullable Entity getOwner() {
        return owner;
    }

    public void setOwner(@Nullable Entity owner) {
        this.owner = owner;
    }

    public boolean ownedBy(Entity entity) {
        return owner != null && owner.getUUID().equals(entity.getUUID());
    }

    /**
     * The inaccuracy argument is ignored in this stub, so the projectile flies exactly along the
     * given direction; Minecraft spreads that direction randomly by the inaccuracy.
     */
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 direction = new Vec3(x, y, z).normalize().scale(velocity);
        setDeltaMovement(direction);
    }

    /**
     * The shooter is not used in this stub; Minecraft also adds the shooter's own movement to the
     * projectile, leaving out the vertical part when the shooter is on the ground.
     */
    public void shootFromRotation(Entity shooter, float xRot, float yRot, float zOffset, float velocity, float inaccuracy) {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(yRot);
        double x = -Math.sin(yaw) * Math.cos(pitch);
        double y = -Math.sin(Math.toRadians(xRot + zOffset));
        double z = Math.cos(yaw) * Math.cos(pitch);
        shoot(x, y, z, velocity, inaccuracy);
    }

    protected void onHitEntity(EntityHitResult hit) {
    }

    public boolean deflect(ProjectileDeflection deflection, @Nullable Entity hit, @Nullable Entity owner, boolean byAttack, Vec3 push) {
        deflection.deflect(this, hit, random);
        setDeltaMovement(getDeltaMovement().add(push));
        return true;
    }

    public static <T extends Projectile> T spawnProjectileFromRotation(ProjectileFactory<T> factory, ServerLevel level, ItemStack stack,
            LivingEntity shooter, float zOffset, float velocity, float inaccuracy) {
        T projectile = factory.create(level, shooter, stack);
        projectile.shootFromRotation(shooter, shooter.getXRot(), shooter.getYRot(), zOffset, velocity, inaccuracy);
        level.addFreshEntity(projectile);
        return projectile;
    }

    @FunctionalInterface
    public interface ProjectileFactory<T extends Projectile> {
        T create(ServerLevel level, LivingEntity shooter, ItemStack stack);
    }
}
