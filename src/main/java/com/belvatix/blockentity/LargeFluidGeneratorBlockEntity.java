/*
 * Drives the multiblock fluid generators described by a Spec: its pattern builds the structure
 * controller, and its single-block kind, percentage, EU cap and pollution set the output. On each
 * formed tick it sums the free room in the dynamo hatches and turns it into a milli-EU target. It
 * drains whole mB from the input tanks into a saved fuel buffer until the target is covered, then
 * emits whole EU from the buffer into the dynamos. Kinds that burn also need the Combustion air
 * check to pass, and the shared Breath records starvation for the status line.
 */
package com.belvatix.blockentity;

import com.belvatix.TechyConfig;
import com.belvatix.block.MachineBlock;
import com.belvatix.blockentity.hatch.DynamoHatchBlockEntity;
import com.belvatix.compat.DataMapValues;
import com.belvatix.fluid.FluidKind;
import com.belvatix.fluid.FluidTank;
import com.belvatix.fluid.ModFluids;
import com.belvatix.machine.FluidGeneratorKind;
import com.belvatix.multiblock.MultiblockController;
import com.belvatix.multiblock.MultiblockControllerEntity;
import com.belvatix.multiblock.MultiblockPattern;
import com.belvatix.multiblock.Multiblocks;
import com.belvatix.space.Combustion;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * The multiblock fluid generators: the large fuel cell and the large semi-fluid burner.
 *
 * Every input tank in the structure is drained at the rate of its single-block generator kind,
 * scaled by the spec's percentage. The free room in the dynamo hatches sets the draw, capped at
 * the spec's maximum EU per tick.
 */
public class LargeFluidGeneratorBlockEntity extends MachineBlockEntity implements MultiblockControllerEntity {
    /** Pattern, single-block generator kind, output percentage, max EU per tick, and pollution. */
    public record Spec(Supplier<MultiblockPattern> pattern, FluidGeneratorKind single, int percent,
                       int maxEu, int pollution) {}

    /**
     * 125% of the single fuel cell's rate, at most 4,096 EU per tick, with no pollution.
     */
    public static final Spec FUEL_CELL = new Spec(() -> Multiblocks.LARGE_FUEL_CELL,
            FluidGeneratorKind.FUEL_CELL, 125, 4096, 0);
    /**
     * Same rate and cap as the fuel cell, but reports 1,280 pollution per second through
     * pollutionPerSecond.
     */
    public static final Spec SEMI_FLUID = new Spec(() -> Multiblocks.LARGE_SEMI_FLUID_BURNER,
            FluidGeneratorKind.SEMI_FLUID, 125, 4096, 1280);

    private static final int[] NO_SLOTS = new int[0];

    private final Spec spec;
    /**
     * Built in the constructor from the spec's supplier, so the pattern constant is first read
     * when a block entity is created.
     */
    private final MultiblockController structure;
    /** Buffered fuel energy in milli-EU, kept across ticks. */
    private long fuelEnergy;
    /**
     * Its state is saved and loaded with the fuel buffer, and each change marks the block entity
     * dirty through the callback.
     */
    private final Combustion.Breath breath = new Combustion.Breath(false, this::setChanged);
    /**
     * EU sent on the last tick, reset at the start of every tick.
     */
    private int output;

