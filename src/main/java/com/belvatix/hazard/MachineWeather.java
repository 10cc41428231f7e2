package com.belvatix.hazard;

import com.belvatix.TechyConfig;
import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.compat.TechyEvents;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.BaseFireBlock;

/**
 * Machines outdoors in a wet climate.
 *
 * <p>Every {@link MachineBlockEntity}, once a second: while
 * {@link TechyConfig#machineWeather()} is on, an energized machine that the
 * rain reaches will sometimes throw a spark, and enough sparks in a row blow
 * it up.
 *
 * <p>Water touching a machine that is not waterproof blows it up at once.
 */
public final class MachineWeather {

    /** One spark in this many, each second exposed. */
    public static final int SPARK_CHANCE = 5;
    /** Sparks a machine throws before it explodes. */
    public static final int SOAKS_TO_EXPLODE = 3;

    public static void tick(MachineBlockEntity machine, ServerLevel level) {
        if (!TechyConfig.machineWeather()) {
            return;
        }
        // Once a second is plenty; weather moves slowly.
        if ((level.getGameTime() + machine.getBlockPos().asLong()) % 20 != 0) {
            return;
        }
        // A waterproof machine is never wet. rainOn checks waterproof too.
        boolean wet = !machine.waterproof() && wet(level, machine.getBlockPos());
        boolean rain = rainOn(machine, level, level.isRaining());
        expose(machine, level, wet, rain);
    }

    /** Whether rain reaches straight down onto this machine. */
    public static boolean rainOn(MachineBlockEntity machine, Level level, boolean raining) {
        BlockPos above = machine.getBlockPos().above();
        return raining
                && !machine.waterproof()
                && !machine.hasCover(Direction.UP)
                && level.canSeeSky(above)
                && level.getBiome(above).value().getPrecipitationAt(above, level.getSeaLevel())
                        == Biome.Precipitation.RAIN;
    }

    /**
     * Applies one second of exposure: {@code water} means water touches the
     * machine, {@code rain} that it is raining on it.
     */
    public static void expose(MachineBlockEntity machine, ServerLevel level, boolean water, boolean rain) {
        // Only a powered machine can be shorted, and only one still in the world.
        if (machine.energyFill() <= 0 || machine.isRemoved()) {
            // Unpowered or removed machines lose their spark count.
            machine.soaked = 0;
            return;
        }
        if (water) {
            // Water explodes at once, whatever the rain or the spark count.
            explode(machine, level);
        } else if (!rain) {
            // A dry second resets the count, so sparks must come without a dry second between. At
            // 1 in 5 that takes about 15 seconds of rain.
            machine.soaked = 0;
        } else if (level.getRandom().nextInt(SPARK_CHANCE) == 0) {
            // A spark sets fire above the machine and counts toward the explosion.
            BlockPos above = machine.getBlockPos().above();
            // Fire is placed only into air, but the spark counts either way.
            if (level.isEmptyBlock(above)) {
                level.setBlockAndUpdate(above, BaseFireBlock.getState(level, above));
            }
            machine.soaked++;
            // With explosions disabled, soaked keeps climbing and every later spark tries again.
            if (machine.soaked >= SOAKS_TO_EXPLODE) {
                explode(machine, level);
            }
        }
    }

    /** Whether water touches the machine on any side but the bottom. */
    public static boolean wet(Level level, BlockPos pos) {
        for (Direction side : Direction.values()) {
            // Water below the machine is ignored.
            if (side != Direction.DOWN && level.getFluidState(pos.relative(side)).is(FluidTags.WATER)) {
                return true;
            }
        }
        return false;
    }


    private static void explode(MachineBlockEntity machine, ServerLevel level) {
        if (!TechyConfig.explosions()) {
            return;
        }
        TechyEvents.blowUp(level, machine.getBlockPos(), 2.0f);
    }

    private MachineWeather() {
    }
}
