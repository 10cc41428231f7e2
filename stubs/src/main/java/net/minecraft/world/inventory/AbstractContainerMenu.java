// Stand-in for the host: a menu of slots over containers, with the carried stack, clicks and data slots.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jspecify.annotations.Nullable;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    private final @Nullable MenuType<?> menuType;
    private final List<ContainerData> dataSources = new ArrayList<>();
    private final List<ItemStack> remoteSlots = new ArrayList<>();
    private final List<Integer> remoteData = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;
    private int stateId;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        remoteSlots.add(ItemStack.EMPTY);
        return slot;
    }

    protected void addStandardInventorySlots(Inventory inventory, int left, int top) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inventory, col + row * 9 + 9, left + col * 18, top + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, left + col * 18, top + 58));
        }
    }

    protected void addDataSlots(ContainerData data) {
        dataSources.add(data);
        for (int i = 0; i < data.getCount(); i++) remoteData.add(0);
    }

    public void setData(int id, int value) {
        for (ContainerData data : dataSources) {
            if (id < data.getCount()) {
                data.set(id, value);
                return;
            }
            id -= data.getCount();
        }
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack carried) {
        this.carried = carried;
    }

    public int getStateId() {
        return stateId;
    }

    public int incrementStateId() {
        stateId = (stateId + 1) & 32767;
        return stateId;
    }

    public void setRemoteSlot(int slot, ItemStack stack) {
        remoteSlots.set(slot, stack.copy());
    }

    /**
     * In this stub this only refreshes the remote copies of slots and data. Minecraft also sends
     * the changed slots, data values and carried stack to the client and tells listeners.
     */
    public void broadcastChanges() {
        for (int i = 0; i < slots.size(); i++) {
            ItemStack now = slots.get(i).getItem();
            if (!ItemStack.matches(remoteSlots.get(i), now)) remoteSlots.set(i, now.copy());
        }
        int index = 0;
        for (ContainerData data : dataSources) {
            for (int i = 0; i < data.getCount(); i++) remoteData.set(index++, data.get(i));
        }
    }

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    public void slotsChanged(Container container) {
    }

    public boolean canTakeItemForPickAll(ItemStack carried, Slot slot) {
        return true;
    }

    public boolean canDragTo(Slot slot) {
        return true;
    }

    public void removed(Player player) {
        if (!carried.isEmpty()) {
            giveBack(player, carried);
            carried = ItemStack.EMPTY;
        }
    }

    protected void clearContainer(Player player, Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            giveBack(player, container.removeItemNoUpdate(i));
        }
    }

    private static void giveBack(Player player, ItemStack stack) {
        if (stack.isEmpty()) return;
        if (!player.getInventory().add(stack) && !stack.isEmpty()) player.drop(stack, false, null);
    }

    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        switch (input) {
            case PICKUP -> clickPickup(slotId, button, player);
            case QUICK_MOVE -> {
                if (slotId < 0) return;
                Slot slot = slots.get(slotId);
                if (!slot.mayPickup(player)) return;
                ItemStack moved = quickMoveStack(player, slotId);
                while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) {
                    moved = quickMoveStack(player, slotId);
                }
            }
            case SWAP -> clickSwap(slotId, button, player);
            case PICKUP_ALL -> clickPickupAll(slotId, player);
            // Drag-splitting does nothing in this stub; Minecraft spreads the carried stack across
            // the slots dragged over.
            case QUICK_CRAFT -> {
            }
        }
    }

    private void clickPickup(int slotId, int button, Player player) {
        if (slotId == -999) {
            if (!carried.isEmpty()) player.drop(button == 0 ? carried : carried.split(1), true, null);
            if (button == 0) carried = ItemStack.EMPTY;
            return;
        }
        if (slotId < 0) return;
        Slot slot = slots.get(slotId);
        ItemStack here = slot.getItem();
        if (here.isEmpty()) {
            if (!carried.isEmpty() && slot.mayPlace(carried)) {
                carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
            }
        } else if (slot.mayPickup(player)) {
            if (carried.isEmpty()) {
                int amount = button == 0 ? here.getCount() : (here.getCount() + 1) / 2;
                slot.tryRemove(amount, here.getMaxStackSize(), player).ifPresent(taken -> {
                    carried = taken;
                    slot.onTake(player, taken);
                });
            } else if (slot.mayPlace(carried)) {
                // This stub skips item-specific click behaviour. In Minecraft, items such as
                // bundles can take or give items on a click before the normal stacking rules
                // apply.
                if (ItemStack.isSameItemSameComponents(here, carried)) {
                    carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
                } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                    slot.setByPlayer(carried);
                    carried = here;
                }
            } else if (ItemStack.isSameItemSameComponents(here, carried)
                    && here.getCount() + carried.getCount() <= carried.getMaxStackSize()) {
                slot.tryRemove(here.getCount(), carried.getMaxStackSize() - carried.getCount(), player).ifPresent(taken -> {
                    carried.grow(taken.getCount());
                    slot.onTake(player, taken);
                });
            }
        }
        slot.setChanged();
    }

    private void clickSwap(int slotId, int button, Player player) {
        if (slotId < 0) return;
        Slot slot = slots.get(slotId);
        Inventory inventory = player.getInventory();
        ItemStack held = inventory.getItem(button);
        ItemStack here = slot.getItem();
        if (held.isEmpty() && here.isEmpty()) return;
        if (held.isEmpty()) {
            if (!slot.mayPickup(player)) return;
            inventory.setItem(button, here);
            slot.setByPlayer(ItemStack.EMPTY);
            slot.onTake(player, here);
        } else if (here.isEmpty()) {
            if (!slot.mayPlace(held)) return;
            int fits = slot.getMaxStackSize(held);
            slot.setByPlayer(held.getCount() > fits ? held.split(fits) : held);
            if (held.getCount() <= fits) inventory.setItem(button, ItemStack.EMPTY);
        } else if (slot.mayPickup(player) && slot.mayPlace(held) && held.getCount() <= slot.getMaxStackSize(held)) {
            slot.setByPlayer(held);
            inventory.setItem(button, here);
            slot.onTake(player, here);
        }
    }

    /**
     * This stub always scans the slots from first to last. Minecraft scans from the last slot
     * backwards when the button is not 0.
     */
    private void clickPickupAll(int slotId, Player player) {
        if (carried.isEmpty()) return;
        if (slotId >= 0) {
            Slot clicked = slots.get(slotId);
            if (clicked.hasItem() && clicked.mayPickup(player)) return;
        }
        for (int pass = 0; pass < 2; pass++) {
            for (Slot slot : slots) {
                if (carried.getCount() >= carried.getMaxStackSize()) return;
                ItemStack here = slot.getItem();
                if (here.isEmpty() || !slot.mayPickup(player) || !canTakeItemForPickAll(carried, slot)
                        || !ItemStack.isSameItemSameComponents(here, carried)) continue;
                if (pass == 0 && here.getCount() == here.getMaxStackSize()) continue;
                int wanted = carried.getMaxStackSize() - carried.getCount();
                slot.tryRemove(here.getCount(), wanted, player).ifPresent(taken -> {
                    carried.grow(taken.getCount());
                    slot.onTake(player, taken);
                });
            }
        }
    }

    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int k = 0; k < end - start && !stack.isEmpty(); k++) {
            Slot slot = slots.get(reverse ? end - 1 - k : start + k);
            ItemStack here = slot.getItem();
            if (here.isEmpty() || !ItemStack.isSameItemSameComponents(here, stack) || !slot.mayPlace(stack)) continue;
            int amount = Math.min(slot.getMaxStackSize(here) - here.getCount(), stack.getCount());
            if (amount > 0) {
                here.grow(amount);
                stack.shrink(amount);
                slot.setChanged();
                moved = true;
            }
        }
        for (int k = 0; k < end - start && !stack.isEmpty(); k++) {
            Slot slot = slots.get(reverse ? end - 1 - k : start + k);
            if (slot.hasItem() || !slot.mayPlace(stack)) continue;
            int amount = Math.min(slot.getMaxStackSize(stack), stack.getCount());
            slot.setByPlayer(stack.split(amount));
            slot.setChanged();
            moved = true;
        }
        return moved;
    }

    public static int getRedstoneSignalFromBlockEntity(@Nullable BlockEntity entity) {
        if (!(entity instanceof Container container) || container.getContainerSize() == 0) return 0;
        float fullness = 0;
        boolean any = false;
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.getItem(i);
            if (stack.isEmpty()) continue;
            fullness += (float) stack.getCount() / container.getMaxStackSize(stack);
            any = true;
        }
        return any ? 1 + (int) Math.floor(fullness / container.getContainerSize() * 14.0F) : 0;
    }
}
