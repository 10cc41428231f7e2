/*
 * Emits ambient steam above hot ground on animation ticks. A random roll, gated by the vent flag
 * and by LowDetail.on(), decides whether to spawn anything. Vents may add campfire smoke, and
 * their particles rise faster than a spring's.
 */
package com.belvatix.wild;

import com.belvatix.LowDetail;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** Hot ground that gives off steam; vents steam harder and more often than springs. */
public class HotGroundBlock extends Block {
    private final boolean vent;

    public HotGroundBlock(boolean vent, BlockBehaviour.Properties properties) {
        super(properties);
        this.vent = vent;
    }

    public boolean vent() {
        return vent;
    }

    @Override
    public void animateTick(BlockState state, Level level,
            BlockPos pos, RandomSource random) {
        // Spawn odds are 1 in 2 for a vent and 1 in 4 for a spring, cut to 1 in 8 and 1 in 16 when
        // LowDetail.on() is true. Nothing spawns unless the block above is air.
        if (random.nextInt(LowDetail.on() ? vent ? 8 : 16 : vent ? 2 : 4) != 0
                || !level.getBlockState(pos.above()).isAir()) {
            return;
        }
        double x = pos.getX() + 0.2D + random.nextDouble() * 0.6D;
        double z = pos.getZ() + 0.2D + random.nextDouble() * 0.6D;
        // Particles start in the middle 0.6 of the block's x and z. A vent shows smoke on one roll
        // in three and rises at 0.06 to 0.10; a spring rises at a fixed 0.02.
        level.addParticle(vent && random.nextInt(3) == 0
                        ? ParticleTypes.CAMPFIRE_COSY_SMOKE : ParticleTypes.CLOUD,
                x, pos.getY() + 1.02D, z, 0, vent ? 0.06D + random.nextDouble() * 0.04D : 0.02D, 0);
    }
}
