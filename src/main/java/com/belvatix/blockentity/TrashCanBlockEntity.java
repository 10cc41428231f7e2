package com.belvatix.blockentity;

import com.belvatix.registry.PowerRegistry;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jspecify.annotations.Nullable;

/**
 * A trash can: voids any items and fluids handed to it, counts what it has taken, and can be told
 * to only take — or, flipped, refuse — one particular item and one particular fluid.
 *
 * Nothing of either kind is ever stored.
 */
public class TrashCanBlockEntity extends BlockEntity implements InfoProvider {

    /**
     * Slot count of the screen's 9x1 chest menu. Bin reports this many slots, though none ever
     * holds anything.
     */
    public static final int SLOTS = 9;

    /** The item it voids, or — inverted — the one it refuses. Null is "anything goes". */
    private @Nullable Item filterItem;
    /**
     * Null means any fluid, as with filterItem.
     */
    private @Nullable Fluid filterFluid;
    /** Inverted: refuse ONLY the filtered item and fluid, void everything else. */
    private boolean blacklist;

    /** Running totals of what has been voided. */
    private long itemsVoided, mbVoided;

    /** Rolls the totals back when a transaction is aborted. */
    private final SnapshotJournal<long[]> counts = new SnapshotJournal<>() {
        // Both totals sit in one array: index 0 is items, index 1 is mB.
        @Override protected long[] createSnapshot() { return new long[] {itemsVoided, mbVoided}; }
        @Override protected void revertToSnapshot(long[] s) { itemsVoided = s[0]; mbVoided = s[1]; }
        // The entity is marked dirty once, when the outermost transaction commits, not on each
        // insert.
        @Override protected void onRootCommit(long[] original) { setChanged(); }
    };

    /** Handlers with one always-empty slot; everything inserted is voided. */
    private final ResourceHandler<ItemResource> items = new Items();
    private final ResourceHandler<FluidResource> fluids = new Fluids();

    public TrashCanBlockEntity(BlockPos pos, BlockState state) {
        super(PowerRegistry.TRASH_CAN_ENTITY.get(), pos, state);
    }

    public ResourceHandler<ItemResource> items() { return items; }
    public ResourceHandler<FluidResource> fluids() { return fluids; }

    public long itemsVoided() { return itemsVoided; }
    public long mbVoided() { return mbVoided; }

    /** Whether the current filter lets this particular thing in. The one place the inversion is decided. */
    public boolean takes(ItemResource resource) {
        // With no filter everything is taken. Otherwise a match is taken unless blacklisted. With
        // stone as the filter, the normal mode takes stone and refuses dirt; blacklist mode does
        // the opposite.
        return filterItem == null || resource.is(filterItem) != blacklist;
    }

    public boolean takes(FluidResource resource) {
        return filterFluid == null || resource.getFluid().isSame(filterFluid) != blacklist;
    }

    /**
     * Set the item filter, or clear it when the given item is the one already there.
     *
     * @return the new filter item, or null if it was cleared
     */
    public @Nullable Item setFilter(Item item) {
        // Passing the same item again turns the filter off; any other item replaces it. Items are
        // compared by identity.
        filterItem = filterItem == item ? null : item;
        setChanged();
        return filterItem;
    }

    public void setFilter(@Nullable Fluid fluid) {
        // Unlike the item filter, this never toggles. Passing null is how the fluid filter is
        // cleared.
        this.filterFluid = fluid;
        setChanged();
    }

    public boolean toggleBlacklist() {
        this.blacklist = !blacklist;
        setChanged();
        return blacklist;
    }

    /** Adds fluid poured in directly to the voided total. */
    public void pour(int mb) {
        // Bypasses the journal, so no transaction rolls this total back.
        this.mbVoided += mb;
        setChanged();
    }

    public MenuProvider menu() {
        // A new Bin is made for each screen. It holds no state of its own and writes straight into
        // this entity's totals.
        return new SimpleMenuProvider(
                (id, inv, player) -> new ChestMenu(MenuType.GENERIC_9x1, id, inv, new Bin(), 1),
                getBlockState().getBlock().getName());
    }

    /**
     * The container behind the screen: always reads empty, and whatever is put in a slot is voided.
     */
    private final class Bin implements Container {
        @Override public int getContainerSize() { return SLOTS; }
        @Override public boolean isEmpty() { return true; }
        @Override public ItemStack getItem(int slot) { return ItemStack.EMPTY; }
        @Override public ItemStack removeItem(int slot, int amount) { return ItemStack.EMPTY; }
        @Override public ItemStack removeItemNoUpdate(int slot) { return ItemStack.EMPTY; }
        @Override public void setItem(int slot, ItemStack stack) {
            // Setting something is throwing it away.
            if (stack.isEmpty()) return;
            // Empty stacks are ignored so clearing a slot adds nothing. A stack is counted, not
            // stored, and getItem keeps returning empty.
            itemsVoided += stack.getCount();
            TrashCanBlockEntity.this.setChanged();
        }
        /**
         * Dirtiness is set on the block entity in setItem instead.
         */
        @Override public void setChanged() { }
        @Override public boolean stillValid(Player player) {
            // 64 is 8 squared. The screen stays valid only while the player is within 8 blocks of
            // the can's centre and the can is not removed.
            return !TrashCanBlockEntity.this.isRemoved()
                    && player.distanceToSqr(Vec3.atCenterOf(TrashCanBlockEntity.this.worldPosition)) <= 64;
        }
        @Override public void clearContent() { }
    }

