// Stand-in for the host: scheduling of block ticks.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;

public interface ScheduledTickAccess {
    void scheduleTick(BlockPos pos, Block block, int delay);

    /** Fluids do not flow in the stand-in, so a fluid tick is accepted and dropped. */
    default void scheduleTick(BlockPos pos, Fluid fluid, int delay) {
    }
}
