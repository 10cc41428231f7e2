package com.belvatix.blockentity;

import com.belvatix.block.TieredPumpBlock;
import com.belvatix.energy.VoltageTier;
import com.belvatix.fluid.FluidNet;
import com.belvatix.fluid.FluidTank;
import com.belvatix.fluid.WaterKinds;
import com.belvatix.machine.ElectricBalance;
import com.belvatix.registry.PowerRegistry;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.BucketPickup;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * The tiered electric pump. Each interval it takes one source block from the
 * body of fluid below it, within a tier-dependent radius, into its own tank,
 * and it pushes the tank's contents into the fluid net every tick.
 */
public class TieredPumpBlockEntity extends TieredMachineBlockEntity {

    private static final int[] NO_SLOTS = new int[0];

    /** A safety valve on the pool map, so an ocean cannot wedge the server. */
    private static final int MAX_SCAN = 8192;

    /** Sixteen buckets of any fluid. */
    private final FluidTank tank = new FluidTank(16000, fluid -> true, false, true, this::setChanged);
    /** The pool's source blocks in flood-fill order; pumped from the end of the list. */
    private final List<BlockPos> sources = new ArrayList<>();

    private int cooldown;

    public TieredPumpBlockEntity(BlockPos pos, BlockState state) {
        super(PowerRegistry.TIERED_PUMP.get(), pos, state, 0,
            ((TieredPumpBlock) state.getBlock()).tier);
    }

    /** Blocks out a pump reaches: eight at LV, doubling each tier above. */
    public static int radius(VoltageTier tier) {
        // 8 at LV, 16 one tier up, 32 two tiers up.
        return 8 << (tier.ordinal() - VoltageTier.LV.ordinal());
    }

    /** Ticks between pumps: 20 at LV, halving each tier above. */
    public static int interval(VoltageTier tier) {
        // 20 at LV, 10 one tier up, 5 two tiers up. Integer halving reaches 0 five tiers up, which
        // lets the pump work every tick.
        return 20 >> (tier.ordinal() - VoltageTier.LV.ordinal());
    }

    /** What pumping one source block costs. */
    public static int euPerBlock(VoltageTier tier) {
        return ElectricBalance.buffer(tier.voltage, 4L);
    }

    public FluidTank tank() {
        return tank;
    }

    @Override
    protected @Nullable SoundEvent workingSound() {
        return SoundEvents.BUBBLE_COLUMN_WHIRLPOOL_AMBIENT;
    }

    @Override
    public void serverTick(ServerLevel level) {
        if (explodeIfOvervolted(level)) {
            return;
        }
        int energyBefore = energy;
        int tankBefore = tank.amount();
        boolean pumped = false;
        // The cooldown counts down every tick, even while the pump waits for energy or room. 1000
        // mB must be free so a whole bucket fits.
        if (--cooldown <= 0 && energy >= euPerBlock(tier) && tank.capacity() - tank.amount() >= 1000) {
            // Reset even when nothing is pumped, so a failed search retries only once per
            // interval.
            cooldown = interval(tier);
            // Energy is charged only when a block was actually taken, and the check above ensures
            // it is there.
            pumped = pumpOne(level) && useEnergy(euPerBlock(tier));
        }
        // Pushes whatever is in the tank into the fluid net.
        if (tank.amount() > 0) {
            // Drains the amount push returns.
            tank.drain(FluidNet.get(level).push(level, worldPosition, tank.fluid(), tank.amount()));
        }
        setLit(pumped);
        changedWhile(pumped || energy != energyBefore || tank.amount() != tankBefore);
    }

