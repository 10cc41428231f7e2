package com.belvatix.blockentity;

import com.belvatix.block.BulkChestBlock;
import com.belvatix.qol.StorageModes;
import com.belvatix.registry.ModBlockEntities;
import com.belvatix.registry.ModDataComponents;
import com.belvatix.storage.BulkItemStorage;
import com.belvatix.storage.Stocked;
import com.belvatix.util.Counts;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.item.ItemResource;

/**
 * Stores a large amount of a single item type.
 */
public class BulkChestBlockEntity extends BlockEntity implements InfoProvider, Stocked {

    private final BulkItemStorage storage;

    /** Change counter, bumped on every change so stock readers can cache counts. */
    private long changes;

    @Override
    public long stockChanges() {
        return changes;
    }

    @Override
    public void setChanged() {
        changes++;
        super.setChanged();
    }

    /** Storage settings such as void-overflow. */
    public final StorageModes modes = new StorageModes();

    public void serverTick(ServerLevel level) {
        modes.tickChest(this, level);
        var now = storage.contents();
        if (
            level.getGameTime() % 10 == 0
            && (now.amount() != synced.amount() || !now.resource().equals(synced.resource()))
        ) {
            synced = now;
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /** The contents last sent to clients. */
    private BulkItemStorage.Contents synced = BulkItemStorage.Contents.EMPTY;

    public BulkChestBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.BULK_CHEST.get(), pos, state);
        // Capacity comes from the block. Every storage change runs changed().
        storage = new BulkItemStorage(((BulkChestBlock) state.getBlock()).capacity, this::changed);
        modes.attach(storage);
    }

    public BulkItemStorage storage() {
        return storage;
    }

    public BulkItemStorage.Contents contents() {
        return storage.contents();
    }

    /** Sync on resource changes and on a slow poll. */
    private void changed() {
        // The chunk is always marked dirty. Clients are told only when the item type changes, when
        // the chest turns empty or non-empty, or when the change happens on a game tick divisible
        // by 10. Any other count change waits for the periodic poll in serverTick.
        setChanged();
        var now = storage.contents();
        if (
            level != null && !level.isClientSide()
            && (
                !now.resource().equals(synced.resource())
                || now.isEmpty() != synced.isEmpty()
                || level.getGameTime() % 10 == 0 // count changes: periodic catch-up
            )
        ) {
            synced = now;
            // Clients only: setChanged already handles neighbour updates.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /* ================= everything talks items ================= */

    /** Accepts a matching (or empty-slot) item, up to capacity. Returns how many it took. */
    public int insert(ItemStack stack) {
        var now = contents();
        // An empty stack or a different item is refused.
        if (stack.isEmpty() || (!now.isEmpty() && !now.resource().matches(stack))) return 0;
        if (!stack.canFitInsideContainerItems()) return 0; // bundles & co. live in normal slots
        if (!modes.acceptsItem(ItemResource.of(stack))) return 0;
        int room = storage.capacity() - now.amount();
        int taken = Math.min(room, stack.getCount());
        // Full with void-overflow on: the whole stack is deleted, and its size is returned as
        // taken.
        if (taken <= 0 && modes.voidOverflow) {
            int eaten = stack.getCount(); // full tank: the stack is voided
            stack.shrink(eaten);
            return eaten;
        }
        if (taken <= 0) return 0;
        storage.setContents(
            new BulkItemStorage.Contents(
                ItemResource.of(stack), now.amount() + taken
            )
        );
        // With void-overflow, the part that did not fit is deleted too, but only the stored count
        // is returned. Room 10 with a stack of 64 stores 10, empties the stack, and returns 10.
        stack.shrink(modes.voidOverflow ? stack.getCount() : taken);
        return taken;
    }

    /** Hands out up to one stack of the stored item. */
    public ItemStack extract(int maxCount) {
        var now = contents();
        if (now.isEmpty()) return ItemStack.EMPTY;
        // Capped by the request, the stock and the item's max stack size. Asking for 100 from 500
        // of a 16-stack item gives 16.
        int out = Math.min(Math.min(maxCount, now.amount()), now.resource().getMaxStackSize());
        ItemStack result = now.resource().toStack(out);
        storage.setContents(new BulkItemStorage.Contents(now.resource(), now.amount() - out));
        return result;
    }

    @Override
    public void addInfo(List<Component> lines) {
        var now = contents();
        lines.add(
            now.isEmpty()
            ? Component.translatable("message.belvatix.hatch_empty")
            : Component.translatable(
                "message.belvatix.chest_contents",
                Counts.grouped(now.amount()),
                Counts.grouped(storage.capacity()),
                now.resource().toStack(1).getHoverName()
            )
        );
        modes.describe(lines);
    }

    /* ================= persistence ================= */

    /** Restores contents and settings from the item's components. */
    @Override
    protected void applyImplicitComponents(DataComponentGetter components) {
        super.applyImplicitComponents(components);
        var saved = components.get(ModDataComponents.BULK_ITEMS.get());
        // A missing component clears the contents instead of keeping the old ones.
        storage.setContents(saved != null ? saved : BulkItemStorage.Contents.EMPTY);
        modes.apply(components.get(ModDataComponents.STORAGE_SETTINGS.get()));
    }

    /** Empty contents and default settings are left off the item. */
    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // Empty contents and default settings add no component.
        if (!contents().isEmpty())
            components.set(ModDataComponents.BULK_ITEMS.get(), contents());
        if (!modes.isDefault())
            components.set(
                ModDataComponents.STORAGE_SETTINGS.get(), modes.saved()
            );
    }

    @Override
    public void removeComponentsFromTag(ValueOutput output) {
        // These keys travel as item components, so they are stripped from the item's saved tag.
        output.discard("contents");
        StorageModes.discard(output);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        storage.setContents(
            input.read("contents", BulkItemStorage.Contents.CODEC).orElse(BulkItemStorage.Contents.EMPTY)
        );
        modes.load(input);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // Empty contents are not written. Loading then falls back to EMPTY.
        if (!contents().isEmpty()) output.store("contents", BulkItemStorage.Contents.CODEC, contents());
        modes.save(output);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients receive the full saved data, contents and settings included.
        return saveCustomOnly(registries);
    }
}
