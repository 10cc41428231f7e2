package com.belvatix.blockentity;

import com.belvatix.block.MachineBlock;
import com.belvatix.blockentity.hatch.EnergyHatchBlockEntity;
import com.belvatix.multiblock.Cleanrooms;
import com.belvatix.multiblock.MultiblockController;
import com.belvatix.multiblock.MultiblockControllerEntity;
import com.belvatix.multiblock.MultiblockPattern;
import com.belvatix.multiblock.Multiblocks;
import com.belvatix.multiblock.SterileRooms;
import com.belvatix.registry.ModBlockEntities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * The cleanroom's controller. Its job is to REPORT: to keep the shared {@link com.belvatix.multiblock.Cleanrooms}
 * and {@link com.belvatix.multiblock.SterileRooms} maps current with the room's state. While formed and
 * powered it climbs toward a perfectly clean room; otherwise it decays, and the moment it breaks it clears
 * the room from both maps.
 */
public class CleanroomBlockEntity extends MachineBlockEntity implements MultiblockControllerEntity {

    /** EU a tick the scrubbers draw. */
    public static final int EU_PER_TICK = 30;
    private static final int[] NO_SLOTS = new int[0];

    /**
     * The check count of this controller is what the door cache below is keyed to.
     */
    private final MultiblockController structure = new MultiblockController(Multiblocks.CLEANROOM);

    /** 0..100 — how clean the room is. Only a full 100 reports it as a cleanroom. */
    private int cleanliness;
    private int energy;

