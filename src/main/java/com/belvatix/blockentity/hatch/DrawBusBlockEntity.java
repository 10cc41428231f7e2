package com.belvatix.blockentity.hatch;

import com.belvatix.block.MachineBlock;
import com.belvatix.depot.DepotBusLinks;
import com.belvatix.depot.DepotDrawBus;
import com.belvatix.depot.DepotTag;
import com.belvatix.registry.PowerRegistry;
import com.belvatix.storage.Stocked;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.jspecify.annotations.Nullable;

/** Output bus that mirrors a neighbouring storage block's stock in its own slots. */
public class DrawBusBlockEntity extends ItemBusBlockEntity {
    // What each slot currently shows and how many, to settle taken items against.
    private final @Nullable ItemResource[] shown;
    private final int[] shownCounts;
    /**
     * Stock change counter at the last mirror; MIN_VALUE means nothing is mirrored and forces a
     * refresh on the next tick.
     */
    private long seen = Long.MIN_VALUE;
    /**
     * Set while settle runs, so stacks() and setChanged do not react to the bus's own extraction.
     */
    private boolean settling;
    private @Nullable Stocked front;
    private @Nullable Direction frontFacing;
    private static final int[] NO_SLOTS = new int[0];

    public DrawBusBlockEntity(BlockPos pos, BlockState state) {
        super(PowerRegistry.DRAW_BUS_ENTITY.get(), pos, state);
        shown = new ItemResource[items.size()];
        shownCounts = new int[items.size()];
    }

    private Direction front() {
        return getBlockState().getValue(MachineBlock.FACING);
    }

    /** The neighbouring storage block we mirror, or null. */
    public @Nullable Stocked storage() {
        var facing = front();
        // The cached neighbour is reused only while it is not removed and the bus still faces the
        // same way; a rotated bus looks up again.
        if (front instanceof BlockEntity kept && !kept.isRemoved() && frontFacing == facing) {
            return front;
        }
        front = null;
        // An unloaded neighbour is treated as absent rather than loading its chunk.
        if (level == null || !level.isLoaded(worldPosition.relative(facing))) return null;
        front = level.getBlockEntity(worldPosition.relative(facing)) instanceof Stocked stocked
                ? stocked : null;
        frontFacing = facing;
        return front;
    }

    private @Nullable ResourceHandler<ItemResource> handler() {
        return level == null ? null : level.getCapability(
                Capabilities.Item.BLOCK, worldPosition.relative(front()), front().getOpposite());
    }

    // Depot mode: while a depot tag is linked or the depot stock is real, DepotDrawBus drives the slots.
    private final DepotDrawBus.Stock depotStock = new DepotDrawBus.Stock();
    private @Nullable DepotTag depotTag;

    public boolean depotMode() {
        return depotTag != null || depotStock.real();
    }

    @Override
    public void serverTick(ServerLevel level) {
        // Once a second, re-check which depot tag the bus sits on.
        if (level.getGameTime() % 20 == 0) {
            DepotTag was = depotTag;
            depotTag = DepotBusLinks.tagOn(level, worldPosition);
            // When a tag first appears and no depot stock has been loaded, the mirrored items are
            // cleared so they are not treated as depot stock.
            if (was == null && depotTag != null && !depotStock.real()) clearShown();
            if (depotMode()) DepotDrawBus.tick(level, this, depotStock, depotTag);
        }
        // This check runs every tick, not only on the once-a-second tag check.
        if (depotMode()) return; // depot stock is handled by DepotDrawBus
        var container = storage();
        if (container == null) {
            // Clears only once, because clearShown resets seen to MIN_VALUE.
            if (seen != Long.MIN_VALUE) clearShown(); // the storage went away
            return;
        }
        if (container.stockChanges() != seen) show(container); // stock changed since the last mirror
    }

    @Override
    public List<ItemStack> stacks() {
        // Refresh the mirror if the known storage's stock changed before the next server tick.
        if (!settling && level instanceof ServerLevel && !depotMode()
                && front instanceof BlockEntity kept && !kept.isRemoved()
                && frontFacing == front() && front.stockChanges() != seen) {
            show(front);
        }
        return super.stacks();
    }

