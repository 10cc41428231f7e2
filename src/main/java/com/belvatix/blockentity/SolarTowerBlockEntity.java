package com.belvatix.blockentity;

import com.belvatix.block.MachineBlock;
import com.belvatix.energy.Sunlight;
import com.belvatix.fluid.FluidKind;
import com.belvatix.fluid.FluidTank;
import com.belvatix.fluid.ModFluids;
import com.belvatix.multiblock.MultiblockController;
import com.belvatix.multiblock.MultiblockControllerEntity;
import com.belvatix.multiblock.MultiblockPattern;
import com.belvatix.multiblock.Multiblocks;
import com.belvatix.registry.PowerRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * The solar tower controller. It counts the heliostats around its receiver
 * once every five seconds and, while the tower is complete, heats coolant salt
 * with the heat the mirrors gather from the sky.
 */
public class SolarTowerBlockEntity extends MachineBlockEntity implements MultiblockControllerEntity {
    private static final int[] NO_SLOTS = new int[0];

    private final MultiblockController structure = new MultiblockController(Multiblocks.SOLAR_TOWER);

    /** Heat per mirror per tick in full sun. */
    private static final int HEAT_PER_MIRROR = 32;

    private int mirrors;
    /**
     * -100 makes the first formed tick count at once, since any game time t >= 0 gives t + 100 >=
     * 100.
     */
    private long countedAt = -100;

    public SolarTowerBlockEntity(BlockPos pos, BlockState state) {
        super(PowerRegistry.SOLAR_TOWER.get(), pos, state, 0);
    }

    @Override
    public MultiblockController structure() {
        return structure;
    }

    @Override
    public void checkStructure() {
        if (this.level != null) {
            structure.check(this.level, worldPosition, getBlockState().getValue(MachineBlock.FACING));
        }
    }

    public int mirrors() {
        return mirrors;
    }

    /** mB of salt heated last tick. */
    private int saltLastTick;

    public int saltLastTick() {
        return saltLastTick;
    }

    /** Heat gathered by the mirrors and not yet spent on salt. */
    private long heat;

    @Override
    public void serverTick(ServerLevel level) {
        // Reset each tick, so the status shows 0 while unformed or idle.
        saltLastTick = 0;
        Direction facing = getBlockState().getValue(MachineBlock.FACING);
        // Unformed: unlit and no work, but stored heat is kept.
        if (!structure.tick(level, worldPosition, facing)) {
            setLit(false);
            changedWhile(false);
            return;
        }
        // The mirror count is not saved; it is rescanned every 100 ticks,
        // and on the first formed tick.
        if (level.getGameTime() - countedAt >= 100) {
            countMirrors(level, facing);
        }
        BlockPos receiver = receiver(facing);
        // Heat accumulates up to a cap; rain halves what is gathered.
        if (Sunlight.bright(level) && mirrors > 0) {
            // In full sun 64 mirrors give 64 × 32 = 2048 heat before scaling.
            int gathered = Sunlight.scaled(level, receiver, mirrors * HEAT_PER_MIRROR);
            if (level.isRainingAt(receiver.above())) {
                gathered /= 2;
            }
            // The cap of 40960 heat is 640 mB of salt at 64 heat each.
            heat = Math.min(heat + gathered, 40960L);
        }
        heatSalt(level);
        // Lit while it is heating salt.
        setLit(saltLastTick > 0);
        changedWhile(saltLastTick > 0);
    }

    /**
     * Turns cold coolant salt from the input tanks into hot coolant salt in the
     * output tanks, one mB per 64 heat, limited by the salt available and the
     * room left for it.
     */
    private void heatSalt(ServerLevel level) {
        // Integer division keeps the remainder: 200 heat gives 3 mB and leaves 8 heat.
        int mb = (int) (heat / 64L); // 64 heat per mB
        if (mb <= 0) {
            return;
        }
        List<FluidTank> inputs = structure.inputTanks(level);
        List<FluidTank> outputs = structure.outputTanks(level);
        Fluid cold = ModFluids.get(FluidKind.COOLANT_SALT);
        Fluid hot = ModFluids.get(FluidKind.HOT_COOLANT_SALT);
        // Only tanks that hold cold salt count toward what is available.
        int available = inputs.stream().filter(t -> t.fluid() == cold).mapToInt(FluidTank::amount).sum();
        int room = FluidTank.room(outputs, hot);
        mb = Math.min(mb, Math.min(available, room));
        if (mb <= 0) {
            return;
        }
        // Drains tank by tank until mb is met; drain returns what it took.
        int left = mb;
        for (FluidTank tank : inputs) {
            if (left <= 0) {
                break;
            }
            if (tank.fluid() == cold) {
                left -= tank.drain(left);
            }
        }
        left = mb;
        for (FluidTank tank : outputs) {
            if (left <= 0) {
                break;
            }
            // Output tanks holding another fluid are skipped; empty tanks take hot salt.
            if (tank.amount() != 0 && tank.fluid() != hot) {
                continue;
            }
            left -= tank.fill(hot, left);
        }
        // Heat is charged only for salt actually moved; the rest carries over.
        heat -= (long) mb * 64L;
        saltLastTick = mb;
    }

