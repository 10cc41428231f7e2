package com.belvatix.depot;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * The menu of a Depot Desk: the player's inventory slots, with everything depot-related handed to a
 * {@link DepotSession}.
 */
public class DepotDeskMenu extends AbstractContainerMenu implements DepotViewer {
    // Where the player inventory rows start.
    public static final int INVENTORY_X = 9;
    public static final int INVENTORY_Y = 163;

    public static final int SLICE = 4;

    public static final int REBUILD_TICKS = 20;
    public static final int REBUILD_GAP = 5;

    /** Squared reach distance. */
    public static final double REACH_SQR = 64.0;

    private final BlockPos pos;
    private final DepotSession session;

    public static final int KEEP_FLUIDS = 256;
    public static final long FORGET_AFTER = 72000L;

    /** Client-side construction: the desk's position comes from the buffer. */
    public DepotDeskMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf extra) {
        // On the client the desk is null and only its position is known, read from the buffer sent
        // on open.
        this(containerId, playerInventory, null, extra.readBlockPos());
    }

    public DepotDeskMenu(int containerId, Inventory playerInventory, DepotDeskBlockEntity desk) {
        this(containerId, playerInventory, desk, desk.getBlockPos());
    }

    // A null desk means the client side.
    private DepotDeskMenu(int containerId, Inventory playerInventory, @Nullable DepotDeskBlockEntity desk, BlockPos pos) {
        super(DepotRegistry.DESK_MENU.get(), containerId);
        this.pos = pos;
        // The session is built before the slots and receives the null desk on the client.
        session = new DepotSession(this, desk, playerInventory.player);

        // The player's three rows, then the hotbar.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                addSlot(new Slot(playerInventory, col + row * 9 + 9, INVENTORY_X + col * 18, INVENTORY_Y + row * 18));
        // Hotbar indices 0 to 8 sit at y 221, leaving a 4-pixel gap below the last row, which ends
        // at 217.
        for (int col = 0; col < 9; col++)
            addSlot(new Slot(playerInventory, col, INVENTORY_X + col * 18, 221));
    }

    @Override
    public DepotSession depot() {
        return session;
    }

    public BlockPos pos() {
        return pos;
    }

    public boolean powered() {
        return session.powered();
    }

    public List<DepotNetwork.Link> reach() {
        return session.reach();
    }

    @Override
    public boolean stillValid(Player player) {
        return session.stillValid(player);
    }

    /**
     * Syncs the slots, then ticks the session.
     */
    @Override
    public void broadcastChanges() {
        // The slots are synced first, so the session's tick sees the inventory as the client now
        // has it.
        super.broadcastChanges();
        session.tick();
    }

    /**
     * The server's per-tick update for this viewer.
     */
    public void tickView(ServerPlayer viewer) {
        session.tickView(viewer);
    }

    /**
     * The session's rebuild count.
     */
    public int rebuilds() {
        return session.rebuilds();
    }

    public void take(ServerPlayer actor, ItemStack item, int mode) {
        session.take(actor, item, mode);
    }

    public void storeCarried(ServerPlayer actor, boolean one) {
        session.storeCarried(actor, one);
    }

    /**
     * Shift-click: the clicked slot is handed to the session to store.
     */
    @Override
    public ItemStack quickMoveStack(Player who, int index) {
        // An index outside the slot list moves nothing and returns an empty stack.
        if (index >= 0 && index < this.slots.size())
            return session.quickStore(who, this.slots.get(index));
        return ItemStack.EMPTY;
    }

    /**
     * Has the session forget unreachable links; returns how many were forgotten.
     */
    public int forgetUnreachable(ServerPlayer actor) {
        return session.forgetUnreachable(actor);
    }

    public void setChannel(ServerPlayer actor, int channel) {
        session.setChannel(actor, channel);
    }

    /**
     * How many of {@code key} the inventory has room for.
     */
    public static int room(Inventory inventory, ItemStack key) {
        return DepotSession.room(inventory, key);
    }
}
