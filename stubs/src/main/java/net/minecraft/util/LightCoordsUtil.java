// Stand-in for the host: packed light values for drawing (no light engine here: always full bright).
package net.minecraft.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class LightCoordsUtil {
    private static final int FULL_BRIGHT = 15 << 20 | 15 << 4;

    private LightCoordsUtil() {}

    public static int getLightCoords(Level level, BlockPos pos) { return FULL_BRIGHT; }
}
