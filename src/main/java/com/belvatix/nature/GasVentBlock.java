package com.belvatix.nature;

import com.belvatix.LowDetail;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** A smoking crack in the ground over a natural gas deposit. */
public class GasVentBlock extends Block {
    public GasVentBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // A thin wisp one frame in three (one in twelve on low detail); a block on top chokes it.
        if (random.nextInt(LowDetail.on() ? 12 : 3) != 0 || !level.getBlockState(pos.above()).isAir()) return;
        double x = pos.getX() + 0.3D + random.nextDouble() * 0.4D;
        double z = pos.getZ() + 0.3D + random.nextDouble() * 0.4D;
        level.addParticle(random.nextInt(4) == 0 ? ParticleTypes.LARGE_SMOKE : ParticleTypes.SMOKE,
                x, pos.getY() + 1.02D, z, 0, 0.03D + random.nextDouble() * 0.03D, 0);
    }
}
