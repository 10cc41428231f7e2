/*
 * Runs a powered machine that, once a second, floods the open cells around it with
 * OxygenRooms.flood, pays for them from its oxygen tank, and records the room with OxygenRooms.set
 * so that LifeSupport.inOxygenRoom treats those cells as breathable. Losing power, an empty tank,
 * a leak or a cost the tank cannot cover all go through empty, which forgets the recorded room and
 * unlights the block. roomSize and leaking only feed the info lines and the clearing check; only
 * the tank amount is saved.
 */
package com.belvatix.lifesupport;

import com.belvatix.blockentity.InfoProvider;
import com.belvatix.blockentity.TieredMachineBlockEntity;
import com.belvatix.energy.VoltageTier;
import com.belvatix.fluid.FluidKind;
import com.belvatix.fluid.FluidTank;
import com.belvatix.fluid.ModFluids;
import com.belvatix.registry.PowerRegistry;

import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * Fills the enclosed room around it with oxygen. Every second it costs
 * {@code roomSize / 64} millibuckets (at least 1) and {@link OxygenRooms}
 * floods the room; if the room leaks or exceeds 2048 cells, nothing is drained
 * and the room drops immediately.
 */
public class OxygenDistributorBlockEntity extends TieredMachineBlockEntity {

    private static final int[] NO_SLOTS = new int[0];

    /**
     * Holds up to 16000 mB, with a predicate that admits only the oxygen fluid; setChanged is
     * handed to the tank so changes to its contents mark this block entity dirty.
     */
    private final FluidTank tank = new FluidTank(16_000,
            f -> f.isSame(ModFluids.get(FluidKind.OXYGEN)), true, false, this::setChanged);
    /**
     * Cell count of the room last recorded in OxygenRooms, or 0 when none is recorded; empty uses
     * a nonzero value to know there is an entry to remove.
     */
    private int roomSize;
    /**
     * True only when the last flood returned null, that is the room leaked, hit an unloaded chunk
     * or the build limit, or grew past 2048 cells.
     */
    private boolean leaking;

    public OxygenDistributorBlockEntity(BlockPos pos, BlockState state) {
        super(PowerRegistry.OXYGEN_DISTRIBUTOR.get(), pos, state, 0, VoltageTier.MV);
    }

    public FluidTank tank() {
        return tank;
    }

    public int roomSize() {
        return roomSize;
    }

    /** What this room costs every second: one millibucket for each 64 cells, at least 1. */
    public static int oxygenPerSecond(int roomSize) {
        // For example, 2048 cells cost 32 mB, 640 cells cost 10 mB, and 40 cells give 0 from the
        // division and are raised to 1.
        return Math.max(1, roomSize / 64);
    }

    @Override
    public void serverTick(ServerLevel level) {
        // When explodeIfOvervolted reports true, nothing else runs this tick.
        if (explodeIfOvervolted(level)) return;
        // Unpowered, the room drops and the machine sits unlit.
        if (!useEnergy(32)) {
            // Reset so the info line shows idle rather than a stale leak.
            leaking = false;
            empty(level);
            return;
        }
        // Flood and drain once a second, staggered by position.
        if ((level.getGameTime() + worldPosition.asLong()) % 20 != 0) return;

        // Checked before flooding, so a dry machine skips the search and drops its room.
        if (tank.amount() < 1) {
            leaking = false;
            empty(level);
            return;
        }

        // The search is capped at 2048 cells; a null result counts as a leak.
        LongSet room = OxygenRooms.flood(level, worldPosition, 2048);
        leaking = room == null;
        // An empty set means every neighbour is solid; a room the tank cannot fully pay for is
        // dropped rather than partly filled.
        if (room == null || room.isEmpty() || tank.amount() < oxygenPerSecond(room.size())) {
            empty(level);
            return;
        }
        // Example: a 640-cell room takes 10 mB from the tank each second.
        tank.drain(oxygenPerSecond(room.size()));
        // Replaces last second's room, so walls opened or closed since then take effect on this
        // pass.
        OxygenRooms.set(level, worldPosition, room);
        roomSize = room.size();
        setLit(true);
    }

    private void empty(ServerLevel level) {
        // The guard skips the map lookup when no room is recorded; set is only ever paired with a
        // nonzero roomSize.
        if (roomSize > 0) OxygenRooms.clear(level, worldPosition);
        roomSize = 0;
        setLit(false);
    }

    @Override
    public void setRemoved() {
        // Rooms are only recorded by serverTick, so only the server side removes them, and players
        // inside stop breathing at once.
        if (level != null && !level.isClientSide()) OxygenRooms.clear(level, worldPosition);
        super.setRemoved();
    }

    @Override
    public void addInfo(List<Component> lines) {
        lines.add(InfoProvider.energy(energy, capacity()));
        lines.add(InfoProvider.fluid(tank));
        // The leak message is given the 2048-cell limit; the room message is given the cell count
        // and its cost per second.
        lines.add(leaking
                ? Component.translatable("message.belvatix.oxygen_leak", 2048)
                : roomSize > 0
                ? Component.translatable("message.belvatix.oxygen_room", roomSize, oxygenPerSecond(roomSize))
                : Component.translatable("message.belvatix.oxygen_idle"));
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        // No item slots on any face, so nothing can be piped in or out.
        return NO_SLOTS;
    }

    @Override
    public boolean canPlaceItemThroughFace(int index, ItemStack stack, @Nullable Direction direction) {
        return false;
    }

    @Override
    public boolean canTakeItemThroughFace(int index, ItemStack stack, Direction direction) {
        return false;
    }

    @Override
    protected Component getDefaultName() {
        return getBlockState().getBlock().getName();
    }

    @Override
    protected @Nullable AbstractContainerMenu createMenu(int id, Inventory inventory) {
        return null; // no menu
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Only the oxygen amount is restored, defaulting to 0; roomSize and leaking start fresh
        // and are rebuilt by the next flood.
        tank.setContents(ModFluids.get(FluidKind.OXYGEN), input.getIntOr("oxygen", 0));
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("oxygen", tank.amount());
    }
}