    public LargeFluidGeneratorBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, Spec spec) {
        super(type, pos, state, 0);
        this.spec = spec;
        this.structure = new MultiblockController(spec.pattern().get());
    }

    @Override
    public MultiblockController structure() { return structure; }

    @Override
    public void checkStructure() {
        if (level == null) return;
        structure.check(level, worldPosition, getBlockState().getValue(MachineBlock.FACING));
    }

    /** EU emitted on the last tick. */
    public int output() { return output; }

    /** Milli-EU per mB of the fluid, scaled by the spec's percentage. */
    long milliEuPerMb(Fluid fluid) {
        // Fluids without a FluidKind pass 0 as the kind's own rate into the data-map lookup.
        FluidKind kind = ModFluids.kindOf(fluid);
        int single = DataMapValues.generatorMilliEuPerMb(spec.single(), fluid,
                kind == null ? 0 : spec.single().milliEuPerMb(kind), 125);
        // The long cast keeps the product from overflowing an int. For example, a single rate of
        // 20,000 milli-EU per mB at 125% gives 20,000 × 125 / 100 = 25,000.
        return single * (long) spec.percent() / 100;
    }

    @Override
    public void serverTick(ServerLevel level) {
        output = 0;
        if (structure.tick(level, worldPosition, getBlockState().getValue(MachineBlock.FACING))) {
            List<FluidTank> inputs = structure.inputTanks(level);
            List<DynamoHatchBlockEntity> dynamos = structure.dynamoHatches(level);
            // The free room across all dynamos, converted through the config before it becomes a
            // target.
            long room = TechyConfig.fuelFor(dynamos.stream().mapToLong(d -> d.capacity() - d.energy()).sum());
            // Top the fuel buffer up to cover the load.
            long target = Math.min(room, spec.maxEu()) * 1000;
            // The target is min(room, maxEu) × 1,000 milli-EU. For example, a room of 5,000 gives
            // 4,096,000. Tanks are drained in list order until the buffer reaches it.
            for (FluidTank input : inputs) {
                if (fuelEnergy >= target) break;
                long value = milliEuPerMb(input.fluid());
                // Tanks holding a fluid worth nothing here, or holding nothing, are skipped
                // untouched.
                if (value <= 0 || input.amount() == 0) continue;
                // Rounds up so the drain covers the shortfall. With a buffer of 10,000 and a value
                // of 25,000, the shortfall of 4,086,000 needs 164 mB rather than 163.44. The
                // result is capped by what the tank holds.
                int mb = (int) Math.min(input.amount(), (target - fuelEnergy + value - 1) / value);
                input.drain(mb);
                fuelEnergy += mb * value;
            }
            // Whole EU only: min(4,096,000, 4,110,000) / 1,000 = 4,096, leaving 14,000 milli-EU
            // for the next tick. A buffer of 2,500 gives 2 EU and carries 500.
            output = (int) (Math.min(target, fuelEnergy) / 1000);
            // Burning kinds need air to run.
            if (output > 0 && FluidGeneratorBlockEntity.burns(spec.single())
                    && !Combustion.mayBurnEu(level, worldPosition, breath, output, inputs))
                output = 0;
            // When the air check zeroes the output, the fuel already drained stays in the buffer.
            if (output > 0) {
                fuelEnergy -= output * 1000L;
                // The generated amount is offered to the dynamos in list order. Whatever they
                // don't accept is not returned to the buffer.
                int left = TechyConfig.generated(output);
                for (DynamoHatchBlockEntity dynamo : dynamos) {
                    if (left <= 0) break;
                    left -= dynamo.fill(left);
                }
            }
        }
        setLit(output > 0);
        changedWhile(output > 0);
    }

    @Override
    public int pollutionPerSecond() { return spec.pollution(); }

    @Override
    public @Nullable Component status() {
        if (!structure.isFormed())
            return Component.translatable("message.belvatix.multiblock_incomplete");
        if (breath.starved())
            return Component.translatable("message.belvatix.no_oxygen_to_burn");
        return Component.translatable("message.belvatix.large_generator_status",
                output, spec.maxEu());
    }

    @Override
    public void addInfo(List<Component> lines) { lines.add(status()); }

    // Items never enter the frame — the tanks and the dynamo hatches are the interface.

    @Override public int[] getSlotsForFace(Direction side) { return NO_SLOTS; }
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) { return false; }
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) { return false; }

    protected Component getDefaultName() { return getBlockState().getBlock().getName(); }
    protected @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory) { return null; }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        breath.load(input);
        // A missing key loads as an empty buffer; output is not saved and is recomputed on the
        // next tick.
        fuelEnergy = input.getLongOr("fuel_energy", 0L);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        breath.save(output);
        output.putLong("fuel_energy", fuelEnergy);
    }
}
