package com.belvatix.machine;

import com.belvatix.energy.VoltageTier;
import com.belvatix.multiblock.MultiblockPattern;
import com.belvatix.multiblock.Multiblocks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * The Electric Blast Furnace's shape and the heat it runs at, read off the live blocks. The pattern
 * itself is {@link Multiblocks#ELECTRIC_BLAST_FURNACE}.
 */
public final class BlastFurnaceStructure {
    public static final int COIL_HEAT = 1800;

    public static final int KANTHAL_COIL_HEAT = 2700;

    public static final int NICHROME_COIL_HEAT = 3600;

    public static final int TUNGSTENSTEEL_COIL_HEAT = 5000;

    public static final int NAQUADAH_COIL_HEAT = 7200;

    /** Per voltage tier above MV ({@link #voltageHeat}). */
    public static final int VOLTAGE_HEAT = 100;

    /** The heat of the furnace's coils. */
    public static int heat(Level level, BlockPos controller, Direction facing) {
        return heat(level, Multiblocks.ELECTRIC_BLAST_FURNACE, controller, facing);
    }

    /** The heat of a pattern's coils ('C'): the weakest coil's heat, or 0 if there are none. */
    public static int heat(Level level, MultiblockPattern pattern, BlockPos controller, Direction facing) {
        // MAX_VALUE marks "no coil seen yet", so a pattern without coils reports 0 rather than
        // MAX_VALUE.
        int heat = Integer.MAX_VALUE;
        for (BlockPos pos : pattern.positionsOf(level, controller, facing, 'C')) {
            // Taking the minimum means one weak coil holds the whole furnace down to its heat.
            heat = Math.min(heat, coilHeat(level.getBlockState(pos)));
        }
        return heat == Integer.MAX_VALUE ? 0 : heat;
    }

    /** The extra heat a voltage buys above MV. */
    public static int voltageHeat(@Nullable VoltageTier power) {
        // Each tier declared after MV adds 100, so two tiers above gives 200; MV, tiers below it
        // and null give 0.
        return power == null ? 0 : Math.max(0, power.ordinal() - VoltageTier.MV.ordinal()) * VOLTAGE_HEAT;
    }

    /** A coil's tier heat. */
    public static int coilHeat(BlockState coil) {
        return CoilTier.heatOf(coil);
    }

    /** Why the shape isn't formed. */
    public static List<MultiblockPattern.Problem> findProblems(Level level, BlockPos controller, Direction facing) {
        // The orientation comes from the controller block in the level, not from {@code facing}.
        return Multiblocks.ELECTRIC_BLAST_FURNACE.findProblems(
                level, controller, facing, MultiblockPattern.orientationAt(level, controller));
    }

    private BlastFurnaceStructure() {}
}
