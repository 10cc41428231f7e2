// Stand-in for the host: an item handler over a plain container's slots; changes are journaled and the container is marked changed on commit;
// the host gives it to the game's chests and barrels on every side.
package net.neoforged.neoforge.transfer.item;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.TransferPreconditions;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public class VanillaContainerWrapper extends SnapshotJournal<ItemStack[]> implements ResourceHandler<ItemResource> {
    protected final Container container;

    protected VanillaContainerWrapper(Container container) {
        this.container = container;
    }

    public static ResourceHandler<ItemResource> of(Container container) {
        return new VanillaContainerWrapper(container);
    }

    public static void register(RegisterCapabilitiesEvent event) {
        // Only chests and barrels are registered here, and a chest's handler covers just its own
        // block entity, whereas NeoForge joins both halves of a double chest.
        event.registerBlock(Capabilities.Item.BLOCK, (level, pos, state, be, side) ->
                level.getBlockEntity(pos) instanceof Container container ? of(container) : null, Blocks.CHEST, Blocks.BARREL);
    }

    protected int slot(int index) {
        return index;
    }

    protected boolean canInsert(int slot, ItemStack stack) {
        return container.canPlaceItem(slot, stack);
    }

    protected boolean canExtract(int slot, ItemStack stack) {
        return true;
    }

    @Override
    public int size() {
        return container.getContainerSize();
    }

    @Override
    public ItemResource getResource(int index) {
        return ItemResource.of(container.getItem(slot(index)));
    }

    @Override
    public long getAmountAsLong(int index) {
        return container.getItem(slot(index)).getCount();
    }

    @Override
    public long getCapacityAsLong(int index, ItemResource resource) {
        return resource.isEmpty() ? container.getMaxStackSize() : container.getMaxStackSize(resource.toStack(1));
    }

    @Override
    public boolean isValid(int index, ItemResource resource) {
        return resource.isEmpty() || container.canPlaceItem(slot(index), resource.toStack(1));
    }

    @Override
    public int insert(int index, ItemResource resource, int amount, TransactionContext transaction) {
        TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
        int slot = slot(index);
        ItemStack current = container.getItem(slot);
        if (!current.isEmpty() && !resource.matches(current)) return 0;
        if (!canInsert(slot, resource.toStack(amount))) return 0;
        int inserted = Math.min(amount, (int) getCapacityAsLong(index, resource) - current.getCount());
        if (inserted <= 0) return 0;
        updateSnapshots(transaction);
        container.setItem(slot, resource.toStack(current.getCount() + inserted));
        return inserted;
    }

    @Override
    public int extract(int index, ItemResource resource, int amount, TransactionContext transaction) {
        TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
        int slot = slot(index);
        ItemStack current = container.getItem(slot);
        if (current.isEmpty() || !resource.matches(current) || !canExtract(slot, current)) return 0;
        int extracted = Math.min(amount, current.getCount());
        if (extracted <= 0) return 0;
        updateSnapshots(transaction);
        container.setItem(slot, extracted == current.getCount() ? ItemStack.EMPTY : current.copyWithCount(current.getCount() - extracted));
        return extracted;
    }

    @Override
    protected ItemStack[] createSnapshot() {
        ItemStack[] copy = new ItemStack[size()];
        for (int i = 0; i < copy.length; i++) copy[i] = container.getItem(slot(i)).copy();
        return copy;
    }

    @Override
    protected void revertToSnapshot(ItemStack[] snapshot) {
        for (int i = 0; i < snapshot.length; i++) container.setItem(slot(i), snapshot[i]);
    }

    @Override
    protected void onRootCommit(ItemStack[] originalState) {
        container.setChanged();
    }
}
