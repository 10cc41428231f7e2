/*
 * Opens a player-inventory menu for a satchel that is shared with a DepotSession, which handles
 * ticking, validity checks and shift-click storing. The server builds the menu from a satchel
 * Anchor. The client builds it from a buffer that holds only the satchel's inventory slot, so its
 * anchor is null. The slot holding the satchel is locked against pickup, placement and hotkey
 * swaps, so it cannot be moved while the menu is open. On close, the anchor is settled.
 */
package com.belvatix.depot;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

public class SatchelMenu extends AbstractContainerMenu implements DepotViewer {
    private final DepotSession session;
    private final int satchelSlot;
    /**
     * Null on the client-side instance, because the buffer constructor never supplies one.
     */
    private final DepotSatchelItem.@Nullable Anchor anchor;

    public SatchelMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf extra) {
        this(containerId, inventory, null, extra.readVarInt());
    }

    public SatchelMenu(int containerId, Inventory inventory, DepotSatchelItem.Anchor anchor) {
        this(containerId, inventory, anchor, anchor.slot());
    }

    private SatchelMenu(int containerId, Inventory inventory, DepotSatchelItem.@Nullable Anchor anchor, int satchelSlot) {
        super(DepotRegistry.SATCHEL_MENU.get(), containerId);
        this.anchor = anchor;
        this.satchelSlot = satchelSlot;
        session = new DepotSession(this, anchor, inventory.player);

        // Adds the 27 main-inventory slots first, so menu slots 0 to 26 hold inventory indexes 9
        // to 35. For example, row 1, col 2 gives index 20 at x 45, y 181.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(slot(inventory, col + row * 9 + 9, 9 + col * 18, 163 + row * 18));
            }
        }

        // Hotbar indexes 0 to 8 become menu slots 27 to 35, in one row at y 221.
        for (int col = 0; col < 9; col++) {
            addSlot(slot(inventory, col, 9 + col * 18, 221));
        }
    }

    private Slot slot(Inventory inventory, int index, int x, int y) {
        if (index != satchelSlot) {
            return new Slot(inventory, index, x, y);
        }

        return new Slot(inventory, index, x, y) {
            @Override
            public boolean mayPickup(Player player) {
                return false;
            }

            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }
        };
    }

    @Override
    public DepotSession depot() {
        return session;
    }

    public int satchelSlot() {
        return satchelSlot;
    }

    @Override
    public boolean stillValid(Player player) {
        return session.stillValid(player);
    }

    @Override
    public void broadcastChanges() {
        super.broadcastChanges();
        session.tick();
    }

    @Override
    public void clicked(int slotId, int button, ContainerInput type, Player player) {
        // Blocks number-key swaps into the satchel's own slot, and offhand swaps (button 40) when
        // the satchel sits in slot 40.
        if (type == ContainerInput.SWAP && (button == satchelSlot || button == 40 && satchelSlot == 40)) {
            return;
        }
        super.clicked(slotId, button, type, player);
    }

    @Override
    public ItemStack quickMoveStack(Player who, int index) {
        // Out-of-range indexes return EMPTY instead of reaching the session.
        if (index < 0 || index >= slots.size()) {
            return ItemStack.EMPTY;
        }
        return session.quickStore(who, slots.get(index));
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Runs after the base close handling, and has no effect on the client, where the anchor is
        // null.
        settle();
    }

    void settle() {
        if (anchor != null) {
            anchor.settle();
        }
    }
}
