package com.belvatix.knapping;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;

/**
 * The Rock Spear: a stabbing melee weapon that can also be charged and
 * thrown like a trident.
 */
public class RockSpearItem extends Item {
    /** Base melee attack damage. */
    public static final float MELEE_BASELINE = 3.0F;
    /**
     * Added to the player's base attack speed of 4.0, this gives 1.2 attacks per second in the
     * main hand.
     */
    public static final float ATTACK_SPEED = -2.8F;
    /** Thrust reach, in blocks. */
    public static final float REACH = 4.5F;

    /** Base thrown damage, before the material bonus. */
    public static final float THROWN_DAMAGE = 5.0F;
    /** Throw speed. */
    public static final float THROW_POWER = 2.0F;
    /** Minimum ticks of use before releasing throws the spear. */
    public static final int THROW_TICKS = 10;

    public RockSpearItem(net.minecraft.world.item.Item.Properties properties) {
        super(properties);
    }

    /**
     * Spear components on top of the given properties. The damage type is
     * set by key, so this is safe during item registration.
     */
    public static net.minecraft.world.item.Item.Properties properties(
            net.minecraft.world.item.Item.Properties properties, int durability) {
        // Both attribute modifiers apply only while the spear is in the main hand. Each throw
        // costs one point of this durability.
        return properties
                .durability(durability)
                .delayedHolderComponent(
                        DataComponents.DAMAGE_TYPE, net.minecraft.world.damagesource.DamageTypes.SPEAR)
                .component(DataComponents.ATTACK_RANGE,
                        new net.minecraft.world.item.component.AttackRange(
                                0.0F, REACH, 0.0F, REACH + 2.0F, 0.125F, 0.5F))
                .component(DataComponents.ATTACK_ANIMATION, new net.minecraft.world.item.component.SwingAnimation(
                        net.minecraft.world.item.SwingAnimationType.STAB, 12))
                .component(DataComponents.WEAPON,
                        new net.minecraft.world.item.component.Weapon(1))
                .attributes(net.minecraft.world.item.component.ItemAttributeModifiers.builder()
                        .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(
                                        BASE_ATTACK_DAMAGE_ID, MELEE_BASELINE,
                                        AttributeModifier.Operation.ADD_VALUE),
                                EquipmentSlotGroup.MAINHAND)
                        .add(Attributes.ATTACK_SPEED, new AttributeModifier(
                                        BASE_ATTACK_SPEED_ID, ATTACK_SPEED,
                                        AttributeModifier.Operation.ADD_VALUE),
                                EquipmentSlotGroup.MAINHAND)
                        .build());
    }

    /** The thrown-damage formula, shared with the projectile so held and
     *  flying values cannot drift apart. */
    public static float thrownDamage(net.minecraft.world.item.ItemStack spear) {
        // For example, a material bonus of 2 gives 5 + 2 = 7 thrown damage.
        return THROWN_DAMAGE + KnapMaterial.of(spear).damage;
    }

    @Override
    public net.minecraft.world.item.ItemUseAnimation getUseAnimation(
            net.minecraft.world.item.ItemStack stack) {
        return net.minecraft.world.item.ItemUseAnimation.TRIDENT;
    }

    @Override
    public int getUseDuration(net.minecraft.world.item.ItemStack stack,
                              net.minecraft.world.entity.LivingEntity user) {
        // 72000 ticks is one hour, so use never runs out on its own. releaseUsing measures the
        // charge as elapsed ticks.
        return 72000;
    }

    @Override
    public net.minecraft.world.InteractionResult use(net.minecraft.world.level.Level level,
                                     net.minecraft.world.entity.player.Player player,
                                     net.minecraft.world.InteractionHand hand) {
        // Never throw a spear that would break.
        if (player.getItemInHand(hand).nextDamageWillBreak()) {
            // Charging never starts on a spear one point from breaking, because a throw would cost
            // that point.
            return net.minecraft.world.InteractionResult.FAIL;
        }
        player.startUsingItem(hand);
        return net.minecraft.world.InteractionResult.CONSUME;
    }

    public boolean releaseUsing(net.minecraft.world.item.ItemStack stack,
                                net.minecraft.world.level.Level level,
                                net.minecraft.world.entity.LivingEntity entity, int remainingTime) {
        if (!(entity instanceof net.minecraft.world.entity.player.Player player)) {
            return false;
        }
        // For example, releasing with 71990 ticks remaining gives 10 charged ticks, the least that
        // throws.
        int charged = getUseDuration(stack, entity) - remainingTime;
        // The break check is repeated here because the stack may have taken damage while charging.
        if (charged < THROW_TICKS || stack.nextDamageWillBreak()) {
            return false;
        }
        player.awardStat(net.minecraft.stats.Stats.ITEM_USED.get(this));
        // Only the server spawns the projectile. The stat and the true result apply on both sides.
        if (level instanceof net.minecraft.server.level.ServerLevel server) {
            throwFrom(server, player, stack);
        }
        return true;
    }

    /**
     * Damages the held stack without breaking it, throws one spear from it
     * and returns the projectile. Players with infinite materials throw a
     * spear that only creative players can pick up.
     */
    public static ThrownRockSpear throwFrom(net.minecraft.server.level.ServerLevel level,
                                            net.minecraft.world.entity.player.Player player,
                                            net.minecraft.world.item.ItemStack stack) {
        // Damage is applied before the split, so the thrown copy carries the reduced durability.
        // The earlier checks keep this from reaching the breaking point.
        stack.hurtWithoutBreaking(1, player);
        net.minecraft.world.item.ItemStack thrown =
                stack.consumeAndReturn(1, player);
        ThrownRockSpear spear = net.minecraft.world.entity.projectile.Projectile
                .spawnProjectileFromRotation(ThrownRockSpear::new, level, thrown, player,
                        0.0F, THROW_POWER, 1.0F);
        // Such spears can be picked up only by creative players.
        if (player.hasInfiniteMaterials()) {
            spear.pickup = net.minecraft.world.entity.projectile.arrow.AbstractArrow.Pickup.CREATIVE_ONLY;
        }
        level.playSound(null, spear, net.minecraft.sounds.SoundEvents.TRIDENT_THROW.value(),
                net.minecraft.sounds.SoundSource.PLAYERS, 0.8F, 1.2F);
        return spear;
    }
}