    /** Where the mirrors converge: the receiver's block in the pattern. */
    private BlockPos receiver(Direction facing) {
        MultiblockPattern pattern = Multiblocks.SOLAR_TOWER;
        for (MultiblockPattern.Placement spot : pattern.placements()) {
            // The first 'R' in the pattern is the receiver; with none, the controller's own
            // position is used.
            if (spot.symbol() == 'R') {
                return pattern.toWorld(this.level, worldPosition, facing, spot.x(), spot.y(), spot.z());
            }
        }
        return worldPosition;
    }

    /** Receiver positions of the towers in each level, keyed by controller position. */
    private static final Map<Level, Map<BlockPos, BlockPos>> RECEIVERS =
            new WeakHashMap<>();

    @Override
    public void setRemoved() {
        super.setRemoved();
        if (this.level != null) {
            Map<BlockPos, BlockPos> receivers = RECEIVERS.get(this.level);
            if (receivers != null) {
                receivers.remove(worldPosition);
            }
        }
    }

    /** Whether this tower's receiver is nearer to the mirror than every other receiver. */
    private static boolean nearest(List<BlockPos> others, BlockPos receiver, BlockPos at) {
        double mine = receiver.distSqr(at);
        for (BlockPos other : others) {
            // A tie goes to the receiver with the lower packed position, so
            // two equidistant towers don't both count the mirror.
            double theirs = other.distSqr(at);
            // The tie-break makes the claim one-sided: of two equidistant receivers, only the one
            // with the lower packed position keeps the mirror.
            if (theirs < mine || (theirs == mine && other.asLong() < receiver.asLong())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Counts the heliostats with open sky around and below the receiver that
     * are nearer to this receiver than to any other loaded tower's, up to 64.
     */
    private void countMirrors(ServerLevel level, Direction facing) {
        this.countedAt = level.getGameTime();
        BlockPos receiver = receiver(facing);
        // Registers or refreshes this tower's receiver on every count, so others can see it.
        Map<BlockPos, BlockPos> receivers = RECEIVERS.computeIfAbsent(level, l -> new HashMap<>());
        receivers.put(worldPosition.immutable(), receiver.immutable());

        // Only receivers near this one can claim a mirror this one can see.
        final long reach = 108L * 16L;
        List<BlockPos> others = new ArrayList<>();
        for (Map.Entry<BlockPos, BlockPos> entry : receivers.entrySet()) {
            // Stale entries are ignored: unloaded positions, or ones no longer holding a tower.
            if (!entry.getKey().equals(worldPosition) && entry.getValue().distSqr(receiver) <= reach
                    && level.isLoaded(entry.getKey())
                    && level.getBlockEntity(entry.getKey()) instanceof SolarTowerBlockEntity) {
                others.add(entry.getValue());
            }
        }

        // Scan up to 12 blocks around the receiver, from its level downwards.
        int r = 12;
        int found = 0;
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        // At most 13 layers × 25 × 25 = 8125 positions, stopping as soon as 64 are found.
        for (int dy = -r; dy <= 0 && found < 64; dy++) {
            for (int dx = -r; dx <= r && found < 64; dx++) {
                for (int dz = -r; dz <= r && found < 64; dz++) {
                    at.set(receiver.getX() + dx, receiver.getY() + dy, receiver.getZ() + dz);
                    if (!level.isLoaded(at) || !level.getBlockState(at).is(PowerRegistry.HELIOSTAT.get())) {
                        continue;
                    }
                    // The same open-sky test as the solar panel: nothing may block above the
                    // mirror.
                    if (level.getHeight(Heightmap.Types.MOTION_BLOCKING, at.getX(), at.getZ()) > at.getY() + 1) {
                        continue;
                    }
                    // A mirror belongs to the nearest receiver only.
                    if (others.isEmpty() || nearest(others, receiver, at)) {
                        found++;
                    }
                }
            }
        }
        // Replaced on every count, so mirrors that were broken or lost to another tower drop out.
        this.mirrors = found;
    }

    @Override
    public @Nullable Component status() {
        if (!structure.isFormed()) {
            return Component.translatable("message.belvatix.multiblock_incomplete");
        }
        return Component.translatable("message.belvatix.solar_tower_status", mirrors, saltLastTick);
    }

    @Override
    public void addInfo(List<Component> lines) {
        lines.add(status());
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        return NO_SLOTS;
    }

    @Override
    public boolean canPlaceItemThroughFace(int index, ItemStack stack, @Nullable Direction dir) {
        return false;
    }

    @Override
    public boolean canTakeItemThroughFace(int index, ItemStack stack, Direction dir) {
        return false;
    }

    @Override
    protected Component getDefaultName() {
        return this.getBlockState().getBlock().getName();
    }

    @Override
    protected @Nullable AbstractContainerMenu createMenu(int id, Inventory inventory) {
        return null;
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // Heat is saved; the mirror count is recounted after loading.
        this.heat = in.getLongOr("heat", 0L);
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        out.putLong("heat", this.heat);
    }
}
