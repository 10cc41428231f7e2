package com.belvatix.energy;

import com.belvatix.block.HatchBlock;
import com.belvatix.block.MachineBlock;
import com.belvatix.blockentity.hatch.EnergyHatchBlockEntity;
import com.belvatix.registry.PowerRegistry;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Laser energy beams: a laser hatch sends energy through a straight run of Laser Tunnel
 * blocks into a matching laser hatch facing back at it.
 */
public final class LaserBeam {
    /** Per-level count of laser network changes; weakly keyed so unloaded levels drop out. */
    private static final Map<Level, long[]> CHANGES = new WeakHashMap<>();

    /** Records a change in {@code level}'s laser networks. */
    public static void changed(Level level) {
        // The long[] holder lets the count rise in place. An unknown level starts at 0, then
        // becomes 1.
        CHANGES.computeIfAbsent(level, l -> new long[1])[0]++;
    }

    /** {@code level}'s change counter; 0 if nothing was ever recorded for it. */
    public static long changes(Level level) {
        long[] count = CHANGES.get(level);
        return count == null ? 0L : count[0];
    }

    private LaserBeam() {}

    /**
     * Walks up to 256 blocks from {@code b} along {@code facing} through Laser Tunnel blocks
     * aligned with the beam, and returns the laser hatch at the end if it has the same amps
     * and faces back. Returns {@code null} if the path hits an unloaded position, a tunnel
     * on the wrong axis, or anything else.
     */
    @Nullable
    public static EnergyHatchBlockEntity target(ServerLevel level, BlockPos b, Direction facing, int amps) {
        // Walks a mutable copy, so b is left unchanged.
        BlockPos.MutableBlockPos c = b.mutable();
        // Each step moves one block. The beam's longest reach is 256 positions.
        for (int step = 1; step <= 256; step++) {
            c.move(facing);
            // An unloaded position ends the beam. It does not count as an open tunnel.
            if (!level.isLoaded(c)) return null;
            BlockState s = level.getBlockState(c);
            // Any block other than a tunnel ends the walk, with either a hatch or null.
            if (!s.is(PowerRegistry.LASER_TUNNEL.get())) {
                // A matching hatch facing straight back closes the pair; the direct neighbour never does.
                return s.getBlock() instanceof HatchBlock h && h.laser && h.amps == amps
                        && s.getValue(MachineBlock.FACING) == facing.getOpposite() && step > 1
                        && level.getBlockEntity(c) instanceof EnergyHatchBlockEntity e
                        ? e : null;
            }
            // A tunnel block only carries the beam along its own axis.
            if (s.getValue(RotatedPillarBlock.AXIS) != facing.getAxis()) return null;
        }
        // All 256 positions were aligned tunnels, so no hatch lies within range.
        return null;
    }
}