    /** Mirror the storage's stock into our slots, one slot per resource. */
    private void show(Stocked container) {
        // Recorded before reading, so a later change gives a new counter and another mirror.
        seen = container.stockChanges();
        var handler = handler();
        int slot = 0;
        if (handler != null) {
            // Sum duplicate resources first: a storage may expose the same item in several slots.
            Map<ItemResource, Long> kinds = new LinkedHashMap<>();
            for (int t = 0; t < handler.size(); t++) {
                var resource = handler.getResource(t);
                if (!resource.isEmpty()) kinds.merge(resource, handler.getAmountAsLong(t), Long::sum);
            }
            for (var kind : kinds.entrySet()) {
                // Resources beyond our slot count are not shown.
                if (slot >= items.size()) break;
                var existing = items.get(slot);
                var stack = kind.getKey().toStack(1);
                int count = (int) Math.min(kind.getValue(), stack.getMaxStackSize());
                // A slot is rewritten only when its resource or count differs, so unchanged slots
                // keep their stack.
                if (!kind.getKey().equals(shown[slot]) || shownCounts[slot] != count
                        || existing.isEmpty() || existing.getCount() != count) {
                    stack.setCount(count);
                    items.set(slot, stack);
                    shown[slot] = kind.getKey();
                    shownCounts[slot] = count;
                }
                slot++;
            }
        }
        // Slots past the last resource are emptied and forgotten.
        for (; slot < items.size(); slot++) {
            if (shown[slot] != null || !items.get(slot).isEmpty()) {
                items.set(slot, ItemStack.EMPTY);
                shown[slot] = null;
                shownCounts[slot] = 0;
            }
        }
    }

    private void clearShown() {
        for (int slot = 0; slot < items.size(); slot++) items.set(slot, ItemStack.EMPTY);
        Arrays.fill(shown, null);
        Arrays.fill(shownCounts, 0);
        seen = Long.MIN_VALUE;
    }

    @Override
    public void setChanged() {
        super.setChanged();
        // depotStock can still be null while the superclass constructor runs.
        // In depot mode only the depot stock is told; external storage is not touched.
        if (depotStock != null && depotMode()) {
            depotStock.changed();
            return;
        }
        // The client never extracts from storage.
        if (settling || !(level instanceof ServerLevel)) return;
        // Settle on the server only; the flag keeps settle() from re-entering through setChanged.
        settling = true;
        try {
            settle();
        } finally {
            settling = false;
        }
    }

    /** Extract from the storage whatever was taken out of the mirrored slots. */
    private void settle() {
        ResourceHandler<ItemResource> handler = null;
        for (int slot = 0; slot < items.size(); slot++) {
            if (shown[slot] == null) continue; // only slots showing a stock resource
            var content = items.get(slot);
            // A slot holding something other than the shown resource counts as emptied.
            int left = content.isEmpty() || !ItemResource.of(content).equals(shown[slot])
                    ? 0 : content.getCount();
            // Example: shown 64, 40 left, so 24 are extracted. shownCounts then drops by what the
            // storage actually gave.
            int used = shownCounts[slot] - left;
            if (used > 0) {
                // The handler is fetched once, and only when something was taken.
                if (handler == null && (handler = handler()) == null) return; // storage is gone
                int got;
                try (var transaction = Transaction.openRoot()) {
                    got = handler.extract(shown[slot], used, transaction);
                    transaction.commit();
                }
                shownCounts[slot] -= got;
                if (got < used) seen = Long.MIN_VALUE; // storage had less: mirror again on the next tick
            }
            // Negative delta: nothing to extract.
        }
    }

    /** Number of slots currently showing a resource. */
    public int shownKinds() {
        int kinds = 0;
        for (var resource : shown) if (resource != null) kinds++;
        return kinds;
    }

    /**
     * Nothing can be inserted, and no face exposes slots to automation.
     */
    @Override public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction dir) { return false; }
    @Override public int[] getSlotsForFace(Direction side) { return NO_SLOTS; }

    // The depot marker persists; without it, loaded slots are cleared and mirrored again live.
    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        depotStock.setReal(input.getBooleanOr("depot_stocked", false));
        if (!depotStock.real()) clearShown();
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // Written only when true; a missing key loads as false.
        if (depotStock.real()) output.putBoolean("depot_stocked", true);
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // Outside depot mode the slots only mirror the storage, so clear them before removal.
        if (!depotStock.real()) clearShown();
        super.preRemoveSideEffects(pos, state);
    }
}