    /**
     * Takes one bucket from a mapped source block. When the list runs dry the
     * pool is re-mapped, and one re-map is tried before the tick gives up.
     */
    private boolean pumpOne(ServerLevel level) {
        // A stale list can run dry on the first attempt, so the second attempt works from a fresh
        // map.
        for (int attempt = 0; attempt < 2; attempt++) {
            if (sources.isEmpty()) {
                mapPool(level);
            }
            while (!sources.isEmpty()) {
                // The last entry is the farthest from the start in flood-fill steps, so the
                // nearest sources are pumped last.
                BlockPos pos = sources.removeLast();
                BlockState state = level.getBlockState(pos);
                FluidState fluid = state.getFluidState();
                // Entries whose block has since changed are dropped.
                if (!fluid.isSource() || !(state.getBlock() instanceof BucketPickup pickup)) {
                    continue;
                }
                // The fluid the tank receives may differ from the block's own fluid.
                Fluid type = WaterKinds.pumped(level, pos, fluid.getType());
                // Sources of a fluid other than the tank's are dropped from the list.
                if (tank.amount() > 0 && !tank.fluid().isSame(type)) {
                    continue;
                }
                // An empty result means nothing was picked up, and the next source is tried.
                if (!pickup.pickupBlock(null, level, pos, state).isEmpty()) {
                    tank.fill(type, 1000);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Finds the first fluid straight below the pump, through air only, and
     * flood-fills the connected body of that fluid within the radius,
     * collecting its source blocks.
     */
    private void mapPool(ServerLevel level) {
        int radius = radius(tier);
        BlockPos start = null;
        // Looks down through air only. Any solid block before a fluid ends the mapping with
        // nothing found.
        for (int down = 1; down <= radius; down++) {
            BlockPos pos = worldPosition.below(down);
            if (!level.getFluidState(pos).isEmpty()) {
                start = pos;
                break;
            }
            if (!level.getBlockState(pos).isAir()) {
                return;
            }
        }
        if (start == null) {
            return;
        }
        // The flood follows only fluids that isSame matches against the start's fluid.
        Fluid type = level.getFluidState(start).getType();
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        seen.add(start);
        queue.add(start);
        // MAX_SCAN limits positions seen, not sources found.
        while (!queue.isEmpty() && seen.size() < MAX_SCAN) {
            BlockPos at = queue.poll();
            FluidState fluid = level.getFluidState(at);
            // Flowing blocks are crossed but never collected.
            if (fluid.isSource()) {
                sources.add(at);
            }
            for (Direction direction : Direction.values()) {
                // Only go up while still below the pump's level.
                if (direction == Direction.UP && at.getY() >= worldPosition.getY() - 1) {
                    continue;
                }
                BlockPos next = at.relative(direction);
                // Stay within the radius sideways and below.
                if (Math.abs(next.getX() - worldPosition.getX()) > radius
                    || Math.abs(next.getZ() - worldPosition.getZ()) > radius
                    || worldPosition.getY() - next.getY() > radius) {
                    continue;
                }
                // Non-matching neighbors are marked seen too, so they count toward MAX_SCAN.
                if (seen.add(next) && level.getFluidState(next).getType().isSame(type)) {
                    queue.add(next);
                }
            }
        }
    }

    @Override
    public void addInfo(List<Component> lines) {
        lines.add(InfoProvider.energy(energy, capacity()));
        if (tank.amount() > 0) {
            lines.add(InfoProvider.fluid(tank));
        }
    }

    // ------------------------------------------------------------------
    // No item access.

    @Override
    public int[] getSlotsForFace(Direction side) {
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
        var fluid = input.getString("fluid").map(Identifier::tryParse).map(BuiltInRegistries.FLUID::getValue)
            .orElse(Fluids.EMPTY);
        // A missing or unknown fluid id leaves the tank empty with an amount of 0.
        tank.setContents(fluid, fluid == Fluids.EMPTY ? 0 : input.getIntOr("amount", 0));
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // An empty tank writes neither key, and loading treats that as empty.
        if (tank.amount() > 0) {
            output.putString("fluid", BuiltInRegistries.FLUID.getKey(tank.fluid()).toString());
            output.putInt("amount", tank.amount());
        }
    }
}
