// Stand-in for the host: a player's 36 main slots (hotbar first), 4 armour slots and the offhand.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;
    private static final int SELECTION_SIZE = 9;
    private static final EquipmentSlot[] ARMOR = {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD};

    public final Player player;
    private final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    private final NonNullList<ItemStack> equipment = NonNullList.withSize(5, ItemStack.EMPTY);
    private int selected;
    private int timesChanged;

    public Inventory(Player player) {
        this.player = player;
    }

    public static int getSelectionSize() {
        return SELECTION_SIZE;
    }

    public int getSelectedSlot() {
        return selected;
    }

    public void setSelectedSlot(int slot) {
        // Any number is accepted here. The real inventory throws for a slot outside the hotbar
        // range 0–8.
        this.selected = slot;
    }

    public NonNullList<ItemStack> getNonEquipmentItems() {
        return items;
    }

    public int getTimesChanged() {
        return timesChanged;
    }

    ItemStack getEquipped(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> items.get(selected);
            case OFFHAND -> equipment.get(4);
            default -> equipment.get(armorIndex(slot));
        };
    }

    void setEquipped(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> items.set(selected, stack);
            case OFFHAND -> equipment.set(4, stack);
            default -> equipment.set(armorIndex(slot), stack);
        }
        setChanged();
    }

    private static int armorIndex(EquipmentSlot slot) {
        for (int i = 0; i < ARMOR.length; i++) {
            if (ARMOR[i] == slot) return i;
        }
        throw new IllegalArgumentException("Not an armour slot: " + slot);
    }

    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        int before = stack.getCount();
        // Merging tries the selected slot first, then slots 0–35. Unlike the real inventory, it
        // never merges into the offhand.
        for (int i = -1; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
            ItemStack here = items.get(i < 0 ? selected : i);
            if (!here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack)) {
                int moved = Math.min(getMaxStackSize(here) - here.getCount(), stack.getCount());
                if (moved > 0) {
                    here.grow(moved);
                    stack.shrink(moved);
                }
            }
        }
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) items.set(i, stack.split(Math.min(getMaxStackSize(stack), stack.getCount())));
        }
        if (stack.getCount() != before) setChanged();
        return stack.isEmpty();
    }

    @Override
    public int getContainerSize() {
        return INVENTORY_SIZE + equipment.size();
    }

    @Override
    public boolean isEmpty() {
        for (ItemStack stack : items) {
            if (!stack.isEmpty()) return false;
        }
        for (ItemStack stack : equipment) {
            if (!stack.isEmpty()) return false;
        }
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        if (slot >= 0 && slot < INVENTORY_SIZE) return items.get(slot);
        if (slot >= INVENTORY_SIZE && slot < getContainerSize()) return equipment.get(slot - INVENTORY_SIZE);
        return ItemStack.EMPTY;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < INVENTORY_SIZE) items.set(slot, stack);
        else if (slot >= INVENTORY_SIZE && slot < getContainerSize()) equipment.set(slot - INVENTORY_SIZE, stack);
        setChanged();
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack taken = slot < INVENTORY_SIZE ? ContainerHelper.removeItem(items, slot, amount)
                : ContainerHelper.removeItem(equipment, slot - INVENTORY_SIZE, amount);
        if (!taken.isEmpty()) setChanged();
        return taken;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        return slot < INVENTORY_SIZE ? ContainerHelper.takeItem(items, slot) : ContainerHelper.takeItem(equipment, slot - INVENTORY_SIZE);
    }

    @Override
    public void setChanged() {
        timesChanged++;
    }

    @Override
    public boolean stillValid(Player player) {
        return player.isAlive();
    }

    @Override
    public void clearContent() {
        for (int i = 0; i < items.size(); i++) items.set(i, ItemStack.EMPTY);
        for (int i = 0; i < equipment.size(); i++) equipment.set(i, ItemStack.EMPTY);
        setChanged();
    }
}
