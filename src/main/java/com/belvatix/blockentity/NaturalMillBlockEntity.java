package com.belvatix.blockentity;

import com.belvatix.block.MachineBlock;
import com.belvatix.block.RotaryMachineBlock;
import com.belvatix.registry.PowerRegistry;
import com.belvatix.rotation.RotationNet;
import com.belvatix.rotation.RotationNode;
import com.belvatix.space.SpaceEnvironment;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

import org.jspecify.annotations.Nullable;

/**
 * A windmill or water mill: offers rotation power measured from the blocks its rotor sweeps,
 * shared with any overlapping mills of the same kind.
 */
public class NaturalMillBlockEntity extends MachineBlockEntity implements RotationNode {
    private static final int[] NO_SLOTS = new int[0];

    /** True for windmills, false for water mills — one class, the block's {@link RotaryMachineBlock.Kind} decides. */
    private final boolean wind;
    /**
     * Last measured output; stays 0 until the first re-measure in serverTick.
     */
    private int rp;
    /** RP drawn from this mill, stamped with the tick it was drawn in. */
    private int drawn;
    private long drawnAt = -1;

    public NaturalMillBlockEntity(BlockPos pos, BlockState state) {
        super(PowerRegistry.NATURAL_MILL_ENTITY.get(), pos, state, 0);
        // The block must be a RotaryMachineBlock, or this cast throws; the kind is read once and
        // fixed for this entity's life.
        this.wind = ((RotaryMachineBlock) state.getBlock()).kind == RotaryMachineBlock.Kind.WINDMILL;
    }

    public int rp() {
        return rp;
    }

    // --- Power --------------------------------------------------------------

    /**
     * Wind output: a base speed that rises by one per 8 blocks above sea level (clamped to
     * 2..16), scaled by the weather and by the share of swept blocks that are open air.
     */
    public static int windRp(int y, int seaLevel, int openFaces, int totalFaces, boolean raining, boolean thundering) {
        // Guards the division below when none of the swept blocks is loaded.
        if (totalFaces <= 0) {
            return 0;
        }
        // For example, 20 above sea level gives 4 + 2 = 6; floorDiv rounds down, so 1 below gives
        // 3. The floor of 2 is reached 9 below, and the cap of 16 at 96 above.
        int windSpeed = Math.clamp(4 + Math.floorDiv(y - seaLevel, 8), 2, 16);
        int weather = thundering ? 200 : raining ? 150 : 100;
        // Multiplying before dividing keeps precision. Speed 6 in rain with 20 of 25 open gives
        // 6*150*20/2500 = 7, floored.
        return windSpeed * weather * openFaces / (100 * totalFaces);
    }

    /** Two per block of flowing water, capped at 18. */
    public static int waterRp(int openFaces) {
        // The 3x3 water sweep has at most 9 blocks, so 9 flowing blocks give exactly the cap.
        return Math.min(18, openFaces * 2);
    }

    /** Scans the loaded blocks in front of the mill: open air for wind, flowing (non-source) water otherwise. */
    public int measure(ServerLevel level) {
        Direction facing = getBlockState().getValue(MachineBlock.FACING);
        Direction right = facing.getClockWise();
        // The sweep is 5x5 for wind and 3x3 for water, upright, across the facing.
        int radius = wind ? 2 : 1;
        int total = 0;
        int open = 0;
        int flowing = 0;
        BlockPos centre = worldPosition.relative(facing);
        for (int r = -radius; r <= radius; r++) {
            for (int u = -radius; u <= radius; u++) {
                BlockPos at = centre.relative(right, r).above(u);
                // Unloaded blocks count toward neither total nor open, so the wind share is over
                // loaded blocks only.
                if (!level.isLoaded(at)) {
                    continue;
                }
                total++;
                if (wind) {
                    if (level.getBlockState(at).isAir()) {
                        open++;
                    }
                } else {
                    FluidState fluid = level.getFluidState(at);
                    if (fluid.is(FluidTags.WATER) && !fluid.isSource()) {
                        flowing++;
                    }
                }
            }
        }
        // A second mill cutting through your sweep costs you, whichever side it points.
        int sweepers = 1 + crowd(level, facing, radius);
        if (!wind) {
            return waterRp(flowing) / sweepers;
        }
        // No wind under a ceiling or without air.
        if (level.dimensionType().hasCeiling() || SpaceEnvironment.isAirless(level)) {
            return 0;
        }
        // Weather only counts when the hub can see the sky.
        boolean exposed = level.canSeeSky(worldPosition.above());
        return windRp(worldPosition.getY(), level.getSeaLevel(), open, total,
                exposed && level.isRaining(), exposed && level.isThundering()) / sweepers;
    }

