/*
 * Applies the effects of worn electric armor and chest-slot jetpacks, driven by three event hooks.
 * Incoming damage is cancelled by a powered quantum suit or by quantum boots on a fall, and
 * otherwise partly absorbed piece by piece for energy. A death is undone by a powered quantum
 * suit. Each player tick handles rescue from below the world, jetpack thrust, and every 20 ticks
 * the timed suit effects. All costs come from the energy stored on each worn stack, read and
 * written through `BatteryItem`.
 */
package com.belvatix.item;

import com.belvatix.BelvaTix;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/// Event-side behavior shared by the [ElectricArmorItem] pieces: how much a hit costs the suit,
/// when a quantum suit cancels damage or death, chest-slot flight, and the suit's timed effects.
public final class ElectricGear {
    /**
     * Fixed order of the four armor slots; every per-piece loop charges or checks them in this
     * order.
     */
    private static final EquipmentSlot[] ARMOR = {EquipmentSlot.HEAD, EquipmentSlot.CHEST,
            EquipmentSlot.LEGS, EquipmentSlot.FEET};

    /// How long (ticks) the helmet's night vision lasts, and how long the other suit effects last.
    private static final int NIGHT_VISION_TICKS = 260;
    private static final int EFFECT_TICKS = 40;
    /// How often (ticks) the suit effects are refreshed.
    private static final int POWER_INTERVAL = 20;

    /**
     * Energy each of the four quantum pieces must hold and pays to cancel a death or to be pulled
     * back up from below the world.
     */
    public static final int SAVE_EU = 5_000;

    private ElectricGear() {}

    /**
     * Tries three things in order and stops at the first that cancels: a powered quantum suit,
     * then quantum boots on a fall, then partial absorption by each electric piece.
     */
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;

        // `poweredQuantum(player, 1)` only asks that each piece hold some energy, so the suit
        // cancels hits costing more than it has and the clamp below floors each piece at zero.
        if (poweredQuantum(player, 1) && !event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            // A powered quantum suit cancels the hit and pays for it in energy, charged to
            // every piece.
            int cost = Math.round(event.getAmount() * 1000f / 4f);
            for (var slot : ARMOR) {
                ItemStack stack = player.getItemBySlot(slot);
                BatteryItem battery = (BatteryItem) stack.getItem();
                battery.setEnergy(stack, Math.max(0, battery.energy(stack) - cost));
            }
            event.setCanceled(true);
            return;
        }

        if (event.getSource().is(DamageTypeTags.IS_FALL)) {
            ItemStack boots = player.getItemBySlot(EquipmentSlot.FEET);
            // Falls cost four times as much as a quantum hit, with no split: 6 fall damage costs
            // the boots 6000 EU.
            int cost = Math.round(event.getAmount() * 1000f);
            // Quantum boots pay for the fall if they hold enough charge.
            if (ElectricArmorItem.isPiece(boots, ElectricArmorItem.Suit.QUANTUM, EquipmentSlot.FEET)
                    && ElectricArmorItem.powered(boots, cost)) {
                drain(boots, cost);
                event.setCanceled(true);
                return;
            }
        }

