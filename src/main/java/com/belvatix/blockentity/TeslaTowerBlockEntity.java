/*
 * Runs a formed multiblock as a wireless energy sender. Each server tick it checks the structure,
 * takes the highest voltage among its energy hatches, and refreshes the target list every 100
 * ticks through scan. It then delivers packets in target order within a per-tick budget, and every
 * 20 ticks spends what is left of that budget on items carried by players in range. Only after all
 * delivery is the total drained from the hatches, in hatch order, and kept in sentLastTick, which
 * status reports.
 */
package com.belvatix.blockentity;

import com.belvatix.block.MachineBlock;
import com.belvatix.blockentity.hatch.EnergyHatchBlockEntity;
import com.belvatix.energy.EnergySink;
import com.belvatix.energy.ItemCharging;
import com.belvatix.multiblock.MultiblockController;
import com.belvatix.multiblock.MultiblockControllerEntity;
import com.belvatix.multiblock.Multiblocks;
import com.belvatix.registry.PowerRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

import org.jspecify.annotations.Nullable;

/**
 * Tesla tower multiblock: sends energy from its energy hatches wirelessly to
 * energy sinks in loaded chunks within 32 blocks, up to 16 packets a tick,
 * losing voltage with distance. Once a second it also charges items of
 * nearby players.
 */
public class TeslaTowerBlockEntity extends MachineBlockEntity implements MultiblockControllerEntity {
    /**
     * Shared empty array, returned for every face.
     */
    private static final int[] NO_SLOTS = new int[0];

    private final MultiblockController structure = new MultiblockController(Multiblocks.TESLA_TOWER);

    /** Sinks in range in delivery order; rescanned every 100 ticks. */
    private final List<BlockPos> targets = new ArrayList<>();
    /**
     * Starts at -100 so the first tick at game time 0 or later already rescans.
     */
    private long scannedAt = -100;

    /**
     * EU sent in the latest tick; reset to 0 at the start of each tick, so an unformed or
     * unpowered tower reports 0.
     */
    private long sentLastTick;

