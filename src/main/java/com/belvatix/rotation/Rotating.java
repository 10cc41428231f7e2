package com.belvatix.rotation;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A piece that can join the rotation network: it names the sides it connects on and the
 * capacity of its paths, and the network does the rest.
 */
public interface Rotating {

    /**
     * Whether this body connects along {@code side} of {@code state}. Two positions form a link
     * only when both answer — so an axle faces its axis, and a round body answers for everything.
     */
    boolean turnsOn(BlockState state, Direction side);

    /**
     * The most rotational power this body's path can carry — a worst-path property, not a
     * summed budget: a chain of shafts is only as strong as its thinnest. The default imposes no
     * limit; bodies that override it are treated as shafts.
     */
    default int capacity() {
        // RotationFlow treats exactly Integer.MAX_VALUE as "not a shaft"; any smaller value,
        // however large, turns the body into a shaft and a possible weak link on its run.
        return Integer.MAX_VALUE;
    }
}