    // --- items --------------------------------------------------------------------------------

    private final class Items implements ResourceHandler<ItemResource> {
        @Override public int size() { return 1; }
        @Override public ItemResource getResource(int index) { return ItemResource.EMPTY; }
        @Override public long getAmountAsLong(int index) { return 0; }
        @Override public long getCapacityAsLong(int index, ItemResource resource) { return Integer.MAX_VALUE; }
        /**
         * Uses the same rule as insert, so a validity check agrees with what insert will accept.
         */
        @Override public boolean isValid(int index, ItemResource resource) { return takes(resource); }

        @Override
        public int insert(int index, ItemResource resource, int amount, TransactionContext transaction) {
            // Refuses empty resources, non-positive amounts and filtered-out resources by
            // returning 0.
            if (resource.isEmpty() || amount <= 0 || !takes(resource)) return 0;
            // Snapshot before changing the total so an aborted transaction restores it.
            counts.updateSnapshots(transaction);
            itemsVoided += amount;
            return amount; // Accepted and destroyed: nothing is held.
        }

        @Override
        public int extract(int index, ItemResource resource, int amount, TransactionContext transaction) {
            return 0;      // Nothing is ever kept, so there is never anything to give back.
        }
    }

    // --- fluids -------------------------------------------------------------------------------

    private final class Fluids implements ResourceHandler<FluidResource> {
        @Override public int size() { return 1; }
        @Override public FluidResource getResource(int index) { return FluidResource.EMPTY; }
        @Override public long getAmountAsLong(int index) { return 0; }
        @Override public long getCapacityAsLong(int index, FluidResource resource) { return Integer.MAX_VALUE; }
        @Override public boolean isValid(int index, FluidResource resource) { return takes(resource); }

        @Override
        public int insert(int index, FluidResource resource, int amount, TransactionContext transaction) {
            // Same rules as the item handler; amounts are mB.
            if (resource.isEmpty() || amount <= 0 || !takes(resource)) return 0;
            counts.updateSnapshots(transaction);
            mbVoided += amount;
            return amount;
        }

        @Override
        public int extract(int index, FluidResource resource, int amount, TransactionContext transaction) {
            return 0;
        }
    }

    @Override
    public void addInfo(List<Component> lines) {
        lines.add(Component.translatable("gui.belvatix.trash_can_voided", itemsVoided, mbVoided));
        if (filterItem != null || filterFluid != null) {
            Component item = filterItem == null ? Component.translatable("gui.belvatix.trash_can_any")
                    : filterItem.getDefaultInstance().getHoverName();
            Component fluid = filterFluid == null ? Component.translatable("gui.belvatix.trash_can_any")
                    : filterFluid.getFluidType().getDescription();
            lines.add(Component.translatable(blacklist
                    ? "gui.belvatix.trash_can_all_but" : "gui.belvatix.trash_can_only", item, fluid));
        }
    }

    // --- persistence --------------------------------------------------------------------------

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A missing or unparsable id leaves no item filter.
        filterItem = input.getString("filter_item").map(Identifier::tryParse).flatMap(BuiltInRegistries.ITEM::getOptional).orElse(null);
        // The empty fluid counts as no filter, so it loads as "any fluid".
        filterFluid = input.getString("filter_fluid").map(Identifier::tryParse).map(BuiltInRegistries.FLUID::getValue)
                .filter(f -> f != net.minecraft.world.level.material.Fluids.EMPTY).orElse(null);
        blacklist = input.getBooleanOr("blacklist", false);
        itemsVoided = input.getLongOr("items_voided", 0);
        mbVoided = input.getLongOr("mb_voided", 0);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // Filters are saved by registry id and only when set. A missing key means no filter on
        // load.
        if (filterItem != null) output.putString("filter_item", BuiltInRegistries.ITEM.getKey(filterItem).toString());
        if (filterFluid != null) output.putString("filter_fluid", BuiltInRegistries.FLUID.getKey(filterFluid).toString());
        // Only written when true; load defaults to false.
        if (blacklist) output.putBoolean("blacklist", true);
        output.putLong("items_voided", itemsVoided);
        output.putLong("mb_voided", mbVoided);
    }
}
