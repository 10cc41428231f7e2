/*
 * Runs a multiblock fuel generator. Each server tick where the structure check reports it formed,
 * it sums the free room in the dynamo hatches, caps that at 4096 EU, and drains only enough fuel
 * from the input fluid hatches to cover it. Fuel is counted in milli-EU in a buffer, whole EU are
 * taken out of it, and they are pushed into the dynamos in list order. The buffer persists across
 * ticks and saves as "fuel_energy". No items or menu are offered.
 */
package com.belvatix.blockentity;

import com.belvatix.TechyConfig;
import com.belvatix.block.MachineBlock;
import com.belvatix.blockentity.hatch.DynamoHatchBlockEntity;
import com.belvatix.blockentity.hatch.FluidHatchBlockEntity;
import com.belvatix.compat.DataMapValues;
import com.belvatix.fluid.FluidKind;
import com.belvatix.fluid.ModFluids;
import com.belvatix.machine.FluidGeneratorKind;
import com.belvatix.multiblock.MultiblockController;
import com.belvatix.multiblock.MultiblockControllerEntity;
import com.belvatix.multiblock.Multiblocks;
import com.belvatix.registry.PowerRegistry;

import java.util.List;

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
 * The multiblock Large Fuel Cell. Each tick it drains fluid hatches for fuel energy, up to what the
 * dynamo hatches can take (at most 4096 EU/t), and pushes the produced power into the dynamo hatches.
 */
public class LargeFuelCellBlockEntity extends MachineBlockEntity implements MultiblockControllerEntity {
    private static final int[] NO_SLOTS = new int[0];

    private final MultiblockController structure = new MultiblockController(Multiblocks.LARGE_FUEL_CELL);
    /**
     * Milli-EU buffer; a remainder below 1000, or overshoot from rounding up a drain, carries into
     * the next tick.
     */
    private long fuelEnergy;
    /**
     * Reset at the start of every tick, so it stays 0 while the structure is unformed.
     */
    private int output;

    public LargeFuelCellBlockEntity(BlockPos pos, BlockState state) {
        super(PowerRegistry.LARGE_FUEL_CELL.get(), pos, state, 0);
    }

    @Override
    public MultiblockController structure() {
        return structure;
    }

    @Override
    public void checkStructure() {
        if (level != null) {
            structure.check(level, worldPosition, getBlockState().getValue(MachineBlock.FACING));
        }
    }

    /** EU/t produced this tick. */
    public int output() {
        return output;
    }

    /** Scaled mEU per mB for {@code fluid}: the single fuel cell rate scaled to 125%. */
    static long milliEuPerMb(Fluid fluid) {
        FluidKind kind = ModFluids.kindOf(fluid);
        // A fluid with no known kind gets a default of 0, so unless the data map gives a rate it
        // is skipped as fuel.
        int single = DataMapValues.generatorMilliEuPerMb(FluidGeneratorKind.FUEL_CELL, fluid,
                kind == null ? 0 : FluidGeneratorKind.FUEL_CELL.milliEuPerMb(kind), 125);
        // Example: a single-cell rate of 2000 mEU/mB becomes 2500.
        return single * 125L / 100L;
    }

    @Override
    public void serverTick(ServerLevel level) {
        output = 0;
        if (structure.tick(level, worldPosition, getBlockState().getValue(MachineBlock.FACING))) {
            List<FluidHatchBlockEntity> inputs = structure.inputHatches(level);
            List<DynamoHatchBlockEntity> dynamos = structure.dynamoHatches(level);
            long room = dynamos.stream().mapToLong(d -> d.capacity() - d.energy()).sum();
            // Example: 1000 EU of free room gives a target of 1,000,000 mEU; any room over 4096 EU
            // is capped at 4,096,000.
            long target = Math.min(room, 4096L) * 1000L;
            for (FluidHatchBlockEntity hatch : inputs) {
                if (fuelEnergy >= target) {
                    break;
                }
                long value = milliEuPerMb(hatch.tank().fluid());
                if (value > 0L && hatch.tank().amount() != 0) {
                    // Ceiling division so the buffer reaches the target. With target 1,000,000,
                    // buffer 0 and 2500 mEU/mB, 400 mB are drained, limited by what the tank
                    // holds.
                    int mb = (int) Math.min(hatch.tank().amount(), (target - fuelEnergy + value - 1L) / value);
                    hatch.tank().drain(mb);
                    fuelEnergy += mb * value;
                }
            }
            // Never more than the target, so output fits in the dynamos' room. Example: a buffer
            // of 1,002,400 with target 1,000,000 gives 1000 EU.
            output = (int) (Math.min(target, fuelEnergy) / 1000L);
            if (output > 0) {
                fuelEnergy -= output * 1000L;
                // The amount pushed comes from TechyConfig.generated; any part the dynamos don't
                // accept is dropped, not returned to the buffer.
                int left = TechyConfig.generated(output);
                for (DynamoHatchBlockEntity dynamo : dynamos) {
                    if (left <= 0) {
                        break;
                    }
                    // fill returns the amount accepted, so each later dynamo gets only what is
                    // left.
                    left -= dynamo.fill(left);
                }
            }
        }
        // Runs even on unformed ticks, so the lit state turns off when output is 0.
        setLit(output > 0);
        setChanged();
    }

    @Override
    public @Nullable Component status() {
        if (!structure.isFormed()) {
            return Component.translatable("message.belvatix.multiblock_incomplete");
        }
        return Component.translatable("message.belvatix.large_fuel_cell_status", output, 4096);
    }

    @Override
    public void addInfo(List<Component> lines) {
        lines.add(status());
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        // With no slots, item automation has nothing to insert into or extract.
        return NO_SLOTS;
    }

    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
        return false;
    }

    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        return false;
    }

    protected Component getDefaultName() {
        return getBlockState().getBlock().getName();
    }

    protected @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        return null;
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Defaults to 0 when the key is absent.
        fuelEnergy = input.getLongOr("fuel_energy", 0L);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putLong("fuel_energy", fuelEnergy);
    }
}
