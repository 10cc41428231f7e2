// Stand-in for the host: an item with its data components (no count); equal when item and components match.
package net.neoforged.neoforge.transfer.item;

import com.mojang.serialization.Codec;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.transfer.resource.Resource;

public final class ItemResource implements Resource {
    public static final ItemResource EMPTY = new ItemResource(ItemStack.EMPTY);
    public static final Codec<ItemResource> OPTIONAL_CODEC = ItemStack.OPTIONAL_CODEC.xmap(ItemResource::of, r -> r.toStack(1));
    /**
     * Here CODEC is the same as OPTIONAL_CODEC and so accepts an empty resource, whereas
     * NeoForge's CODEC rejects an empty one.
     */
    public static final Codec<ItemResource> CODEC = OPTIONAL_CODEC;

    private final ItemStack prototype;

    private ItemResource(ItemStack prototype) {
        this.prototype = prototype;
    }

    public static ItemResource of(ItemStack stack) {
        return stack.isEmpty() ? EMPTY : new ItemResource(stack.copyWithCount(1));
    }

    public static ItemResource of(ItemLike item) {
        return of(new ItemStack(item));
    }

    @Override
    public boolean isEmpty() {
        return prototype.isEmpty();
    }

    public Item getItem() {
        return prototype.getItem();
    }

    public Holder<Item> typeHolder() {
        return prototype.typeHolder();
    }

    public boolean is(Item item) {
        return prototype.is(item);
    }

    public boolean matches(ItemStack stack) {
        return ItemStack.isSameItemSameComponents(prototype, stack);
    }

    public int getMaxStackSize() {
        return prototype.getMaxStackSize();
    }

    public Component getHoverName() {
        return prototype.getHoverName();
    }

    public <D> D get(DataComponentType<? extends D> type) {
        return prototype.get(type);
    }

    public <D> D getOrDefault(DataComponentType<? extends D> type, D fallback) {
        D value = prototype.get(type);
        return value == null ? fallback : value;
    }

    public <D> ItemResource with(DataComponentType<D> type, D value) {
        ItemStack copy = prototype.copy();
        copy.set(type, value);
        return new ItemResource(copy);
    }

    public ItemStack toStack(int count) {
        return prototype.copyWithCount(count);
    }

    public ItemStack toStack() {
        return toStack(1);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemResource other && ItemStack.isSameItemSameComponents(prototype, other.prototype);
    }

    @Override
    public int hashCode() {
        return prototype.getItem().hashCode();
    }

    @Override
    public String toString() {
        return "ItemResource[" + prototype.getItem() + "]";
    }
}
