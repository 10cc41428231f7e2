/*
 * Stores a hatch's inputs. The hatch kind on the block fixes the number of item slots and the
 * number and size of the fluid tanks, and these are exposed through inputStacks and inputTanks.
 * All tanks share one filter rule, checked through heldElsewhere: a fluid already held in one
 * non-empty tank is refused by the others. The tanks are also wrapped into one combined fluid
 * handler. Items can be inserted through any face but are never pulled out automatically, and tank
 * contents are saved by tank index.
 */
package com.belvatix.blockentity.hatch;

import com.belvatix.block.HatchBlock;
import com.belvatix.block.MachineBlock;
import com.belvatix.blockentity.InfoProvider;
import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.fluid.FluidTank;
import com.belvatix.menu.ItemBusMenu;
import com.belvatix.multiblock.HatchKind;
import com.belvatix.registry.HatchEntities;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.CombinedResourceHandler;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;

import org.jspecify.annotations.Nullable;

/**
 * An input hatch with item slots and/or several fluid tanks, depending on its kind.
 *
 * <ul>
 *   <li>combined: four slots and one 32-bucket tank.</li>
 *   <li>four tanks at 16 buckets each.</li>
 *   <li>nine tanks at 8 buckets each.</li>
 * </ul>
 */
public class MultiInputHatchBlockEntity extends MachineBlockEntity implements InputTanks {
    /** Item slots of the combined layout; the tank layouts have none. */
    public static final int COMBINED_SLOTS = 4;

    private final HatchKind kind;
    private final List<FluidTank> tanks = new ArrayList<>();
    private final ResourceHandler<FluidResource> fluidHandler;
    private final int[] all;

    /**
     * Expects the block to be a HatchBlock; any other block fails the cast. The slot count has to
     * be worked out statically inside the super call, because no field is set yet at that point.
     */
    public MultiInputHatchBlockEntity(BlockPos pos, BlockState state) {
        super(HatchEntities.MULTI_INPUT_HATCH.get(), pos, state,
                slots(((HatchBlock) state.getBlock()).kind));
        this.kind = ((HatchBlock) state.getBlock()).kind;
        // Each tank's filter captures its own index, copied into a final local for the lambda, so
        // a tank compares the offered fluid only against the other tanks.
        for (int i = 0; i < tankCount(kind); i++) {
            final int index = i;
            tanks.add(new FluidTank(tankCapacity(kind), fluid -> !heldElsewhere(index, fluid), true, false, this::setChanged));
        }
        // Built after the loop because the handler gets an array of the tanks present at this
        // moment. Tanks added to the list later would not be part of it.
        this.fluidHandler = new CombinedResourceHandler<>(tanks.toArray(FluidTank[]::new));
        // Every slot index from 0 up to the slot count. For the tank layouts this array is empty.
        this.all = IntStream.range(0, items.size()).toArray();
    }

    /**
     * True if another non-empty tank already holds this fluid, so each fluid
     * stays in exactly one tank.
     */
    private boolean heldElsewhere(int index, Fluid fluid) {
        // Example: tank 0 holds water and tank 1 is empty. Offering water to tank 1 finds tank 0
        // non-empty with the same fluid, so this returns true and tank 1 refuses the water. An
        // empty tank never blocks, so draining a tank frees its fluid for the others.
        for (int i = 0; i < tanks.size(); i++) {
            if (i != index && tanks.get(i).amount() > 0 && tanks.get(i).fluid().isSame(fluid)) return true;
        }
        return false;
    }

    public static int slots(HatchKind kind) {
        return kind == HatchKind.COMBINED_INPUT_HATCH ? COMBINED_SLOTS : 0;
    }
    /** Outputs come from the same table: a tank is a tank. */
    public static int tankCount(HatchKind kind) {
        // Example totals: a nine-tank hatch holds 9 × 8000 = 72000, and a four-tank hatch holds 4
        // × 16000 = 64000. Every other kind, including combined, gets one 32000 tank.
        return switch (kind) {
            case FOUR_TANK_INPUT_HATCH, FOUR_TANK_OUTPUT_HATCH -> 4;
            case NINE_TANK_INPUT_HATCH, NINE_TANK_OUTPUT_HATCH -> 9;
            default -> 1;
        };
    }
    public static int tankCapacity(HatchKind kind) {
        return switch (kind) {
            case FOUR_TANK_INPUT_HATCH, FOUR_TANK_OUTPUT_HATCH -> 16000;
            case NINE_TANK_INPUT_HATCH, NINE_TANK_OUTPUT_HATCH -> 8000;
            default -> 32000;
        };
    }

    @Override public List<ItemStack> inputStacks() { return items; }
    @Override public List<FluidTank> inputTanks() { return tanks; }
    public ResourceHandler<FluidResource> fluidHandler() { return fluidHandler; }

    /**
     * Tests the size of the slot list, not whether any slot holds an item.
     */
    public boolean hasItems() { return !items.isEmpty(); }

    /** Nothing to do on a timer. */
    @Override
    public void serverTick(ServerLevel level) {}

    @Override protected int[] outputSlots() { return new int[0]; }
    @Override protected Direction outputFace() {
        return getBlockState().getValue(MachineBlock.FACING);
    }

    /**
     * Every face sees every slot. Together with canTakeItemThroughFace returning false, this makes
     * the slots insert-only for automation.
     */
    @Override
    public int[] getSlotsForFace(Direction side) {
        return all;
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return true;
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
        return true;
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        return false;
    }

    @Override
    public void addInfo(List<Component> lines) {
        for (FluidTank tank : tanks) lines.add(InfoProvider.fluid(tank));
    }

    @Override protected Component getDefaultName() { return getBlockState().getBlock().getName(); }

    @Override
    protected @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        if (!hasItems()) return null;   // a tank hatch has nothing to put a player's hands on
        return new ItemBusMenu(containerId, inventory, this);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Each tank is emptied first, so a tank with no saved entry loads empty instead of keeping
        // what it held. An id that fails to parse falls back to empty fluid. A missing or
        // non-positive amount also leaves the tank empty.
        for (int i = 0; i < tanks.size(); i++) {
            Fluid fluid = input.getString("fluid_" + i).map(Identifier::tryParse)
                    .map(BuiltInRegistries.FLUID::getValue).orElse(Fluids.EMPTY);
            int amount = input.getIntOr("amount_" + i, 0);
            tanks.get(i).setContents(Fluids.EMPTY, 0);
            if (fluid != Fluids.EMPTY && amount > 0) tanks.get(i).setContents(fluid, amount);
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // Empty tanks write nothing, and loadAdditional reads a missing entry as an empty tank.
        for (int i = 0; i < tanks.size(); i++) {
            FluidTank tank = tanks.get(i);
            if (tank.amount() > 0) {
                output.putString("fluid_" + i, BuiltInRegistries.FLUID.getKey(tank.fluid()).toString());
                output.putInt("amount_" + i, tank.amount());
            }
        }
    }
}