    public CleanroomBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CLEANROOM.get(), pos, state, 0);
    }

    @Override
    public MultiblockController structure() {
        return structure;
    }

    @Override
    public void checkStructure() {
        if (level != null) structure.check(level, worldPosition, facing());
    }

    public int cleanliness() {
        return cleanliness;
    }

    /**
     * A cleanroom must keep itself sealed: while a DOOR is open it cannot climb in cleanliness. Doors sit
     * at {@code 'P'} in the pattern, so we scan that role and watch whether any is open. The position list
     * is cached against the controller's check count so we re-scan only when the structure re-checks, not
     * every tick. (All doors must be closed for the room to seal — open any and it's open.)
     */
    private long doorsFor = -1L;
    private List<BlockPos> doors = List.of();

    /**
     * Re-scans only when checkCount() differs from the count cached in doorsFor, so a re-check
     * that finds the same shape still rebuilds the list.
     */
    private boolean doorOpen(ServerLevel level) {
        if (doorsFor != structure.checkCount()) {
            doorsFor = structure.checkCount();
            List<BlockPos> found = new ArrayList<>();
            for (BlockPos pos : structure.pattern()
                    .positionsOf(worldPosition, facing(), structure.orientation(), 'P')) {
                // Positions are stored immutable so the cached list cannot change if the pattern
                // hands out a reused mutable position.
                if (level.getBlockState(pos).getBlock() instanceof DoorBlock) found.add(pos.immutable());
            }
            doors = found;
        }
        for (BlockPos pos : doors) {
            BlockState state = level.getBlockState(pos);
            // The block is tested again because a cached spot may have stopped being a door since
            // the scan; getValue on a state without OPEN would throw.
            if (state.getBlock() instanceof DoorBlock && state.getValue(DoorBlock.OPEN)) return true;
        }
        return false;
    }

    private Direction facing() {
        return getBlockState().getValue(MachineBlock.FACING);
    }

    @Override
    public void serverTick(ServerLevel level) {
        int energyBefore = energy;
        int cleanBefore = cleanliness;
        boolean sterileBefore = sterile;

        boolean formed = structure.tick(level, worldPosition, facing());
        boolean running = false;
        if (formed) {
            for (EnergyHatchBlockEntity hatch : structure.energyHatches(level)) {
                // Tops the buffer up to 20 ticks of draw (30 × 20 = 600 EU), asking each hatch
                // only for what is still missing.
                if (energy < EU_PER_TICK * 20) energy += hatch.drain(EU_PER_TICK * 20 - energy);
            }
            // Below 30 EU nothing is taken and the room is not running this tick.
            if (energy >= EU_PER_TICK) {
                energy -= EU_PER_TICK;
                running = true;
            }
        }
        // A door left open lets the air in: the energy is still drawn, but the room counts as not running.
        if (level.getGameTime() % 10 == 0 && running && doorOpen(level)) running = false;

        // Clean up while running, decay when not — but only every half second.
        if (level.getGameTime() % 10 == 0) {
            // Clamped to 0..100: climbing 5 a beat takes 20 beats (200 ticks) from 0 to 100;
            // falling 10 a beat takes 10 beats (100 ticks) back to 0.
            cleanliness = running ? Math.min(100, cleanliness + 5) : Math.max(0, cleanliness - 10);
        }

        // Only a fully clean room (100) counts. Re-report every half second — and on the first tick we're
        // formed, so a room that was already clean rejoins the set right away.
        if (formed && (level.getGameTime() % 10 == 0 || !reported)) {
            BoundingBox interior = interior();
            Cleanrooms.report(level, worldPosition, interior, cleanliness >= 100);
            // A sterile room is a fully clean room that also has a sterile ceiling.
            sterile = cleanliness >= 100 && SterileRooms.sterileCeiling(level, Multiblocks.CLEANROOM, worldPosition, facing());
            SterileRooms.report(level, worldPosition, interior, sterile);
            reported = true;
        } else if (!formed) {
            reported = false;
            Cleanrooms.remove(level, worldPosition);
            SterileRooms.remove(level, worldPosition);
            sterile = false;
        }

        setLit(running);
        changedWhile(running || energy != energyBefore || cleanliness != cleanBefore || sterile != sterileBefore);
    }

    /** True when the formed room is also sterile. */
    public boolean sterile() {
        return sterile;
    }

    /** True once the cleanroom is fully clean AND has a sterile ceiling. */
    private boolean sterile;

    /** True once this room has been reported while formed — gates the first-tick report. */
    private boolean reported;

    /** The room's interior: pattern offsets (1, 1, 1) through (3, 3, 3). */
    private BoundingBox interior() {
        MultiblockPattern pattern = Multiblocks.CLEANROOM;
        BlockPos a = pattern.toWorld(level, worldPosition, facing(), 1, 1, 1);
        BlockPos b = pattern.toWorld(level, worldPosition, facing(), 3, 3, 3);
        return BoundingBox.fromCorners(a, b);
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        // A removed controller must not leave its room in either map.
        if (level != null) Cleanrooms.remove(level, worldPosition);
        if (level != null) SterileRooms.remove(level, worldPosition);
    }

    // ==== Machine integration =====================================================================

    @Override
    protected @Nullable SoundEvent workingSound() {
        return SoundEvents.BEACON_AMBIENT;
    }

    @Override
    public @Nullable Component status() {
        if (!structure.isFormed()) return Component.translatable("message.belvatix.multiblock_incomplete");
        return Component.translatable(
                sterile ? "message.belvatix.cleanroom_status_sterile" : "message.belvatix.cleanroom_status",
                cleanliness);
    }

    @Override
    public float energyFill() {
        // Fill is measured against the 600 EU top-up target.
        return energy / (float) (EU_PER_TICK * 20);
    }

    @Override
    public void addInfo(List<Component> lines) {
        Component status = status();
        if (status != null) lines.add(status);
    }

    // ==== Storage ================================================================================

    @Override
    public int[] getSlotsForFace(Direction side) { return NO_SLOTS; }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) { return false; }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) { return false; }

    @Override
    protected Component getDefaultName() {
        return getBlockState().getBlock().getName();
    }

    @Override
    protected @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        return null; // no GUI
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // sterile and reported are not stored: after loading, reported is false, so the first
        // formed tick reports again and recomputes sterile.
        cleanliness = input.getIntOr("cleanliness", 0);
        energy = input.getIntOr("energy", 0);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("cleanliness", cleanliness);
        output.putInt("energy", energy);
    }
}
