package com.belvatix.blockentity;

import com.belvatix.block.ProcessingMachineBlock;
import com.belvatix.fluid.FluidTank;
import com.belvatix.machine.AdvancedProcess;
import com.belvatix.registry.MachineRegistries;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

/**
 * The single-block Rock Breaker: a processing machine running the
 * {@link AdvancedProcess#ROCK_BREAKING rock-breaking} recipes.
 *
 * <p>It has a lava tank and a water tank that are not filled by pipes: each tick a tank is filled
 * completely when a matching source block touches the machine, and emptied otherwise. The tanks
 * are the machine's fluid inputs, so recipes needing those fluids only run next to the sources.
 */
public class RockBreakerBlockEntity extends ProcessingMachineBlockEntity {

    /** One bucket each. */
    private static final int TANK = 1000;

    /**
     * Neither tank is saved; refill overwrites both from the neighbouring blocks.
     */
    private final FluidTank lava = new FluidTank(TANK, f -> f == Fluids.LAVA, false, true, () -> {});
    private final FluidTank water = new FluidTank(TANK, f -> f == Fluids.WATER, false, true, () -> {});

    public RockBreakerBlockEntity(BlockPos pos, BlockState state) {
        super(MachineRegistries.ROCK_BREAKER.get(), pos, state, AdvancedProcess.ROCK_BREAKING,
                ((ProcessingMachineBlock) state.getBlock()).tier);
    }

    @Override
    public boolean waterproof() {
        return true;
    }

    /**
     * Refreshes both tanks from the neighbouring source blocks. Never blocks work itself: a missing
     * fluid stops the recipe through its fluid inputs.
     */
    @Override
    protected boolean canWork(ServerLevel level) {
        // Both tanks are refreshed before work is decided, so a source removed this tick stops the
        // recipe through its fluid inputs.
        refill(lava, Fluids.LAVA, touchesSource(level, Fluids.LAVA));
        refill(water, Fluids.WATER, touchesSource(level, Fluids.WATER));
        return true;
    }

    @Override
    protected List<FluidTank> fluidInputs() {
        return List.of(lava, water);
    }

    /** Fills the tank to capacity when the source is touched, empties it otherwise. */
    private static void refill(FluidTank tank, Fluid source, boolean touched) {
        // Refilled to full whatever the recipe used, so a touching source never runs dry.
        tank.setContents(source, touched ? tank.capacity() : 0);
    }

    /** Whether a source block of the given fluid, not merely flowing fluid, touches this block. */
    private boolean touchesSource(ServerLevel level, Fluid fluid) {
        // All six sides count, including above and below.
        for (Direction dir : Direction.values()) {
            FluidState state = level.getFluidState(worldPosition.relative(dir));
            // Flowing lava or water does not count.
            if (state.isSource() && state.getType() == fluid) return true;
        }
        return false;
    }
}
