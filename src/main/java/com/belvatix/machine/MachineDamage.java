package com.belvatix.machine;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;

/** A machine that wears down through unfixed maintenance problems. */
public interface MachineDamage {
    /** How worn the machine is, 0 (fine) to 1 (every problem open). */
    float damage();

    /** Smoke from a worn machine, the more often the worse it is. */
    static void smoke(Level level, BlockPos pos, RandomSource random) {
        if (!(level.getBlockEntity(pos) instanceof MachineDamage machine)) return;
        // A machine at 0.5 smokes on about half of its display ticks.
        if (random.nextFloat() >= machine.damage()) return;
        level.addParticle(ParticleTypes.SMOKE, pos.getX() + random.nextDouble(), pos.getY() + 1.0,
                pos.getZ() + random.nextDouble(), 0.0, 0.05, 0.0);
    }
}
