package com.belvatix.machine;

import com.belvatix.TechyConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * The act of venting: which side a machine breathes through, where that air goes, and the
 * scald it deals to anything standing in the jet.
 */
public final class SteamVent {

    /** A cloud every twenty ticks. */
    public static final int PUFF_INTERVAL = 20;

    public static final float SCALD_DAMAGE = 4.0f;

    /**
     * Dealing scald damage looks the damage type up under "belvatix:scald" in the damage type
     * registry.
     */
    public static final ResourceKey<DamageType> SCALD = ResourceKey.create(
            Registries.DAMAGE_TYPE,
            Identifier.fromNamespaceAndPath("belvatix", "scald"));

    private SteamVent() {
    }

    /** The side this machine vents through — always straight up. */
    public static Direction face(BlockState machine) {
        // The state is ignored, so every machine vents upward whatever its facing.
        return Direction.UP;
    }

    /** The block the jet occupies. */
    public static BlockPos vent(BlockPos machine, BlockState machineState) {
        return machine.relative(face(machineState));
    }

    /** Whether the vent block has a collision shape. */
    public static boolean blocked(Level level, BlockPos machine, BlockState machineState) {
        BlockPos vent = vent(machine, machineState);
        // Any collision shape blocks the vent. Air, with an empty shape, leaves it open.
        return !level.getBlockState(vent).getCollisionShape(level, vent).isEmpty();
    }

    public static Component blockedMessage() {
        return Component.translatable("message.belvatix.vent_blocked");
    }

    /** Every 20 ticks while producing, staggered per machine by its position. */
    public static void tick(ServerLevel level, BlockPos machine, BlockState state, boolean producing) {
        if (!producing) {
            return;
        }
        // floorMod stays non-negative for negative hash codes, so each machine puffs once every 20
        // ticks at its own offset. For example, hash -3 at game time 23 gives floorMod(20, 20) =
        // 0.
        if (Math.floorMod(level.getGameTime() + machine.hashCode(), PUFF_INTERVAL) != 0) {
            return;
        }
        BlockPos vent = vent(machine, state);
        level.sendParticles(ParticleTypes.CLOUD, vent.getX() + 0.5, vent.getY() + 0.1, vent.getZ() + 0.5,
                4, 0.15, 0.2, 0.15, 0.03);
        level.playSound(null, vent, SoundEvents.LAVA_EXTINGUISH, SoundSource.BLOCKS, 0.15f, 1.6f);
        // Runs only on puff ticks, so an entity in the jet is hit at most once per 20 ticks.
        scald(level, vent);
    }

    /** Hurts every living entity inside the vent block; returns how many were hurt. */
    public static int scald(ServerLevel level, BlockPos vent) {
        // With hazards off, no damage is dealt, but tick() still plays particles and sound.
        if (!TechyConfig.hazards()) {
            return 0;
        }
        int hurt = 0;
        // The box covers exactly the single vent block.
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, new AABB(vent))) {
            // Only accepted hits are counted. Entities that refuse the damage (invulnerable, or
            // still in hurt cooldown) return false.
            if (entity.hurtServer(level, level.damageSources().source(SCALD), SCALD_DAMAGE)) {
                hurt++;
            }
        }
        return hurt;
    }
}
