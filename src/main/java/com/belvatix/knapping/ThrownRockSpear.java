/*
 * Projectile for a thrown stone spear, built on the arrow base class, that hits at most one entity
 * per throw: the first hit, or five ticks lying in the ground, sets a flag that makes entity
 * searches return nothing. The material index is kept in a synched byte, set from the spear stack
 * by both constructors and again on load, and shown() reads it back to build a display stack. Hit
 * damage comes from the item's thrown-damage formula applied to the pickup stack. Only the owner,
 * or anyone if there is no owner, can pick it up, and it is discarded after LIFE despawn ticks.
 */
package com.belvatix.knapping;

import java.util.List;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileDeflection;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The thrown Rock Spear. It behaves like a trident without a return throw,
 * deals {@link RockSpearItem#thrownDamage} and synchs its material through
 * {@link #STONE} so clients can render it.
 */
public class ThrownRockSpear extends AbstractArrow {
    /**
     * Counted in calls to tickDespawn; at 20 ticks per second this is five minutes.
     */
    public static final int LIFE = 6000;

    /**
     * Holds the material's ordinal, cast to a byte.
     */
    private static final EntityDataAccessor<Byte> STONE =
            SynchedEntityData.defineId(ThrownRockSpear.class, EntityDataSerializers.BYTE);

    /**
     * Once true, no entity can be hit again; it is saved so a reloaded spear stays harmless.
     */
    private boolean dealtDamage;
    /**
     * Counts despawn ticks and is saved, so the lifetime continues after a reload.
     */
    private int lying;
    /**
     * Display stack cached by shown() and rebuilt only when the synched material changes.
     */
    private @Nullable ItemStack shown;

    public ThrownRockSpear(EntityType<? extends ThrownRockSpear> type, Level level) {
        super(type, level);
    }

    public ThrownRockSpear(Level level, LivingEntity owner, ItemStack spear) {
        super(Knapping.THROWN_SPEAR.get(), owner, level, spear, null);
        // This runs after the super constructor, which has already defined the synched data.
        this.entityData.set(STONE, (byte) KnapMaterial.of(spear).ordinal());
    }

    public ThrownRockSpear(Level level, double x, double y, double z, ItemStack spear) {
        // The same stack is passed as both the pickup item and the weapon.
        super(Knapping.THROWN_SPEAR.get(), x, y, z, level, spear, spear);
        this.entityData.set(STONE, (byte) KnapMaterial.of(spear).ordinal());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Until a constructor or a load sets it, the spear shows the first material.
        builder.define(STONE, (byte) 0);
    }

    /** The spear this projectile renders as; the synched index is wrapped
     *  into the enum's range so it can never overrun it. */
    public ItemStack shown() {
        // An ordinal above 127 turns negative when cast to a byte; floorMod maps -1 to the last
        // material instead of giving a negative array index.
        KnapMaterial stone = KnapMaterial.values()[Math.floorMod(
                this.entityData.get(STONE), KnapMaterial.values().length)];
        // Repeated render calls reuse the same stack unless the material has changed.
        if (this.shown == null || KnapMaterial.of(this.shown) != stone) {
            this.shown = stone.stamp(
                    new ItemStack(Knapping.ROCK_SPEAR.get()));
        }
        return this.shown;
    }

    public boolean dealtDamage() {
        return this.dealtDamage;
    }

    /** Whether it is stuck in the ground. */
    public boolean landed() {
        return this.isInGround();
    }

    /** The spear stack this projectile was thrown from. */
    public ItemStack spear() {
        return this.getPickupItemStackOrigin();
    }

    @Override
    public void tick() {
        // Once it has lain in the ground for a few ticks, it can no longer hit anything.
        if (this.inGroundTime > 4) {
            // This is set before super.tick, so the hit search in the same tick already returns
            // nothing.
            this.dealtDamage = true;
        }
        super.tick();
    }

    @Override
    protected @Nullable EntityHitResult findHitEntity(Vec3 from, Vec3 to) {
        // Returning null here is what stops every entity hit after the first.
        return this.dealtDamage ? null : super.findHitEntity(from, to);
    }

    protected java.util.Collection<EntityHitResult> findHitEntities(Vec3 from, Vec3 to) {
        EntityHitResult hit = this.findHitEntity(from, to);
        // There is at most one hit per step, never a list of several.
        return hit != null ? List.of(hit) : List.of();
    }

    protected void onHitEntity(EntityHitResult hitResult) {
        Entity target = hitResult.getEntity();
        Entity owner = this.getOwner();
        DamageSource source = this.damageSources()
                .trident(this, owner == null ? this : owner);
        // This is set before hurting, so a hit that does no damage still ends the spear's ability
        // to hit.
        this.dealtDamage = true;
        // Damage uses the same formula as the held item, with the pickup stack's material bonus.
        boolean hurt = target.hurtOrSimulate(source, RockSpearItem.thrownDamage(this.spear()));
        if (hurt && target instanceof LivingEntity living) {
            if (owner instanceof LivingEntity thrower) {
                thrower.setLastHurtMob(target);
            }
            this.doKnockback(living, source);
            this.doPostHurtEffects(living);
        }
        if (target.projectileReceivesSideEffectsOnHit(hurt)) {
            this.playSound(SoundEvents.TRIDENT_HIT, 0.8F, 1.3F);
            // The spear bounces back off the target with a small upward nudge instead of passing
            // through.
            this.deflect(ProjectileDeflection.REVERSE, target, this.owner, false, new Vec3(0.02, 0.2, 0.02));
        }
    }

    public net.minecraft.world.item.ItemStack getWeaponItem() {
        // The weapon is the stack the spear was thrown from, the same one the player picks up.
        return this.getPickupItemStackOrigin();
    }

    protected ItemStack getDefaultPickupItem() {
        return new ItemStack(Knapping.ROCK_SPEAR.get());
    }

    protected SoundEvent getDefaultHitGroundSoundEvent() {
        return SoundEvents.TRIDENT_HIT_GROUND;
    }

    @Override
    public void playerTouch(Player player) {
        // Other players touching the spear pick up nothing.
        if (this.ownedBy(player) || this.getOwner() == null) {
            super.playerTouch(player);
        }
    }

    protected void tickDespawn() {
        // With the pre-increment, the spear is discarded on the 6000th call.
        if (++this.lying >= LIFE) {
            this.discard();
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        this.dealtDamage = input.getBooleanOr("DealtDamage", false);
        this.lying = input.getIntOr("Lying", 0);
        // Re-derive the material from the pickup stack.
        this.entityData.set(STONE, (byte) KnapMaterial.of(this.getPickupItemStackOrigin()).ordinal());
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // These keys must match the ones read in readAdditionalSaveData.
        output.putBoolean("DealtDamage", this.dealtDamage);
        output.putInt("Lying", this.lying);
    }
}
