/*
 * Holds the kind and voltage tier for one fluid generator block, backed by the power registry's
 * fluid generator entity type. On the client, each animate tick adds to the base machine effects.
 * While the inherited LIT state is true and low-detail mode is off, it may emit one rising
 * particle above the block, picked by generator kind.
 */
package com.belvatix.block;

import com.belvatix.LowDetail;
import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.energy.VoltageTier;
import com.belvatix.machine.FluidGeneratorKind;
import com.belvatix.registry.PowerRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** A fluid generator of a given kind and voltage tier; while lit it gives off particles by kind. */
public class FluidGeneratorBlock extends MachineBlock {
    public final FluidGeneratorKind kind;
    public final VoltageTier tier;

    public FluidGeneratorBlock(BlockBehaviour.Properties properties, FluidGeneratorKind kind, VoltageTier tier) {
        super(properties);
        this.kind = kind;
        this.tier = tier;
    }

    @Override
    protected BlockEntityType<? extends MachineBlockEntity> blockEntityType() {
        return PowerRegistry.FLUID_GENERATOR.get();
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // The base machine animation runs first, so the low-detail early return only skips this
        // class's particles.
        super.animateTick(state, level, pos, random);
        if (LowDetail.on()) {
            return;                    // no particles in low-detail mode
        }
        // The 0.45 roll gives a particle on about 45% of animate ticks while lit.
        if (state.getValue(LIT) && random.nextFloat() < 0.45F) {
            // The offset spans 0.3 to 0.7, the middle 40% of the block. A roll of 0.5 gives x =
            // pos.getX() + 0.5, the centre.
            double x = pos.getX() + 0.3 + random.nextDouble() * 0.4;
            double z = pos.getZ() + 0.3 + random.nextDouble() * 0.4;
            // This switch expression has no default, so it must cover every generator kind. Adding
            // a kind without a particle here stops compilation.
            SimpleParticleType type = switch (kind) {
                case STEAM_TURBINE -> ParticleTypes.CLOUD;
                case SEMI_FLUID -> ParticleTypes.LARGE_SMOKE;
                case GAS_TURBINE -> ParticleTypes.SMOKE;
                case GEOTHERMAL -> ParticleTypes.LAVA;
                case FUEL_CELL -> ParticleTypes.BUBBLE_POP;
                case ROCKET_ENGINE -> ParticleTypes.FLAME;
                case PLASMA_GENERATOR -> ParticleTypes.END_ROD;
                case NAQUADAH_REACTOR -> ParticleTypes.END_ROD;
            };
            // Particles start 0.05 above the top face and drift upward at 0.05 with no sideways
            // motion.
            level.addParticle(type, x, pos.getY() + 1.05, z, 0.0, 0.05, 0.0);
        }
    }
}
