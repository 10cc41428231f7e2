// Stand-in for the host: a projectile that sticks in the ground and can be picked up again.
package net.minecraft.world.entity.projectile.arrow;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public abstract class AbstractArrow extends Projectile {
    public Pickup pickup = Pickup.DISALLOWED;
    protected int inGroundTime;
    private boolean inGround;
    private ItemStack pickupItemStack;
    private @Nullable ItemStack firedFromWeapon;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
        this.pickupItemStack = getDefaultPickupItem();
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, double x, double y, double z, Level level, ItemStack pickup,
            @Nullable ItemStack weapon) {
        this(type, level);
        this.pickupItemStack = pickup.copy();
        this.firedFromWeapon = weapon == null ? null : weapon.copy();
        setPos(x, y, z);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity owner, Level level, ItemStack pickup,
            @Nullable ItemStack weapon) {
        this(type, owner.getX(), owner.getEyePosition().y - 0.1, owner.getZ(), level, pickup, weapon);
        setOwner(owner);
        if (owner instanceof Player) this.pickup = Pickup.ALLOWED;
    }

    @Override
    public void tick() {
        super.tick();
        if (inGround) {
            inGroundTime++;
            tickDespawn();
            return;
        }
        Vec3 from = position();
        Vec3 to = from.add(getDeltaMovement());
        EntityHitResult hit = findHitEntity(from, to);
        if (hit != null) {
            onHitEntity(hit);
            if (isRemoved()) return;
        }
        setPos(to);
        if (!level().getBlockState(blockPosition()).isAir()) {
            inGround = true;
            setDeltaMovement(Vec3.ZERO);
        } else {
            // The arrow only gains 0.05 of downward speed per tick here, with no slowing;
            // Minecraft also scales the arrow's motion each tick, more strongly in water than in
            // air.
            setDeltaMovement(getDeltaMovement().add(0, -0.05, 0));
        }
    }

    protected void tickDespawn() {
        if (inGroundTime >= 1200) discard();
    }

    public boolean isInGround() {
        return inGround;
    }

    /**
     * The from and to points are ignored in this stub: it returns the first living entity near the
     * arrow's current position. Minecraft searches along the path between the two points instead.
     */
    protected @Nullable EntityHitResult findHitEntity(Vec3 from, Vec3 to) {
        AABB box = getBoundingBox().inflate(getDeltaMovement().length() + 0.5);
        for (Entity entity : level().getEntitiesOfClass(Entity.class, box, e -> e != this && e != owner && e.isAlive())) {
            return new EntityHitResult(entity);
        }
        return null;
    }

    protected void onHitEntity(EntityHitResult hit) {
    }

    /**
     * This does nothing in this stub; Minecraft pushes the target back by the knockback that the
     * firing weapon's enchantments give.
     */
    protected void doKnockback(LivingEntity target, DamageSource source) {
    }

    protected void doPostHurtEffects(LivingEntity target) {
    }

    public ItemStack getPickupItemStackOrigin() {
        return pickupItemStack;
    }

    public @Nullable ItemStack getWeaponItem() {
        return firedFromWeapon;
    }

    protected abstract ItemStack getDefaultPickupItem();

    @Override
    public void playerTouch(Player player) {
        if (!inGround || isRemoved()) return;
        boolean taken = switch (pickup) {
            case ALLOWED -> player.getInventory().add(pickupItemStack.copy());
            case CREATIVE_ONLY -> player.hasInfiniteMaterials();
            case DISALLOWED -> false;
        };
        if (taken) discard();
    }

    public enum Pickup {
        DISALLOWED,
        ALLOWED,
        CREATIVE_ONLY
    }
}
