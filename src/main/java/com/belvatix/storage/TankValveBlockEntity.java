/*
 * Each valve regularly searches its neighbours for an air interior enclosed by casing, glass or
 * same-tier valves, and stores the resulting box. Among the shell's valves, the one with the
 * lowest packed position becomes master. Its tank alone gets a capacity of interior volume times
 * mB per block, and every other valve gets capacity 0. A non-master valve that still holds fluid
 * hands it to the master on its next check. handler() routes fluid transfers to the master while
 * this valve is empty. Fluid amount, fluid type and box are sent to clients when they change, and
 * are kept in NBT and in an item component.
 */
package com.belvatix.storage;

import com.belvatix.block.FluidPipeBlock;
import com.belvatix.fluid.FluidTank;
import com.belvatix.registry.ModDataComponents;

import java.util.Objects;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.SimpleFluidContent;

import org.jspecify.annotations.Nullable;

public class TankValveBlockEntity extends BlockEntity {
    /**
     * Blocks in this common tag may stand in for casing anywhere in the shell.
     */
    public static final TagKey<Block> GLASS = TagKey.create(Registries.BLOCK,
            Identifier.fromNamespaceAndPath("c", "glass_blocks"));

    /**
     * Sync runs only on game ticks divisible by this value.
     */
    private static final int SYNC_INTERVAL = 5;

    private final MultiTank tank;
    private @Nullable BoundingBox inside;
    /** Valve holding the shared fluid; null while unformed. */
    private @Nullable BlockPos master;
    /**
     * Ticks left until the next structure check. It starts at 0, so the first server tick checks.
     */
    private int nextCheck;

    /** Tank whose capacity follows the formed structure; refuses fills once full. */
    public static final class MultiTank extends FluidTank {
        MultiTank(Predicate<Fluid> filter, Runnable onChange) {
            // Capacity starts at 0 and is set only through resize.
            super(0, filter, true, true, onChange);
        }

        void resize(int capacity) {
            // Contents are left as they are, so the amount can exceed capacity after shrinking,
            // for example to 0 on a valve that is no longer master.
            this.capacity = capacity;
        }

        @Override
        public int fill(Fluid fluid, int amount) {
            // While the amount is at or above capacity, no fluid is accepted at all, even if the
            // tank is overfull after a shrink.
            return amount() >= capacity() ? 0 : super.fill(fluid, amount);
        }
    }

    // Last state sent to clients.
    private Fluid syncedFluid = Fluids.EMPTY;
    /**
     * Starts at -1, so any non-negative amount differs from it and the first eligible tick sends
     * an update.
     */
    private int syncedAmount = -1;
    private @Nullable BoundingBox syncedInside;

    public TankValveBlockEntity(BlockPos pos, BlockState state) {
        super(StorageBlocks.TANK_VALVE_ENTITY.get(), pos, state);
        TankKind kind = kind(state);
        // Steel accepts every fluid. Wooden rejects fluids that FluidPipeBlock calls hot and
        // fluids lighter than air.
        this.tank = new MultiTank(fluid -> kind.anyFluid
                || (!FluidPipeBlock.isHot(fluid) && !fluid.getFluidType().isLighterThanAir()),
                this::setChanged);
    }

    private static TankKind kind(BlockState state) {
        // Any other block falls back to STEEL.
        return state.getBlock() instanceof TankValveBlock valve ? valve.kind : TankKind.STEEL;
    }

    public MultiTank tank() {
        return tank;
    }

    public @Nullable BoundingBox inside() {
        return inside;
    }

    /**
     * Returns the tank to use for fluid transfer: this valve's own while it holds fluid,
     * otherwise the master valve's.
     */
    public FluidTank handler() {
        if (tank.amount() > 0) {
            // Never hide fluid behind another valve (e.g. while this one is unformed).
            return tank;
        }
        // The master is used only when it is another, loaded valve. Otherwise transfers go to this
        // valve's own tank, which has capacity 0 unless it is master.
        if (master != null && !master.equals(worldPosition) && level != null
                && level.isLoaded(master) && level.getBlockEntity(master) instanceof TankValveBlockEntity other) {
            return other.tank;
        }
        return tank;
    }