    /** Counts the other nearby mills of the same kind whose sweep overlaps this one's. */
    private int crowd(ServerLevel level, Direction facing, int radius) {
        Direction right = facing.getClockWise();
        // Candidate hubs are searched up to twice the radius sideways and vertically, from
        // radius blocks behind the hub to radius + 1 ahead; sweepsOverlap gives the exact answer.
        int reach = radius * 2;
        int found = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int depth = -radius; depth <= radius + 1; depth++) {
            for (int r = -reach; r <= reach; r++) {
                for (int u = -reach; u <= reach; u++) {
                    // Skips this mill's own hub.
                    if (depth == 0 && r == 0 && u == 0) {
                        continue;
                    }
                    pos.setWithOffset(worldPosition,
                            facing.getStepX() * depth + right.getStepX() * r, u,
                            facing.getStepZ() * depth + right.getStepZ() * r);
                    if (!level.isLoaded(pos)) {
                        continue;
                    }
                    BlockState state = level.getBlockState(pos);
                    // Same block and same kind are both required, so a windmill never crowds a
                    // water mill.
                    if (state.getBlock() != getBlockState().getBlock()
                            || !(level.getBlockEntity(pos) instanceof NaturalMillBlockEntity other)
                            || other.wind != this.wind) {
                        continue;
                    }
                    if (sweepsOverlap(worldPosition, facing, pos,
                            state.getValue(MachineBlock.FACING), radius)) {
                        found++;
                    }
                }
            }
        }
        return found;
    }

    /**
     * Whether the swept squares of two same-radius mills overlap, each centred one block in
     * front of its hub; touching edges count.
     */
    public static boolean sweepsOverlap(BlockPos a, Direction af, BlockPos b, Direction bf, int radius) {
        // Both squares span plus or minus radius vertically, so hubs farther apart than 2*radius
        // cannot meet.
        if (Math.abs(a.getY() - b.getY()) > 2 * radius) {
            return false;
        }
        // Along its facing axis a sweep is one block thick (half-width 0); across it, half-width
        // is radius. Two north-facing windmills 4 apart in x: 4 <= 2+2, so they overlap.
        return near(a.getX() + af.getStepX(), af.getAxis() == Direction.Axis.X ? 0 : radius,
                b.getX() + bf.getStepX(), bf.getAxis() == Direction.Axis.X ? 0 : radius)
                && near(a.getZ() + af.getStepZ(), af.getAxis() == Direction.Axis.Z ? 0 : radius,
                b.getZ() + bf.getStepZ(), bf.getAxis() == Direction.Axis.Z ? 0 : radius);
    }

    private static boolean near(int a, int ra, int b, int rb) {
        return Math.abs(a - b) <= ra + rb;
    }

    // --- The offer ----------------------------------------------------------

    @Override
    public int offer() {
        return rp;
    }

    @Override
    public void drawn(int drawn) {
        this.drawn = drawn;
        // With no level the stamp is -1, which never matches a game time, so addInfo shows 0.
        this.drawnAt = level == null ? -1 : level.getGameTime();
    }

    @Override
    public void serverTick(ServerLevel level) {
        // Re-measure once a second, staggered by position.
        if ((level.getGameTime() + worldPosition.asLong()) % 20 == 0) {
            this.rp = measure(level);
        }
        // The net is ticked every tick, not only on re-measure ticks.
        RotationNet.get(level).tick(level, worldPosition);
        setLit(rp > 0);
    }

    @Override
    public void addInfo(List<Component> out) {
        // Nothing drawn this tick shows as 0, not last tick's number.
        int work = level != null && drawnAt == level.getGameTime() ? drawn : 0;
        out.add(Component.translatable(wind ? "message.belvatix.windmill_status"
                : "message.belvatix.water_mill_status", rp, work));
    }

    // --- No item access -----------------------------------------------------

    @Override
    public int[] getSlotsForFace(Direction side) {
        return NO_SLOTS;
    }

    @Override
    public boolean canPlaceItemThroughFace(int index, ItemStack stack, @Nullable Direction side) {
        return false;
    }

    @Override
    public boolean canTakeItemThroughFace(int index, ItemStack stack, Direction side) {
        return false;
    }

    @Override
    protected Component getDefaultName() {
        return getBlockState().getBlock().getName();
    }

    @Override
    protected @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        return null;
    }
}