        // Damage that ignores armor skips electric absorption as well.
        if (event.getSource().is(DamageTypeTags.BYPASSES_ARMOR)) return;
        float damage = event.getAmount();
        float absorbed = 0;
        for (var slot : ARMOR) {
            ItemStack stack = player.getItemBySlot(slot);
            if (!(stack.getItem() instanceof ElectricArmorItem armor)) continue;
            float share = damage * armor.suit.absorbs;
            // A piece absorbing 0.2 of a 10-damage hit covers 2 damage for 2000 EU; even a tiny
            // share costs at least 1 EU. A piece short of charge absorbs nothing but leaves the
            // others working.
            int cost = Math.max(1, Math.round(share * 1000f));
            if (armor.energy(stack) >= cost) {
                drain(stack, cost);
                absorbed += share;
            }
        }
        // The amount is only rewritten when something absorbed, and never drops below zero.
        if (absorbed > 0) event.setAmount(Math.max(0f, damage - absorbed));
    }

    /**
     * False as soon as one slot holds anything other than a quantum electric armor piece,
     * including an empty slot.
     */
    public static boolean fullQuantum(Player player) {
        for (var slot : ARMOR) {
            ItemStack stack = player.getItemBySlot(slot);
            if (!(stack.getItem() instanceof ElectricArmorItem armor) || armor.suit != ElectricArmorItem.Suit.QUANTUM) return false;
        }
        return true;
    }

    /**
     * Checks the whole suit before the energy, then needs every piece to pass
     * `ElectricArmorItem.powered` for the given amount.
     */
    public static boolean poweredQuantum(Player player, int eu) {
        if (!fullQuantum(player)) return false;
        for (var slot : ARMOR) {
            if (!ElectricArmorItem.powered(player.getItemBySlot(slot), eu)) return false;
        }
        return true;
    }

    /// Charges each of the four pieces of a full quantum suit the given energy.
    private static void payQuantum(Player player, int eu) {
        for (var slot : ARMOR) drain(player.getItemBySlot(slot), eu);
    }

    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // A `GENERIC_KILL` death, as from the kill command, is never prevented.
        if (!poweredQuantum(player, SAVE_EU) || event.getSource().is(DamageTypes.GENERIC_KILL)) return;
        payQuantum(player, SAVE_EU);
        event.setCanceled(true);
        player.setHealth(player.getMaxHealth());
        // Healing alone would let a player below the world die again, so such a player is also
        // moved to their spawn.
        if (player.getY() < player.level().getMinY()) rescue(player);
    }

    /// Teleports a player that fell out of the world back to their respawn point.
    private static void rescue(ServerPlayer player) {
        ServerPlayer.RespawnConfig respawn = player.getRespawnConfig();
        // Without a personal respawn point the server-wide spawn is used; if that dimension is not
        // loaded the overworld is used.
        LevelData.RespawnData data = respawn != null ? respawn.respawnData() : player.level().getServer().getRespawnData();
        ServerLevel level = player.level().getServer().getLevel(data.globalPos().dimension());
        if (level == null) level = player.level().getServer().overworld();
        BlockPos spawn = data.pos();
        // Lands on the block's center one block up, keeping the facing, with fall distance cleared
        // so the landing does no harm.
        player.teleportTo(level, spawn.getX() + 0.5, spawn.getY() + 1, spawn.getZ() + 0.5,
                Set.of(), player.getYRot(), player.getXRot(), true);
        player.resetFallDistance();
        player.sendOverlayMessage(Component.translatable("message.belvatix.quantum_rescue"));
    }

    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // Rescues 16 blocks below the world floor without waiting for death, paying `SAVE_EU` from
        // each piece.
        if (player instanceof ServerPlayer server && server.getY() < server.level().getMinY() - 16
                && poweredQuantum(server, SAVE_EU)) {
            payQuantum(server, SAVE_EU);
            rescue(server);
        }

        // Jetpacks and the quantum chestplate thrust from the chest slot.
        ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);
        if (flies(chest)) thrust(player, chest);

        // Suit effects run once per 20 ticks on the server; each lasts 40 ticks, so it is renewed
        // before it ends.
        if (player instanceof ServerPlayer serverPlayer && serverPlayer.tickCount % POWER_INTERVAL == 0) {
            suitPowers(serverPlayer);
        }
    }

    private static boolean flies(ItemStack chest) {
        return chest.getItem() instanceof JetpackItem
                || ElectricArmorItem.isPiece(chest, ElectricArmorItem.Suit.QUANTUM, EquipmentSlot.CHEST);
    }

    private static void thrust(Player player, ItemStack chest) {
        BatteryItem battery = (BatteryItem) chest.getItem();
        // Needs 40 EU per tick of thrust and does nothing while in creative-style flight.
        if (battery.energy(chest) < 40 || player.getAbilities().flying) return;
        // The server reads the last client input; the client asks its own jump key.
        boolean jumping = player instanceof ServerPlayer server
                ? server.getLastClientInput().jump()
                : player.level().isClientSide() && BelvaTix.jumpHeld.test(player);
        if (!jumping) return;

        // Climb, capped at a fixed rise speed.
        Vec3 motion = player.getDeltaMovement();
        // Adds 0.14 upward per tick up to 0.45: starting still, speeds go 0.14, 0.28, 0.42, then
        // 0.45.
        player.setDeltaMovement(motion.x, Math.min(motion.y + 0.14, 0.45), motion.z);
        player.resetFallDistance();
        keepAloft(player);
        // Both sides move the player, but only the server spends energy, so the charge is paid
        // once.
        if (!player.level().isClientSide()) {
            drain(chest, 40);
        }
    }

    /// Keeps the server from kicking a player for staying in the air.
    public static void keepAloft(Player player) {
        // Resetting the server's above-ground tick counter stops it from treating the flight as
        // illegal; a player with no connection is skipped.
        if (player instanceof ServerPlayer server && server.connection != null) {
            server.connection.aboveGroundTickCount = 0;
        }
    }

    private static void suitPowers(ServerPlayer player) {
        ItemStack head = player.getItemBySlot(EquipmentSlot.HEAD);
        // The helmet pays 100 EU first; if that fails, no helmet effect is given, not even food.
        if (head.getItem() instanceof ElectricArmorItem helmet && helmet.type.getSlot() == EquipmentSlot.HEAD
                && pay(head, 100)) {
            // Any electric helmet gives night vision.
            effect(player, MobEffects.NIGHT_VISION, 0, NIGHT_VISION_TICKS);
            if (helmet.suit == ElectricArmorItem.Suit.QUANTUM) {
                // A quantum helmet also gives water breathing and feeds a hungry wearer.
                effect(player, MobEffects.WATER_BREATHING, 0, EFFECT_TICKS);
                // Feeding is paid separately, 20,000 EU for 2 hunger and 0.6 saturation, and only
                // when the player can eat.
                if (player.getFoodData().needsFood() && pay(head, 20_000)) player.getFoodData().eat(2, 0.6f);
            }
        }

        ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);
        if (ElectricArmorItem.isPiece(chest, ElectricArmorItem.Suit.QUANTUM, EquipmentSlot.CHEST) && player.isOnFire()
                && pay(chest, 100)) {
            player.clearFire();
            effect(player, MobEffects.FIRE_RESISTANCE, 0, EFFECT_TICKS);
        }

        ItemStack legs = player.getItemBySlot(EquipmentSlot.LEGS);
        if (ElectricArmorItem.isPiece(legs, ElectricArmorItem.Suit.QUANTUM, EquipmentSlot.LEGS) && player.isSprinting()
                && pay(legs, 100)) {
            // Amplifier 2 gives Speed III; jump boost below uses amplifier 1, Jump Boost II.
            effect(player, MobEffects.SPEED, 2, EFFECT_TICKS);
        }

        // Quantum boots give jump boost.
        ItemStack feet = player.getItemBySlot(EquipmentSlot.FEET);
        if (ElectricArmorItem.isPiece(feet, ElectricArmorItem.Suit.QUANTUM, EquipmentSlot.FEET) && pay(feet, 100)) {
            effect(player, MobEffects.JUMP_BOOST, 1, EFFECT_TICKS);
        }
    }

    private static void effect(Player player, Holder<MobEffect> what, int amplifier, int ticks) {
        // Ambient, with no particles but with an icon shown.
        player.addEffect(new MobEffectInstance(what, ticks, amplifier, true, false, true));
    }

    /**
     * Pays only when the stack is a battery holding at least `eu`; returns false and leaves the
     * charge untouched otherwise.
     */
    private static boolean pay(ItemStack stack, int eu) {
        if (!(stack.getItem() instanceof BatteryItem battery) || battery.energy(stack) < eu) return false;
        battery.setEnergy(stack, battery.energy(stack) - eu);
        return true;
    }

    /**
     * Unlike `pay`, subtracts without a check, so callers must have confirmed the charge first.
     */
    private static void drain(ItemStack stack, int eu) {
        BatteryItem battery = (BatteryItem) stack.getItem();
        battery.setEnergy(stack, battery.energy(stack) - eu);
    }
}
