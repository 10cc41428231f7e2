package com.belvatix.block;

import com.belvatix.TechyConfig;
import com.belvatix.api.TechyBalance;
import com.belvatix.conduit.Conduits;
import com.belvatix.energy.CableType;
import com.belvatix.energy.EnergyNet;
import com.belvatix.energy.LiveWires;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A cable of a given {@link CableType} and gauge (the number of wires laid side
 * by side). Bare (uninsulated) lossy wire loses one more per block than its
 * type's base loss, and can shock entities stepping on it while live.
 */
public class CableBlock extends ConnectingBlock {
    public final CableType type;
    /** Wires bundled in the cable — gauge multiplies the safe throughput. */
    public final int gauge;
    public final boolean insulated;

    public CableBlock(BlockBehaviour.Properties properties, CableType type) {
        this(properties, type, 1, true);
    }

    public CableBlock(BlockBehaviour.Properties properties, CableType type, int gauge, boolean insulated) {
        super(properties, thickness(gauge));
        this.type = type;
        this.gauge = gauge;
        this.insulated = insulated;
    }

    /** Hitbox / bundle thickness for a given wire count. */
    public static double thickness(int gauge) {
        // Gauges other than 1, 2, 4 and 8 fall back to the widest box, 5.0.
        return switch (gauge) {
            case 8 -> 4.0D;
            case 4 -> 4.0D;
            case 2 -> 3.0D;
            case 1 -> 3.0D;
            default -> 5.0D;
        };
    }

    /** Throughput a net of this wire can carry. */
    public int maxAmps() {
        // Throughput is the per-wire limit times the gauge. For example, a type with maxAmps 2 at
        // gauge 4 carries 8.
        return type.maxAmps * gauge;
    }

    /** Loss per block of this wire, scaled by {@link TechyBalance.Key#CABLE_LOSS}. */
    public int lossPerBlock() {
        // The bare-wire penalty applies only to lossy types, so a zero-loss type stays at zero
        // even uninsulated. A bare wire with base loss 1 loses 2.
        int base = (!insulated && type.lossPerBlock != 0) ? type.lossPerBlock + 1 : type.lossPerBlock;
        return TechyBalance.scale(TechyBalance.Key.CABLE_LOSS, base, 0);
    }

    @Override
    public void stepOn(Level level, BlockPos pos, BlockState state, Entity entity) {
        // A shock needs all of these: server side, a living entity, the config switch on, and live
        // wire. Each step deals 1 damage from the lightning source.
        if (!insulated && level instanceof ServerLevel sl && entity instanceof LivingEntity living
                && TechyConfig.bareWireShocks() && LiveWires.isLive(level, pos)) {
            // Live bare wire shocks whoever steps on it.
            living.hurtServer(sl, sl.damageSources().lightningBolt(), 1.0F);
        }
        // The superclass is always called, so normal stepping behaviour still applies.
        super.stepOn(level, pos, state, entity);
    }

    /**
     * Stepping back from neighbourPos against the direction gives this cable's own position, which
     * is what Conduits.connects receives.
     */
    @Override
    protected boolean connectsTo(BlockGetter level, BlockPos neighbourPos, BlockState neighbour, Direction direction) {
        // Ask the conduit system whether this cable connects toward the neighbour.
        return Conduits.connects(level, neighbourPos.relative(direction.getOpposite()), this, direction);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // Only a new cable invalidates the net. A state change of the same block, such as new
        // connections, does not force a rebuild.
        if (!oldState.is(this)) {
            EnergyNet.invalidate(level, pos);
        }
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        // Every removal invalidates the net, so it is rebuilt without this block.
        EnergyNet.invalidate(level, pos);
    }
}
