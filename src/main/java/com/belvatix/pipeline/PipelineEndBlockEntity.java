/*
 * Moves items or fluid from a pipeline inlet to the outlets its line reaches, and from each outlet
 * into the block it faces. Each server tick branches on whether this end is an inlet. An inlet
 * asks the level's Pipelines index for its outlets and splits a per-round budget across them,
 * starting from a rotating turn. An outlet empties its buffer through the item capability or the
 * FluidNet. Item ends buffer in nine container slots and fluid ends in a 32000 tank. The tank
 * contents and the turn are saved and loaded with the block.
 */
package com.belvatix.pipeline;

import com.belvatix.block.MachineBlock;
import com.belvatix.blockentity.InfoProvider;
import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.fluid.FluidNet;
import com.belvatix.fluid.FluidTank;
import com.belvatix.registry.PowerRegistry;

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
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.ResourceHandlerUtil;
import net.neoforged.neoforge.transfer.item.ItemResource;

import org.jspecify.annotations.Nullable;

/**
 * Both ends of a pipeline line: the inlet accepts items or fluid and sends them down the line, the
 * outlet receives them and delivers to the block it faces. Item ends hold nine slots and fluid ends
 * a tank, used as a transfer buffer.
 */
public class PipelineEndBlockEntity extends MachineBlockEntity {

    public static final int SLOTS = 9;
    /**
     * Item ends expose every slot index 0 to 8 on every side, and fluid ends expose none.
     */
    private static final int[] ALL_SLOTS = IntStream.range(0, SLOTS).toArray();
    private static final int[] NO_SLOTS = new int[0];

    private final PipelineKind kind;
    private final boolean inlet;
    private final @Nullable FluidTank tank;
    /** Round robin position, so several outlets share the line. */
    private int turn;

    public PipelineEndBlockEntity(BlockPos worldPosition, BlockState blockState) {
        this(PowerRegistry.PIPELINE_END.get(), worldPosition, blockState);
    }

    protected PipelineEndBlockEntity(
            BlockEntityType<?> type,
            BlockPos worldPosition,
            BlockState blockState
    ) {
        // The slot count is read from the block before the fields exist, so item ends get nine
        // slots and fluid and energy ends get zero; the state must belong to a PipelineEndBlock or
        // the cast fails.
        super(type, worldPosition, blockState, ((PipelineEndBlock) blockState.getBlock()).kind == PipelineKind.ITEM ? SLOTS : 0);
        PipelineEndBlock block = (PipelineEndBlock) blockState.getBlock();
        kind = block.kind;
        inlet = block.inlet;
        // Only FLUID ends get a tank; the fluid paths below dereference it and rely on the kind
        // check that selects them.
        tank = kind == PipelineKind.FLUID ? new FluidTank(32_000, fluid -> true, inlet, !inlet, this::setChanged) : null;
    }

    public PipelineKind kind() {
        return kind;
    }

    public @Nullable FluidTank tank() {
        return tank;
    }

    protected boolean inlet() {
        return inlet;
    }

    protected int turn() {
        return turn;
    }

    /** Advances the round robin position to the next of the given number of outlets. */
    protected void nextTurn(int outlets) {
        // With three outlets, turn 2 wraps to 0; zero outlets would divide by zero.
        turn = (turn + 1) % outlets;
    }

    @Override
    public void serverTick(ServerLevel level) {
        if (inlet) {
            send(level);
        } else {
            deliver(level);
        }
    }

    private void send(ServerLevel level) {
        // Items are sent once a second; fluids every tick.
        if (kind == PipelineKind.ITEM && level.getGameTime() % 20 != 0) {
            return;
        }

        // The list may be empty, and it may hold positions that no longer carry a matching outlet.
        List<BlockPos> outlets = Pipelines.get(level).outlets(worldPosition);
        // Each round may move at most 64 items once a second, or 1000 fluid per tick.
        int budget = kind == PipelineKind.ITEM ? 64 : 1000;
        int sent = 0;
        for (int i = 0; i < outlets.size() && sent < budget; i++) {
            // The scan starts at turn, so with three outlets and turn 1 the order is 1, 2, 0, and
            // earlier ones get first claim on the budget.
            BlockPos pos = outlets.get((turn + i) % outlets.size());
            // Unloaded or mismatched positions are skipped, but they still take a place in the
            // rotation.
            if (level.isLoaded(pos)
                    && level.getBlockEntity(pos) instanceof PipelineEndBlockEntity outlet
                    && !outlet.inlet
                    && outlet.kind == kind) {
                // Only the remaining budget is offered, so the total sent never exceeds the
                // budget.
                sent += kind == PipelineKind.ITEM ? sendItems(outlet, budget - sent) : sendFluid(outlet, budget - sent);
            }
        }
        if (!outlets.isEmpty()) {
            // The turn advances once per round even if nothing moved; the modulo above still holds
            // if the list later shrinks.
            turn = (turn + 1) % outlets.size();
        }
        setLit(sent > 0);
    }

