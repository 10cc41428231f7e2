/*
 * Stores rocket fuel and liquid oxygen in two tanks and feeds them into a grounded rocket nearby.
 * On each server tick serverTick finds rockets in state 0 on a complete LaunchPad, offers up to
 * FILL_RATE of each fluid, and drains the tanks only by what rocket.fill reports taken. A pass
 * that moves nothing unlights the machine and pauses scanning for REST_TICKS ticks. The tanks are
 * also exposed through one combined handler and saved under separate keys.
 */
package com.belvatix.rocket;

import com.belvatix.blockentity.InfoProvider;
import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.fluid.FluidKind;
import com.belvatix.fluid.FluidTank;
import com.belvatix.fluid.ModFluids;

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
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.transfer.CombinedResourceHandler;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;

import org.jspecify.annotations.Nullable;

/**
 * Holds fuel + oxidizer tanks and pumps a small amount each tick into any waiting rocket
 * on a complete launch pad within reach (fuels from {@link RocketKind#FUELS}). No items.
 */
public class FuelTowerBlockEntity extends MachineBlockEntity {
    public static final int CAPACITY = 32_000;
    public static final int FILL_RATE = 100;
    public static final int REACH = 3;
    /**
     * Accepts only fluids of a RocketKind.FUELS kind; setChanged is handed over as the change
     * callback so tank edits can mark the block entity for saving.
     */
    private final FluidTank fuel = new FluidTank(CAPACITY, FuelTowerBlockEntity::isRocketFuel, true, false, this::setChanged);
    private final FluidTank oxidizer = new FluidTank(CAPACITY, f -> f.isSame(ModFluids.get(FluidKind.LIQUID_OXYGEN)),
            true, false, this::setChanged);
    /**
     * One handler over both tanks, fuel first; an inserted fluid can only land in a tank whose
     * filter accepts it.
     */
    private final ResourceHandler<FluidResource> fluids = new CombinedResourceHandler<>(fuel, oxidizer);
    /**
     * Countdown of skipped ticks after an idle pass; it is not saved, so it starts at 0 after a
     * reload.
     */
    private int restTicks;
    /** Ticks to wait after a pass that filled nothing. */
    public static final int REST_TICKS = 20;

    public FuelTowerBlockEntity(BlockPos pos, BlockState state) {
        super(RocketRegistry.FUEL_TOWER_ENTITY.get(), pos, state, 0);
    }

    private static boolean isRocketFuel(Fluid f) {
        return RocketKind.FUELS.stream().anyMatch(k -> f.isSame(ModFluids.get(k)));
    }

    private static @Nullable FluidKind kindOf(Fluid f) {
        return RocketKind.FUELS.stream().filter(k -> f.isSame(ModFluids.get(k))).findFirst().orElse(null);
    }

    public FluidTank fuel() {
        return fuel;
    }

    public FluidTank oxidizer() {
        return oxidizer;
    }

    public ResourceHandler<FluidResource> fluids() {
        return fluids;
    }

    @Override
    public void serverTick(ServerLevel level) {
        // With both tanks empty nothing is scanned and the rest countdown is left as it is.
        if (fuel.amount() == 0 && oxidizer.amount() == 0) return;
        if (restTicks > 0) {
            restTicks--;
            return;
        }
        // The block's unit box grown by 3 sideways and 2 vertically, a 7 by 5 by 7 region.
        AABB box = new AABB(worldPosition).inflate(REACH, 2, REACH);
        for (RocketEntity rocket : level.getEntitiesOfClass(RocketEntity.class, box)) {
            // Only rockets in state 0 standing on a complete launch pad get refueled.
            if (rocket.state() != 0
                    || !com.belvatix.rocket.LaunchPad.complete(level, rocket.blockPosition().below())) continue;
            int f = 0;
            Fluid have = fuel.amount() > 0 ? fuel.fluid() : null;
            FluidKind kind = have == null ? null : kindOf(have);
            // Offers at most FILL_RATE, so with 60 left the rocket is offered 60; the tank is
            // drained by whatever fill returns, and by 0 when the kind is unknown.
            if (kind != null) f = rocket.fill(kind, Math.min(FILL_RATE, fuel.amount()));
            fuel.drain(f);
            int o = oxidizer.amount() > 0 ? rocket.fill(FluidKind.LIQUID_OXYGEN, Math.min(FILL_RATE, oxidizer.amount())) : 0;
            oxidizer.drain(o);
            // The first rocket that takes anything ends the tick, so at most one rocket is served
            // per tick and no rest is set.
            if (f + o > 0) {
                setLit(true);
                return;
            }
        }
        // Reached when no rocket was in range or none accepted fluid; scanning then waits 20
        // ticks.
        setLit(false);
        restTicks = REST_TICKS;
    }

    @Override
    public void addInfo(java.util.List<Component> tooltip) {
        tooltip.add(InfoProvider.fluid(fuel));
        tooltip.add(InfoProvider.fluid(oxidizer));
    }

    // No inventory - a pure fluid machine.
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

    @Override
    protected Component getDefaultName() {
        return getBlockState().getBlock().getName();
    }

    @Override
    protected @Nullable AbstractContainerMenu createMenu(int id, Inventory inv) {
        return null;
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Keys match those written by saveAdditional; childOrEmpty supplies an empty input when a
        // key is absent instead of failing.
        fuel.deserialize(input.childOrEmpty("fuel"));
        oxidizer.deserialize(input.childOrEmpty("oxidizer"));
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        fuel.serialize(output.child("fuel"));
        oxidizer.serialize(output.child("oxidizer"));
    }
}