    public TeslaTowerBlockEntity(BlockPos pos, BlockState state) {
        // No item slots.
        super(PowerRegistry.TESLA_TOWER.get(), pos, state, 0);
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

    public long sentLastTick() {
        return sentLastTick;
    }

    @Override
    public void serverTick(ServerLevel level) {
        sentLastTick = 0;
        // An unformed structure ends the tick unlit.
        if (!structure.tick(level, worldPosition, getBlockState().getValue(MachineBlock.FACING))) {
            setLit(false);
            changedWhile(false);
            return;
        }

        List<EnergyHatchBlockEntity> hatches = structure.energyHatches(level);
        // Voltage is that of the highest-tier hatch; with no hatches it is 0 and the tick stops.
        int voltage = hatches.stream()
            .mapToInt(h -> h.tier().voltage)
            .max()
            .orElse(0);
        if (voltage <= 0) {
            setLit(false);
            changedWhile(false);
            return;
        }

        if (level.getGameTime() - scannedAt >= 100) {
            scan(level);
        }

        // At most 16 amps at the hatch voltage, and no more than the hatches hold.
        long budget = Math.min(hatches.stream().mapToLong(EnergyHatchBlockEntity::energy).sum(), voltage * 16L);
        long spent = 0;
        // Up to 16 packets per tick across all targets.
        int ampsLeft = 16;
        // Example: hatches at 512 V holding 5000 EU in total give a budget of min(5000, 512 × 16 =
        // 8192) = 5000. Targets are served in list order until 16 packets or the budget are used.
        for (BlockPos pos : targets) {
            if (ampsLeft <= 0 || spent >= budget) {
                break;
            }
            // Targets can be up to 100 ticks old, so each is checked again to be loaded and still
            // an energy sink.
            if (level.isLoaded(pos) && level.getBlockEntity(pos) instanceof EnergySink sink) {
                // Packets go at the lower of tower and sink voltage. Targets lie within 32 blocks,
                // so loss is at most 32 / 16 = 2, and only voltages of 2 or less are skipped for
                // loss.
                int v = Math.min(voltage, sink.maxInputVoltage());
                // One volt is lost per 16 blocks of distance.
                int loss = (int) Math.sqrt(pos.distSqr(worldPosition)) / 16;
                if (v - loss <= 0) {
                    continue;
                }
                // Limited by amps left and by the whole packets the remaining budget pays for:
                // 5000 at 512 V gives 9. The tower pays v per packet while the sink is offered v -
                // loss, so a 32 V packet at 32 blocks arrives as 30 V.
                int packets = (int) Math.min(ampsLeft, (budget - spent) / v);
                if (packets <= 0) {
                    continue;
                }
                // Only packets the sink reports as taken count against amps and budget.
                int taken = sink.acceptPackets(v, packets, v - loss);
                if (taken > 0) {
                    ampsLeft -= taken;
                    spent += (long) taken * v;
                }
            }
        }

        // Once a second, players get what this tick's budget has left.
        if (level.getGameTime() % 20 == 0) {
            spent += chargePlayers(level, voltage, budget - spent);
        }

        sentLastTick = spent;
        // Take what was sent out of the hatches.
        for (EnergyHatchBlockEntity hatch : hatches) {
            if (spent <= 0) {
                break;
            }
            // Hatches give in list order until the total is covered; each request is capped to
            // int, and only what that hatch drained is subtracted.
            spent -= hatch.drain((int) Math.min(spent, Integer.MAX_VALUE));
        }
        // Lit and marked changed only when energy actually went out.
        setLit(sentLastTick > 0);
        changedWhile(sentLastTick > 0);
    }

    /**
     * Reads only chunks already loaded through getChunkNow, so scanning never loads terrain. The
     * result is sorted with storage sinks after all others, ties broken by squared distance, and
     * each block entity is looked up again while sorting.
     */
    private void scan(ServerLevel level) {
        scannedAt = level.getGameTime();
        targets.clear();
        int r = 32;
        long r2 = (long) r * r;
        // Energy hatches of towers nearby are never targets, so towers do not
        // feed each other.
        Set<BlockPos> towerHatches = new HashSet<>();
        // First pass covers chunks up to 64 blocks away in x and z and collects the hatches of
        // every tower found, this one included, so the tower's own hatches are never targets
        // either.
        for (int cx = SectionPos.blockToSectionCoord(worldPosition.getX() - 2 * r); cx <= SectionPos.blockToSectionCoord(worldPosition.getX() + 2 * r); cx++) {
            for (int cz = SectionPos.blockToSectionCoord(worldPosition.getZ() - 2 * r); cz <= SectionPos.blockToSectionCoord(worldPosition.getZ() + 2 * r); cz++) {
                LevelChunk chunk = level.getChunkSource().getChunkNow(cx, cz);
                if (chunk == null) {
                    continue;
                }
                for (BlockEntity entity : chunk.getBlockEntities().values()) {
                    if (entity instanceof TeslaTowerBlockEntity tower) {
                        tower.structure().energyHatches(level)
                            .forEach(h -> towerHatches.add(h.getBlockPos()));
                    }
                }
            }
        }

        // Second pass covers chunks within 32 blocks in x and z, then keeps sinks whose full 3D
        // squared distance is at most 1024; positions are stored immutable.
        for (int cx = SectionPos.blockToSectionCoord(worldPosition.getX() - r); cx <= SectionPos.blockToSectionCoord(worldPosition.getX() + r); cx++) {
            for (int cz = SectionPos.blockToSectionCoord(worldPosition.getZ() - r); cz <= SectionPos.blockToSectionCoord(worldPosition.getZ() + r); cz++) {
                LevelChunk chunk = level.getChunkSource().getChunkNow(cx, cz);
                if (chunk == null) {
                    continue;
                }
                for (BlockEntity entity : chunk.getBlockEntities().values()) {
                    if (entity instanceof EnergySink && !(entity.getBlockPos().distSqr(worldPosition) > r2)
                            && !towerHatches.contains(entity.getBlockPos())) {
                        targets.add(entity.getBlockPos().immutable());
                    }
                }
            }
        }
        // Machines before storage, and nearest first within each group.
        targets.sort(Comparator.<BlockPos>comparingInt(p -> level.getBlockEntity(p) instanceof EnergySink s && s.isStorage() ? 1 : 0)
            .thenComparingDouble(p -> p.distSqr(worldPosition)));
    }

    /**
     * Charges chargeable items in the inventories of players within 32 blocks,
     * within the given budget.
     */
    private long chargePlayers(ServerLevel level, int voltage, long budget) {
        long used = 0;
        long r2 = 32 * 32L;
        for (ServerPlayer player : level.players()) {
            // Spectators and players more than 32 blocks away are skipped, and once the budget is
            // used every remaining player is skipped too.
            if (used >= budget || player.isSpectator() || player.blockPosition().distSqr(worldPosition) > r2) {
                continue;
            }
            // Each player's share is the remaining budget, capped at a second's worth of 16 amps;
            // slots are visited in order until the share is gone, and only what charge reports as
            // given is counted.
            long perPlayer = Math.min(budget - used, voltage * 16L * 20L); // a second's worth
            Inventory inventory = player.getInventory();
            for (int slot = 0; slot < inventory.getContainerSize() && perPlayer > 0; slot++) {
                ItemStack stack = inventory.getItem(slot);
                if (ItemCharging.chargeable(stack)) {
                    long given = ItemCharging.charge(stack, perPlayer);
                    perPlayer -= given;
                    used += given;
                }
            }
        }
        return used;
    }

    public List<BlockPos> targets() {
        // Read-only view that reflects later rescans.
        return Collections.unmodifiableList(targets);
    }

    @Override
    public @Nullable Component status() {
        // Reports incomplete while unformed; otherwise the target count and EU sent last tick.
        if (!structure.isFormed()) {
            return Component.translatable("message.belvatix.multiblock_incomplete");
        }
        return Component.translatable("message.belvatix.tesla_tower_status", targets.size(), sentLastTick);
    }

    @Override
    public void addInfo(List<Component> lines) {
        lines.add(status());
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        // No slots on any face, and both face checks refuse.
        return NO_SLOTS;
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
    protected @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        // No menu is opened for the tower.
        return null;
    }
}
