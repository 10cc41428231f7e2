package com.belvatix.pollution;

import com.belvatix.TechyConfig;
import com.belvatix.hazard.ChemicalHazards;
import com.belvatix.hazard.Hazards;
import com.belvatix.nature.BerryBushBlock;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.AttachedStemBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.NetherWartBlock;
import net.minecraft.world.level.block.StemBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.VegetationBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * What the haze does:
 * <ul>
 *   <li>Players in haze see smoke and ash; in smog they get weakness + hunger,
 *       and in toxic air poison + nausea, unless their breathing is filtered.</li>
 *   <li>Rain washes a share off every chunk; in a chunk at
 *       {@link Pollution#ACID}+ acid rain burns anyone with nothing on their
 *       head.</li>
 *   <li>Blight: in chunks at {@link Pollution#ACID}+ random surface blocks die -
 *       leaves (persistent ones spared), grass, and crops/vegetation (crops
 *       only if enabled).</li>
 * </ul>
 * Cycle math runs per {@link Pollution#CYCLE_TICKS}.
 */
public final class PollutionEffects {
    private static final int PARTICLE_TICKS = 10;
    /**
     * 140 ticks outlasts the 100-tick cycle that reapplies the effects, leaving 40 ticks of
     * overlap so they never lapse between cycles.
     */
    private static final int EFFECT_TICKS = 140; // lingers past the update beat
    private static final int PLANT_ATTEMPTS = 6;

    /** Acid rain damage per cycle while exposed. */
    public static final float ACID_RAIN_DAMAGE = 1.0f; // half a heart
    /** Rain removes 1/this of each chunk's pollution per cycle. */
    public static final int RAIN_WASH_DIVISOR = 50;

    private PollutionEffects() {
    }

    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        long time = level.getGameTime();

        if (time % PARTICLE_TICKS == 0 && TechyConfig.pollutionSmog()) {
            smoke(level);
        }

        // Order matters: dispersion and rain run first, so clients, players and plants all see
        // this cycle's settled values.
        if (time % Pollution.CYCLE_TICKS == 0) {
            Pollution pollution = Pollution.get(level);
            pollution.settle();
            if (TechyConfig.acidRain() && level.isRaining()) {
                pollution.wash(RAIN_WASH_DIVISOR);
            }
            SmogNet.tell(level, pollution);
            if (TechyConfig.pollutionEffects()) {
                affectPlayers(level, pollution);
                killPlants(level, pollution);
            }
        }
    }

    private static void smoke(ServerLevel level) {
        for (ServerPlayer player : level.players()) {
            int amount = Pollution.at(level, player.blockPosition());
            if (amount < Pollution.HAZE) continue;
            // Three per full HAZE step, capped at 24: 50 000 gives 3, 100 000 gives 6, 400 000 or
            // more gives 24. Ash doubles that.
            int count = Math.min(24, amount / Pollution.HAZE * 3);
            // Sent to this player only.
            level.sendParticles(player,
                    amount >= Pollution.SMOG ? ParticleTypes.LARGE_SMOKE : ParticleTypes.SMOKE,
                    false, false, player.getX(), player.getY() + 1.5, player.getZ(),
                    count, 6.0, 2.0, 6.0, 0.01);
            level.sendParticles(player, ParticleTypes.ASH,
                    false, false, player.getX(), player.getY() + 1.5, player.getZ(),
                    count * 2, 6.0, 2.0, 6.0, 0.0);
        }
    }

    private static void affectPlayers(ServerLevel level, Pollution pollution) {
        for (ServerPlayer player : level.players()) {
            if (player.isCreative() || player.isSpectator()) continue;
            int amount = pollution.amount(ChunkPos.containing(player.blockPosition()));
            // Filtering guards only against smog and toxic effects; the acid burn below depends on
            // headgear alone.
            boolean filtered = ChemicalHazards.breathesFiltered(player) || Hazards.protectedFrom(player);
            if (amount >= Pollution.SMOG && !filtered) {
                player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, EFFECT_TICKS, 0, true, true));
                player.addEffect(new MobEffectInstance(MobEffects.HUNGER, EFFECT_TICKS, 0, true, true));
            }
            if (amount >= Pollution.TOXIC && !filtered) {
                player.addEffect(new MobEffectInstance(MobEffects.POISON, EFFECT_TICKS, 0, true, true));
                player.addEffect(new MobEffectInstance(MobEffects.NAUSEA, EFFECT_TICKS, 0, true, true));
            }
            // Damage lands once per cycle, every 100 ticks while exposed.
            if (amount >= Pollution.ACID && acidRainOn(level, player)) {
                player.hurtServer(level, level.damageSources().source(ChemicalHazards.CHEMICAL_BURN), ACID_RAIN_DAMAGE);
            }
        }
    }

    private static void killPlants(ServerLevel level, Pollution pollution) {
        RandomSource random = level.getRandom();
        // iterate a snapshot of the chunk map
        for (Map.Entry<Long, Integer> e : Map.copyOf(pollution.view()).entrySet()) {
            if (e.getValue() < Pollution.ACID) continue;
            int cx = ChunkPos.getX(e.getKey());
            int cz = ChunkPos.getZ(e.getKey());
            if (!level.hasChunk(cx, cz)) continue; // never force-load for blight
            // Six random columns per acid chunk per cycle, testing two blocks each.
            for (int i = 0; i < PLANT_ATTEMPTS; i++) {
                int x = (cx << 4) + random.nextInt(16);
                int z = (cz << 4) + random.nextInt(16);
                int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
                wither(level, new BlockPos(x, top, z));     // crop / leaves on top
                wither(level, new BlockPos(x, top - 1, z)); // ground
            }
        }
    }

    /** Exposed to acid rain: enabled, raining at the player's head and nothing worn on the head. */
    public static boolean acidRainOn(ServerLevel level, ServerPlayer player) {
        return TechyConfig.acidRain()
                && level.isRainingAt(player.blockPosition().above())
                && player.getItemBySlot(EquipmentSlot.HEAD).isEmpty();
    }

    /** Whether the block is a planted crop, stem, berry bush or nether wart. */
    public static boolean planted(BlockState state) {
        Block block = state.getBlock();
        return block instanceof CropBlock || block instanceof StemBlock
                || block instanceof AttachedStemBlock || block instanceof SweetBerryBushBlock
                || block instanceof NetherWartBlock || block instanceof BerryBushBlock;
    }

    /** Kills one surface block; planted crops only when {@link TechyConfig#pollutionKillsCrops()} allows it. */
    public static void wither(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.is(BlockTags.LEAVES)) {
            if (state.getValueOrElse(LeavesBlock.PERSISTENT, false)) return;
            level.removeBlock(pos, false);
        } else if (state.is(Blocks.GRASS_BLOCK)) {
            level.setBlock(pos, Blocks.DIRT.defaultBlockState(), Block.UPDATE_ALL);
        } else if (planted(state) && !TechyConfig.pollutionKillsCrops()) {
            // crops are spared unless the config allows killing them
        } else if (planted(state) ||
                (state.getBlock() instanceof VegetationBlock && !state.is(Blocks.DEAD_BUSH))) {
            // Crops reach this branch only when the config allows it. The empty branch above must
            // stay before this one, or the planted test here would catch them. A dead bush is
            // placed only where it can survive, otherwise the block becomes air.
            BlockState dead = Blocks.DEAD_BUSH.defaultBlockState();
            level.setBlock(pos, dead.canSurvive(level, pos) ? dead : Blocks.AIR.defaultBlockState(),
                    Block.UPDATE_ALL);
        }
    }
}
