package com.belvatix.blockentity;

import com.belvatix.blockentity.hatch.FluidHatchBlockEntity;
import com.belvatix.blockentity.hatch.OutputTanks;
import com.belvatix.fluid.FluidTank;
import com.belvatix.recipe.ProcessingRecipe;
import com.belvatix.registry.ModBlockEntities;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.transfer.fluid.FluidResource;

import org.jspecify.annotations.Nullable;

/**
 * The distillation tower: each recipe output goes to the output hatch on its own layer of the
 * structure, the first output one layer above the core, the next one above that, and so on.
 *
 * <p>A product lands only in a tank that takes it whole. A tank without room for the whole run
 * refuses it; a layer with no hatch at all voids the product.
 */
public class DistillationTowerBlockEntity extends MultiblockProcessingBlockEntity {

    public DistillationTowerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.DISTILLATION_TOWER.get(), pos, state);
    }

    /**
     * The tank for output {@code index}: a hatch on layer {@code index + 1}, or {@code null} when
     * that layer's tanks cannot take the whole amount.
     */
    @Override
    protected @Nullable FluidTank fluidTarget(int index, ProcessingRecipe.FluidAmount output, List<FluidTank> claimed) {
        if (level == null) return null;
        FluidResource wanted = FluidResource.of(output.fluid());
        // Output 0 goes to layer 1, output 1 to layer 2, and so on.
        int grade = index + 1;

        // The single-tank hatch on this product's layer.
        for (FluidHatchBlockEntity hatch : structure().outputHatches(level)) {
            // The first single-tank hatch found on the layer decides; no other hatch on that layer
            // is tried.
            if (layer(hatch.getBlockPos()) != grade) continue;
            FluidTank tank = hatch.tank();
            // An empty tank carries no fluid, so gate it by type. A tank short on room takes
            // nothing.
            boolean accepts = tank.amount() == 0
                    ? tank.isValid(0, wanted)
                    : tank.fluid().isSame(output.fluid());
            // For example, capacity 8000 holding 7000 cannot take 1500, so the result is null.
            return accepts && tank.capacity() - tank.amount() >= output.amount() ? tank : null;
        }
        // A multi-tank hatch on this layer: skip tanks already claimed by another output of this
        // run, prefer a tank already holding this fluid, else the first empty tank that can hold
        // the whole amount.
        for (OutputTanks multi : structure().hatches(level, OutputTanks.class)) {
            // A multi-tank hatch that is not a block entity has no position and is skipped.
            if (!(multi instanceof BlockEntity part) || layer(part.getBlockPos()) != grade) continue;
            FluidTank empty = null;
            for (FluidTank tank : multi.outputTanks()) {
                // Claimed tanks keep two outputs of one run from landing in the same tank.
                if (claimed.contains(tank)) continue;
                // A tank already holding this fluid is the only candidate; it needs room for the
                // whole amount.
                if (tank.amount() > 0 && tank.fluid().isSame(output.fluid()))
                    return tank.capacity() - tank.amount() >= output.amount() ? tank : null;
                if (tank.amount() == 0 && empty == null && tank.capacity() >= output.amount()
                        && tank.isValid(0, wanted))
                    empty = tank;
            }
            // Only the first multi-tank hatch on the layer is used; null when none of its tanks
            // qualify.
            return empty;
        }
        // No hatch on this layer: the output is voided into an unbounded throwaway tank.
        return new FluidTank(Integer.MAX_VALUE, f -> true, false, false, () -> {});
    }

    /** A hatch's layer within this tower, meaningful upside down too. */
    private int layer(BlockPos hatch) {
        // Height is measured relative to the core.
        return layerOf(hatch.getY() - worldPosition.getY(), structure().orientation().upsideDown());
    }

    /**
     * The layer of a block {@code dy} blocks above the core, mirrored when the structure is
     * upside down.
     */
    public static int layerOf(int dy, boolean upsideDown) {
        // For example, dy = -2 in an upside-down tower is layer 2.
        return upsideDown ? -dy : dy;
    }
}
