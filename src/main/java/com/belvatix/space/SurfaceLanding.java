package com.belvatix.space;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/** Where an arrival from orbit can stand on a planet's surface. */
public final class SurfaceLanding {
    private SurfaceLanding() {}

    /**
     * The highest spot in the column with two free blocks over a solid, dry one. Under a ceiling the search starts
     * below the roof. With no such spot the arrival stands at sea level.
     */
    public static BlockPos find(ServerLevel level, int x, int z) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, level.getMaxY(), z);
        if (level.dimensionType().hasCeiling()) {
            while (pos.getY() > level.getMinY() && level.getBlockState(pos).isAir()) pos.move(0, -1, 0);
            while (pos.getY() > level.getMinY() && !level.getBlockState(pos).isAir()) pos.move(0, -1, 0);
        }
        int free = 0;
        for (; pos.getY() > level.getMinY(); pos.move(0, -1, 0)) {
            BlockState state = level.getBlockState(pos);
            if (state.isAir()) {
                free++;
            } else if (free >= 2 && state.isSolid() && state.getFluidState().isEmpty()) {
                return pos.above().immutable();
            } else {
                free = 0;
            }
        }
        return new BlockPos(x, Math.max(level.getMinY() + 1, level.getSeaLevel()), z);
    }
}
