/*
 * Holds output fluid in one or more tanks, sized by the hatch kind through the input hatch's
 * tables. Each server tick it empties them by pushing into the fluid network from its facing side.
 * A tank refuses any fluid that another non-empty tank already holds. A tank whose push moved
 * nothing is skipped until its rest ends. Every change also notifies a depot bus pusher, which is
 * ticked first on each server tick. The hatch has no item slots and no screen, and tank contents
 * are saved by index.
 */
package com.belvatix.blockentity.hatch;

import com.belvatix.block.HatchBlock;
import com.belvatix.block.MachineBlock;
import com.belvatix.blockentity.InfoProvider;
import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.depot.DepotBusLinks;
import com.belvatix.fluid.FluidNet;
import com.belvatix.fluid.FluidTank;
import com.belvatix.multiblock.HatchKind;
import com.belvatix.registry.HatchEntities;

import java.util.ArrayList;
import java.util.List;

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
 * An output hatch with one or more fluid tanks. The front face pushes their
 * contents into the fluid network; a tank that could push nothing rests for
 * {@link #PUSH_REST} ticks before trying again.
 */
public class MultiOutputHatchBlockEntity extends MachineBlockEntity implements OutputTanks {
    private final List<FluidTank> tanks = new ArrayList<>();
    private final ResourceHandler<FluidResource> fluidHandler;
    public static final int PUSH_REST = 10;
    /**
     * Game time before which each tank is skipped, one entry per tank. It starts empty, is sized
     * on the first tick and is never written by saveAdditional, so any rest starts over after a
     * load.
     */
    private long[] restUntil = new long[0];

    /** Depot bus pusher, told whenever the hatch changes. */
    private final DepotBusLinks.Pusher depotPush = new DepotBusLinks.Pusher();
    /**
     * depotPush is an instance field, so it is still null if setChanged runs from the superclass
     * constructor before field initializers have run. The null check covers that case.
     */
    @Override public void setChanged() { super.setChanged(); if (depotPush != null) depotPush.changed(); }


    public MultiOutputHatchBlockEntity(BlockPos pos, BlockState state) {
        // Zero item slots. The block must be a HatchBlock or the cast fails.
        super(HatchEntities.MULTI_OUTPUT_HATCH.get(), pos, state, 0);
        HatchKind kind = ((HatchBlock) state.getBlock()).kind;
        for (int i = 0; i < MultiInputHatchBlockEntity.tankCount(kind); i++) {
            final int index = i;
            // Each filter captures its tank's index, so a fluid held in another non-empty tank is
            // refused here. This is the same rule the input hatch uses.
            tanks.add(new FluidTank(MultiInputHatchBlockEntity.tankCapacity(kind),
                    fluid -> !heldElsewhere(index, fluid), false, true, this::setChanged));
        }
        this.fluidHandler = new CombinedResourceHandler<>(tanks.toArray(FluidTank[]::new));
    }

    private boolean heldElsewhere(int index, Fluid fluid) {
        for (int i = 0; i < tanks.size(); i++) {
            if (i != index && tanks.get(i).amount() > 0 && tanks.get(i).fluid().isSame(fluid)) return true;
        }
        return false;
    }

    @Override public List<FluidTank> outputTanks() { return tanks; }
    public ResourceHandler<FluidResource> fluidHandler() { return fluidHandler; }

    @Override
    public void serverTick(ServerLevel level) {
        depotPush.tick(level, this);
        // Resizes whenever the length differs from the tank count. This happens on the first tick,
        // because the array starts at length zero.
        if (restUntil.length != tanks.size()) restUntil = new long[tanks.size()];
        long now = level.getGameTime();
        FluidNet net = null;
        for (int i = 0; i < tanks.size(); i++) {
            FluidTank tank = tanks.get(i);
            if (tank.amount() <= 0 || now < restUntil[i]) continue;
            // The network is looked up only when some tank actually has fluid to push and is not
            // resting.
            if (net == null) net = FluidNet.get(level);
            // push returns how much was accepted, and only that much is drained. Example: a tank
            // with 5000 whose network takes 3000 keeps 2000 and tries again next tick. If the
            // network takes nothing at game time 100, restUntil becomes 110 and the tank is
            // skipped until then. Other tanks keep pushing meanwhile.
            int pushed = net.push(level, worldPosition, tank.fluid(), tank.amount(), outputFace());
            if (pushed > 0) tank.drain(pushed);
            else restUntil[i] = now + PUSH_REST;
        }
    }

    @Override protected Direction outputFace() {
        return getBlockState().getValue(MachineBlock.FACING);
    }

    @Override
    public void addInfo(List<Component> lines) {
        for (FluidTank tank : tanks) lines.add(InfoProvider.fluid(tank));
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        return new int[0];
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
        return false;
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        return false;
    }

    @Override protected Component getDefaultName() { return getBlockState().getBlock().getName(); }

    @Override
    protected @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        return null;
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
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
        for (int i = 0; i < tanks.size(); i++) {
            FluidTank tank = tanks.get(i);
            if (tank.amount() > 0) {
                output.putString("fluid_" + i, BuiltInRegistries.FLUID.getKey(tank.fluid()).toString());
                output.putInt("amount_" + i, tank.amount());
            }
        }
    }
}
