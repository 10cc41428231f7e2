package com.belvatix.hazard;

import com.belvatix.TechyConfig;
import com.belvatix.block.CableBlock;
import com.belvatix.conduit.Conduits;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * Lightning burns away bare cable.
 *
 * <p>Every uninsulated cable inside {@link #RADIUS} of the bolt is removed in a
 * puff of smoke; insulated cable is spared.
 */
public final class LightningStrikes {

    public static final int RADIUS = 3;

    public static void onJoinLevel(EntityJoinLevelEvent event) {
        if (!(event.getEntity() instanceof LightningBolt bolt)) {
            return;
        }
        // Bolts with no damage, such as visual-only ones, are skipped.
        if (bolt.getDamage() <= 0) {
            return; // a harmless bolt burns nothing
        }
        if (event.getLevel() instanceof ServerLevel level) {
            strike(level, bolt.blockPosition());
        }
    }

    /** Burns the bare cable around a strike; returns how much of it burned. */
    public static int strike(ServerLevel level, BlockPos at) {
        if (!TechyConfig.cableBurning()) {
            return 0;
        }
        int burnt = 0;
        // The box spans 7 blocks across x and z, from 3 below to 1 above the bolt. betweenClosed
        // reuses one mutable BlockPos, so pos must not be kept.
        for (BlockPos pos : BlockPos.betweenClosed(
                at.offset(-RADIUS, -RADIUS, -RADIUS), at.offset(RADIUS, 1, RADIUS))) {
            // Loops over a copy so removing a cable cannot disturb the iteration.
            for (Block conduit : List.copyOf(Conduits.at(level, pos))) {
                if (conduit instanceof CableBlock cable && !cable.insulated) {
                    Conduits.remove(level, pos, cable);
                    level.sendParticles(ParticleTypes.LARGE_SMOKE,
                            pos.getX() + .5, pos.getY() + .5, pos.getZ() + .5, 4, .2, .2, .2, .01);
                    // Counts cables, not blocks: a block holding two bare cables adds 2.
                    burnt++;
                }
            }
        }
        return burnt;
    }

    private LightningStrikes() {
    }
}