    private int sendItems(PipelineEndBlockEntity outlet, int limit) {
        int sent = 0;
        for (int i = 0; i < items.size() && sent < limit; i++) {
            ItemStack stack = items.get(i);
            if (stack.isEmpty()) {
                continue;
            }

            // Only what the outlet accepted is removed, so any leftover stays in this slot for a
            // later round.
            int moved = outlet.take(stack, Math.min(limit - sent, stack.getCount()));
            stack.shrink(moved);
            sent += moved;
        }
        if (sent > 0) {
            setChanged();
        }
        return sent;
    }

    /** Slot filling helper for the outlet side of items. Returns the amount actually taken. */
    private int take(ItemStack stack, int count) {
        int left = count;
        // The first pass tops up matching stacks and the second fills empty slots, so items merge
        // before using new slots.
        for (boolean empty : new boolean[]{false, true}) {
            for (int i = 0; i < items.size() && left > 0; i++) {
                ItemStack here = items.get(i);
                if (!empty && !here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack)) {
                    // With 60 of 64 already here and 10 left, n is 4 and 6 remain for later slots.
                    int n = Math.min(left, here.getMaxStackSize() - here.getCount());
                    here.grow(n);
                    left -= n;
                } else if (empty && here.isEmpty()) {
                    int n = Math.min(left, stack.getMaxStackSize());
                    // A separate copy is stored, so the sender shrinking its own stack afterwards
                    // does not change this slot.
                    items.set(i, stack.copyWithCount(n));
                    left -= n;
                }
            }
        }
        if (left < count) {
            setChanged();
        }
        return count - left;
    }

    private int sendFluid(PipelineEndBlockEntity outlet, int limit) {
        // An empty tank returns 0 before its fluid is offered to the outlet.
        if (tank.amount() == 0) {
            return 0;
        }

        // Draw only what the outlet accepts.
        return tank.drain(outlet.tank.fill(tank.fluid(), Math.min(limit, tank.amount())));
    }

    private void deliver(ServerLevel level) {
        Direction front = getBlockState().getValue(MachineBlock.FACING);
        if (kind == PipelineKind.ITEM) {
            // Items are pushed out every ten ticks.
            if (level.getGameTime() % 10 != 0) {
                return;
            }

            // The source is this outlet's own inventory seen from its front; the target is the
            // neighbour in front, seen from the side facing back.
            ResourceHandler<ItemResource> source = level.getCapability(Capabilities.Item.BLOCK, worldPosition, front);
            ResourceHandler<ItemResource> target = level.getCapability(Capabilities.Item.BLOCK, worldPosition.relative(front), front.getOpposite());
            // Each push moves up to 64 items; the outlet may extract here because
            // canTakeItemThroughFace allows it only for outlets.
            ResourceHandlerUtil.moveStacking(source, target, item -> true, 64, null);
        } else if (tank.amount() > 0) {
            // Only the amount the network reports as pushed is drained, so the rest stays for the
            // next tick.
            tank.drain(FluidNet.get(level).push(level, worldPosition, tank.fluid(), tank.amount(), front));
        }

    }

    @Override
    public void addInfo(List<Component> lines) {
        // These rates are the same constants as the budgets in send.
        lines.add(kind == PipelineKind.ITEM
                ? Component.translatable("gui.belvatix.item_pipeline_rate", 64)
                : Component.translatable("gui.belvatix.fluid_pipeline_rate", 1000));
        // The outlet count is only known on the server, where the Pipelines index exists.
        if (inlet && level instanceof ServerLevel server) {
            int outlets = Pipelines.get(server).outlets(worldPosition).size();
            lines.add(Component.translatable("gui.belvatix.pipeline_outlets", outlets));
        }
        if (tank != null) {
            lines.add(InfoProvider.fluid(tank));
        }
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        return kind == PipelineKind.ITEM ? ALL_SLOTS : NO_SLOTS;
    }

    /**
     * Only inlets accept items inserted from outside.
     */
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
        return inlet;
    }

    /**
     * Only outlets let items be extracted.
     */
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        return !inlet;
    }

    protected Component getDefaultName() {
        return getBlockState().getBlock().getName();
    }

    protected @Nullable AbstractContainerMenu createMenu(int containerId, Inventory playerInventory) {
        return null;
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        if (tank != null) {
            // A missing fluid key falls back to empty, and an empty fluid forces the amount to 0.
            Fluid fluid = input.getString("fluid").map(Identifier::tryParse).map(BuiltInRegistries.FLUID::getValue).orElse(Fluids.EMPTY);
            tank.setContents(fluid, fluid == Fluids.EMPTY ? 0 : input.getIntOr("amount", 0));
        }
        turn = input.getIntOr("turn", 0);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // An empty tank writes nothing, which loads back as empty through the defaults above.
        if (tank != null && tank.amount() > 0) {
            output.putString("fluid", BuiltInRegistries.FLUID.getKey(tank.fluid()).toString());
            output.putInt("amount", tank.amount());
        }
        output.putInt("turn", turn);
    }
}
