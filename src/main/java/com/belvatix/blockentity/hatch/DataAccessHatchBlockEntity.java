/*
 * Keeps up to SLOTS research cards, one per slot. insert fills the lowest empty slot and takeLast
 * empties the highest filled one, so cards go in and come out in stack order, and each calls
 * setChanged only when a slot really changes. cards and cardsText read the same slot list for
 * display. Automation sees every slot from every face, but it may place only cards, and only into
 * empty slots.
 */
package com.belvatix.blockentity.hatch;

import com.belvatix.block.MachineBlock;
import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.registry.HatchEntities;
import com.belvatix.research.Research;

import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/** Holds research data cards, one per slot. */
public class DataAccessHatchBlockEntity extends MachineBlockEntity {
    public static final int SLOTS = 16;
    /**
     * One shared index array 0 to 15, handed out for every face.
     */
    private static final int[] ALL = IntStream.range(0, SLOTS).toArray();

    public DataAccessHatchBlockEntity(BlockPos pos, BlockState state) {
        super(HatchEntities.DATA_ACCESS_HATCH.get(), pos, state, SLOTS);
    }

    /**
     * Non-empty stacks in slot order; gaps are skipped, so the list size is the card count and not
     * a slot index.
     */
    public List<ItemStack> cards() {
        return items.stream().filter(stack -> !stack.isEmpty()).toList();
    }

    /** Stores a single copy of the card in the first free slot. */
    public boolean insert(ItemStack stack) {
        // Non-cards are rejected before any slot is scanned; only a one-item copy is stored and
        // the caller's stack count is left as it is.
        if (!Research.isCard(stack)) return false;
        for (int i = 0; i < SLOTS; i++) {
            if (items.get(i).isEmpty()) {
                items.set(i, stack.copyWithCount(1));
                setChanged();
                return true;
            }
        }
        // All slots full: nothing is stored.
        return false;
    }

    /** Removes and returns the card in the last filled slot. */
    public ItemStack takeLast() {
        // Scans downward, so with cards in slots 0, 1 and 3 the card in slot 3 is returned and
        // slots 0 and 1 keep theirs.
        for (int i = SLOTS - 1; i >= 0; i--) {
            if (!items.get(i).isEmpty()) {
                // The stored stack itself is returned, not a copy, once its slot is set empty.
                ItemStack card = items.get(i);
                items.set(i, ItemStack.EMPTY);
                setChanged();
                return card;
            }
        }
        // An empty hatch yields ItemStack.EMPTY, never null.
        return ItemStack.EMPTY;
    }

    public Component cardsText() {
        // With 3 cards stored, the arguments are 3 and 16.
        return Component.translatable("message.belvatix.data_access_cards", cards().size(), SLOTS);
    }

    @Override protected Component getDefaultName() { return getBlockState().getBlock().getName(); }
    @Override protected @Nullable AbstractContainerMenu createMenu(int id, Inventory inv) { return null; }
    @Override public void serverTick(ServerLevel level) { }
    @Override protected Direction outputFace() { return getBlockState().getValue(MachineBlock.FACING); }
    @Override public void addInfo(List<Component> lines) { lines.add(cardsText()); }
    @Override public boolean canPlaceItem(int slot, ItemStack stack) { return Research.isCard(stack); }
    /**
     * Together with canPlaceItemThroughFace this keeps each slot at one card.
     */
    @Override public int getMaxStackSize() { return 1; }
    @Override public int[] getSlotsForFace(Direction side) { return ALL; }

    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction dir) {
        // Unlike canPlaceItem, this also requires the target slot to be empty.
        return Research.isCard(stack) && items.get(slot).isEmpty();
    }

    /**
     * Any face may take from any slot.
     */
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction dir) { return true; }
}