    public void serverTick(ServerLevel level) {
        // With CHECK_INTERVAL 40, the structure is re-checked every 40 ticks.
        if (--nextCheck <= 0) {
            nextCheck = TankKind.CHECK_INTERVAL;
            check(level);
        }
        // Fluid type is compared by identity, and the box through Objects.equals because either
        // value may be null.
        if (level.getGameTime() % SYNC_INTERVAL == 0
                && (tank.amount() != syncedAmount || tank.fluid() != syncedFluid
                        || !Objects.equals(inside, syncedInside))) {
            syncedAmount = tank.amount();
            syncedFluid = tank.fluid();
            syncedInside = inside;
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /** Re-evaluates the interior from scratch and (un)locks the tank accordingly. */
    public void check(Level level) {
        BoundingBox box = null;
        // Every air neighbour is tried as an interior seed, and the first one that yields a valid
        // box is used.
        for (Direction direction : Direction.values()) {
            BlockPos seed = worldPosition.relative(direction);
            if (!airLoaded(level, seed)) {
                continue;
            }
            box = box(level, seed);
            if (box != null) {
                break;
            }
        }
        inside = box;

        // The master valve pools all fluid: the valve in the shell with the lowest packed
        // position, so every valve picks the same one.
        master = null;
        if (box != null) {
            // Walks the box grown by one on each side and skips interior cells, so only shell
            // cells, including edges and corners, are checked for valves.
            for (BlockPos pos : BlockPos.betweenClosed(
                    box.minX() - 1, box.minY() - 1, box.minZ() - 1,
                    box.maxX() + 1, box.maxY() + 1, box.maxZ() + 1)) {
                if (!box.isInside(pos) && level.getBlockState(pos).getBlock() instanceof TankValveBlock
                        && (master == null || pos.asLong() < master.asLong())) {
                    master = pos.immutable();
                }
            }
        }

        boolean active = box != null && worldPosition.equals(master);
        // For example, a 3x3x3 wooden interior gives 27 * 16,000 = 432,000 mB.
        int capacity = box == null ? 0
                : box.getXSpan() * box.getYSpan() * box.getZSpan() * kind(getBlockState()).perBlock;
        tank.resize(active ? capacity : 0);

        // Fluid left in a non-master valve is pushed to the master. The master's capacity is first
        // raised to at least the full capacity, in case the master has not run its own check yet.
        if (box != null && !active && tank.amount() > 0 && level.isLoaded(master)
                && level.getBlockEntity(master) instanceof TankValveBlockEntity other) {
            other.tank.resize(Math.max(other.tank.capacity(), capacity));
            handOver(other.tank);
        }
    }

    /**
     * Moves this tank's fluid into the target; with different fluids, the larger amount
     * ends up in the target.
     */
    private void handOver(MultiTank other) {
        // Same or no fluid in the target: the target takes as much as it accepts, and only that
        // much is drained here.
        if (other.amount() <= 0 || other.fluid().isSame(tank.fluid())) {
            int moved = other.fill(tank.fluid(), tank.amount());
            if (moved > 0) {
                tank.drain(moved);
            }
        } else if (tank.amount() > other.amount()) {
            Fluid swapFluid = other.fluid();
            int swapAmount = other.amount();
            other.setContents(tank.fluid(), tank.amount());
            tank.setContents(swapFluid, swapAmount);
        }
    }

    @Override
    protected void applyImplicitComponents(DataComponentGetter components) {
        super.applyImplicitComponents(components);
        // Restores fluid carried on a placed item stack.
        SimpleFluidContent content = components.getOrDefault(ModDataComponents.FLUID_CONTENT.get(),
                SimpleFluidContent.EMPTY);
        if (content.getAmount() <= 0) {
            return;
        }
        // Capacity is still 0 before the first check, so it is grown to fit the stored amount.
        tank.resize(Math.max(tank.capacity(), content.getAmount()));
        tank.setContents(content.getFluid(), content.getAmount());
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        if (tank.amount() > 0) {
            components.set(ModDataComponents.FLUID_CONTENT.get(),
                    SimpleFluidContent.copyOf(new FluidStack(tank.fluid(), tank.amount())));
        }
    }

    @Override
    public void removeComponentsFromTag(ValueOutput output) {
        // The fluid already travels in the FLUID_CONTENT component, so the NBT keys are dropped to
        // keep it from being stored twice.
        output.discard("fluid");
        output.discard("amount");
    }

    private @Nullable BoundingBox box(Level level, BlockPos seed) {
        int[] min = new int[3];
        int[] max = new int[3];
        for (int i = 0; i < 3; i++) {
            Direction.Axis axis = Direction.Axis.values()[i];
            Direction negative = Direction.fromAxisAndDirection(axis, Direction.AxisDirection.NEGATIVE);
            Direction positive = negative.getOpposite();
            int low = 0;
            // Counts air cells outward from the seed on each side of the axis. Each count stops
            // one step past MAX_INSIDE, which is enough to detect an interior that is too wide.
            while (low <= TankKind.MAX_INSIDE && airLoaded(level, seed.relative(negative, low + 1))) {
                low++;
            }
            int high = 0;
            while (high <= TankKind.MAX_INSIDE && airLoaded(level, seed.relative(positive, high + 1))) {
                high++;
            }
            // The span is both counts plus the seed itself. For example, 2 below and 3 above give
            // 6, within the limit of 7.
            if (low + high + 1 > TankKind.MAX_INSIDE) {
                return null;
            }
            min[i] = seed.get(axis) - low;
            max[i] = seed.get(axis) + high;
        }

        BoundingBox box = new BoundingBox(min[0], min[1], min[2], max[0], max[1], max[2]);
        TankKind kind = kind(getBlockState());
        Block casing = StorageBlocks.TANK_CASINGS.get(kind).get();
        // The counts only follow lines through the seed, so this full scan is what confirms a
        // solid air box and a complete shell.
        for (BlockPos pos : BlockPos.betweenClosed(
                box.minX() - 1, box.minY() - 1, box.minZ() - 1,
                box.maxX() + 1, box.maxY() + 1, box.maxZ() + 1)) {
            // An unloaded position anywhere rejects the structure rather than being assumed valid.
            if (!level.isLoaded(pos)) {
                return null;
            }
            BlockState state = level.getBlockState(pos);
            if (box.isInside(pos)) {
                if (!state.isAir()) {
                    return null;
                }
            } else if (!state.is(casing) && !state.is(GLASS)
                    && !(state.getBlock() instanceof TankValveBlock valve && valve.kind == kind)) {
                return null;
            }
        }
        return box;
    }

    private static boolean airLoaded(Level level, BlockPos pos) {
        // The load check comes first, so unloaded positions count as non-air instead of having
        // their block state read.
        return level.isLoaded(pos) && level.getBlockState(pos).isAir();
    }

    // -- client sync --

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The client receives the same fluid, amount and inside data that saveAdditional writes.
        return saveCustomOnly(registries);
    }

    // -- rendering --

    public AABB renderBounds() {
        // Grown by one block, the bounds cover the shell around the interior. An unformed valve
        // covers only its own block.
        return inside == null ? new AABB(worldPosition) : AABB.of(inside).inflate(1.0);
    }

    // -- persistence --

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A missing or unparsable id, or an unknown fluid, leaves the tank empty with amount 0.
        Fluid fluid = input.getString("fluid").map(Identifier::tryParse).map(BuiltInRegistries.FLUID::getValue)
                .orElse(Fluids.EMPTY);
        int amount = fluid == Fluids.EMPTY ? 0 : input.getIntOr("amount", 0);
        int[] box = input.getIntArray("inside").orElse(new int[0]);
        // Any array that is not exactly six ints is treated as unformed.
        inside = box.length == 6 ? new BoundingBox(box[0], box[1], box[2], box[3], box[4], box[5]) : null;
        // Grow the capacity so the saved fluid fits until the next structure check.
        tank.resize(Math.max(tank.capacity(), amount));
        tank.setContents(fluid, amount);
        // Forces a structure check on the next tick, so the loaded capacity and master are
        // replaced by fresh values.
        nextCheck = 0;
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        if (tank.amount() > 0) {
            // Nothing is written for an empty tank. On load this gives Fluids.EMPTY and amount 0.
            output.putString("fluid", BuiltInRegistries.FLUID.getKey(tank.fluid()).toString());
            output.putInt("amount", tank.amount());
        }
        if (inside != null) {
            // The order is min x, y, z, then max x, y, z, matching the order loadAdditional reads.
            output.putIntArray("inside", new int[] { inside.minX(), inside.minY(), inside.minZ(),
                    inside.maxX(), inside.maxY(), inside.maxZ() });
        }
    }
}
