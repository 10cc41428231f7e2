package com.belvatix.blockentity;

import com.belvatix.fluid.FluidTank;
import com.belvatix.machine.SteamVent;
import com.belvatix.registry.MachineMultiblocks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

/**
 * A steam rock breaker. Its lava and water tanks are filled from source blocks
 * touching it, re-checked every time it tries to work, and serve as its fluid inputs.
 */
public class SteamRockBreakerBlockEntity extends SteamProcessingBlockEntity {

    /**
     * No change callback: the contents are rebuilt from the neighbours on every work check.
     */
    private final FluidTank lava = new FluidTank(1000,
        fluid -> fluid == Fluids.LAVA, false, true, () -> {});
    private final FluidTank water = new FluidTank(1000,
        fluid -> fluid == Fluids.WATER, false, true, () -> {});

    public SteamRockBreakerBlockEntity(BlockPos pos, BlockState state) {
        super(MachineMultiblocks.STEAM_ROCK_BREAKER_ENTITY.get(), pos, state);
    }

    @Override public boolean waterproof() { return true; }

    /**
     * The parent canWork is not called, so only the vent check gates work; the tanks are refilled
     * first so the recipe sees current fluids.
     */
    @Override protected boolean canWork(ServerLevel level) {
        // Refill the tanks from the neighbouring blocks each time.
        refill(lava, Fluids.LAVA,
            touchesSource(level, Fluids.LAVA));
        refill(water, Fluids.WATER,
            touchesSource(level, Fluids.WATER));
        // Only a blocked steam vent stops it.
        return !SteamVent.blocked(level, worldPosition, getBlockState());
    }

    @Override protected List<FluidTank> fluidInputs() {
        return List.of(lava, water);
    }

    /** Present means full, absent means empty. */
    private static void refill(FluidTank tank, Fluid fluid, boolean present) {
        // Source blocks are never used up: a touching source refills the tank to its full 1000 mb
        // each time.
        tank.setContents(fluid, present ? tank.capacity() : 0);
    }

    /** Only source blocks count — a flowing stream doesn't. */
    private boolean touchesSource(ServerLevel level, Fluid fluid) {
        // All six faces count, including above and below.
        for (Direction side : Direction.values()) {
            FluidState state =
                level.getFluidState(worldPosition.relative(side));
            if (state.isSource() && state.getType() == fluid) return true;
        }
        return false;
    }
}
