package com.belvatix.rocket;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/** The launch pad structure: a 3 x 3 square of Launch Pad blocks, addressed by its middle block. */
public final class LaunchPad {
    /** Blocks from the middle to the edge of the square. */
    public static final int RADIUS = 1;

    /** Whether {@code middle} is the middle of a full square of Launch Pad blocks. */
    public static boolean complete(Level level, BlockPos middle) {
        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                if (!level.getBlockState(middle.offset(dx, 0, dz)).is(RocketRegistry.LAUNCH_PAD.get())) return false;
            }
        }
        return true;
    }

    private LaunchPad() {}
}
