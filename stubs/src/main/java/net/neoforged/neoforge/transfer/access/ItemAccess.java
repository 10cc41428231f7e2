// Stand-in for the host: access to an item stack somewhere (a stack, a player's hand) through which item capabilities change the item.
package net.neoforged.neoforge.transfer.access;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.ItemCapability;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public interface ItemAccess {
    ItemResource getResource();

    int getAmount();

    int exchange(ItemResource resource, int amount, TransactionContext transaction);

    default ItemAccess oneByOne() {
        ItemAccess all = this;
        return new ItemAccess() {
            @Override
            public ItemResource getResource() {
                return all.getResource();
            }

            @Override
            public int getAmount() {
                return Math.min(1, all.getAmount());
            }

            @Override
            public int exchange(ItemResource resource, int amount, TransactionContext transaction) {
                return all.exchange(resource, Math.min(1, amount), transaction);
            }
        };
    }

    default <T> T getCapability(ItemCapability<T, ItemAccess> capability) {
        return capability.getCapability(getResource().toStack(getAmount()), this);
    }

    static ItemAccess forStack(ItemStack stack) {
        return new StackAccess(stack);
    }

    static ItemAccess forPlayerInteraction(Player player, InteractionHand hand) {
        return new HandAccess(player, hand);
    }
}

final class StackAccess extends SnapshotJournal<ItemStack> implements ItemAccess {
    private final ItemStack stack;

    StackAccess(ItemStack stack) {
        this.stack = stack;
    }

    @Override
    public ItemResource getResource() {
        return ItemResource.of(stack);
    }

    @Override
    public int getAmount() {
        return stack.getCount();
    }

    @Override
    public int exchange(ItemResource resource, int amount, TransactionContext transaction) {
        if (stack.isEmpty() || amount < stack.getCount() || resource.getItem() != stack.getItem()) return 0;
        updateSnapshots(transaction);
        copyComponents(resource.toStack(1), stack);
        return stack.getCount();
    }

    static void copyComponents(ItemStack from, ItemStack into) {
        for (DataComponentType<?> type : new HashSet<>(into.getComponents().keySet()))
            if (!from.has(type)) into.remove(type);
        into.applyComponents(from.getComponents());
    }

    @Override
    protected ItemStack createSnapshot() {
        return stack.copy();
    }

    @Override
    protected void revertToSnapshot(ItemStack snapshot) {
        copyComponents(snapshot, stack);
    }
}

final class HandAccess extends SnapshotJournal<HandAccess.State> implements ItemAccess {
    record State(ItemStack held, List<ItemStack> given) {}

    private final Player player;
    private final InteractionHand hand;
    private final List<ItemStack> given = new ArrayList<>();

    HandAccess(Player player, InteractionHand hand) {
        this.player = player;
        this.hand = hand;
    }

    @Override
    public ItemResource getResource() {
        return ItemResource.of(player.getItemInHand(hand));
    }

    @Override
    public int getAmount() {
        return player.getItemInHand(hand).getCount();
    }

    @Override
    public int exchange(ItemResource resource, int amount, TransactionContext transaction) {
        ItemStack held = player.getItemInHand(hand);
        int count = held.getCount();
        int exchanged = Math.min(amount, count);
        if (exchanged <= 0) return 0;
        updateSnapshots(transaction);
        if (exchanged == count) {
            player.setItemInHand(hand, resource.toStack(exchanged));
        } else {
            player.setItemInHand(hand, held.copyWithCount(count - exchanged));
            if (!resource.isEmpty()) given.add(resource.toStack(exchanged));
        }
        return exchanged;
    }

    @Override
    protected State createSnapshot() {
        return new State(player.getItemInHand(hand).copy(), new ArrayList<>(given));
    }

    @Override
    protected void revertToSnapshot(State snapshot) {
        player.setItemInHand(hand, snapshot.held());
        given.clear();
        given.addAll(snapshot.given());
    }

    @Override
    protected void onRootCommit(State originalState) {
        for (ItemStack stack : given)
            if (!player.getInventory().add(stack)) player.drop(stack, false);
        given.clear();
    }
}
