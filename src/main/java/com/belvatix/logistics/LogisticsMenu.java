package com.belvatix.logistics;

import com.belvatix.menu.MachineMenu;
import com.belvatix.registry.PowerRegistry;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Shared by every {@link LogisticsKind} - which slots exist is the kind's to say.
 *
 * <p>The machine slots are ordinary {@link FilteredSlot}s, so shift-click honours the block's own
 * rules. The filter row is {@link Ghost} slots instead, which neither accept nor give up an item.
 */
public class LogisticsMenu extends MachineMenu {

    /** {@code clickMenuButton} ids, so the screen does not carry magic numbers. */
    public static final int BUTTON_TAG_MODE = 50;
    /**
     * clickMenuButton turns these into mode bits 1 (tag) and 2 (invert).
     */
    public static final int BUTTON_INVERT = 51;

    /** The y position of the filter row. */
    public static final int FILTER_ROW_Y = 53;

    private final LogisticsKind kind;

    /** Client-side factory: stock shadow plus a live mode word, which is what the buttons read. */
    public LogisticsMenu(int containerId, Inventory playerInv, RegistryFriendlyByteBuf extra) {
        // Reads the ordinal LogisticsBlock wrote. The mode word starts at 0 until the server syncs
        // it.
        this(containerId, playerInv, new LogisticsHost.Client(LogisticsKind.values()[extra.readVarInt()]),
                new SimpleContainerData(1));
    }

    public LogisticsMenu(int containerId, Inventory playerInv, LogisticsBlockEntity host) {
        // The server uses the block entity's live mode word, so toggles reach the client.
        this(containerId, playerInv, host, host.modeData());
    }

    private LogisticsMenu(int containerId, Inventory playerInv, Container host,
            ContainerData modes) {
        super(PowerRegistry.LOGISTICS_MENU.get(), containerId, playerInv, host, modes);
        // Both public constructors pass a LogisticsHost, so this cast holds.
        this.kind = ((LogisticsHost) host).kind();
    }

    public LogisticsKind kind() {
        return kind;
    }

    /** Read from the synced mode word rather than the block. */
    public boolean tagMode() {
        // Same bits as the block entity: 1 is tag mode, 2 is inverted.
        return (data.get(0) & 1) != 0;
    }

    public boolean inverted() {
        return (data.get(0) & 2) != 0;
    }

    @Override
    protected void addMachineSlots(Container container) {
        LogisticsHost host = (LogisticsHost) container;
        LogisticsKind kind = host.kind();
        for (int i = 0; i < kind.buffer; i++) {
            // Rows of nine, 18 pixels apart, e.g. slot 10 sits at x 26, y 35. The super buffer's
            // third row lands on y 53, the filter row, which that kind does not have.
            addSlot(new FilteredSlot(container, i, 8 + (i % 9) * 18, 17 + (i / 9) * 18));
        }
        Container filters = host.filters();
        for (int i = 0; i < kind.filters; i++) {
            // A single row, so nine filters span x 8 to 152.
            addSlot(new Ghost(filters, i, 8 + i * 18, FILTER_ROW_Y));
        }
    }

    /**
     * A slot that holds an item without taking one - both directions, so a player can neither place
     * an ingredient into a ghost nor walk off with it.
     */
    public static final class Ghost extends Slot {
        public Ghost(Container filters, int index, int x, int y) {
            super(filters, index, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return false;
        }

        @Override
        public boolean mayPickup(Player player) {
            return false;
        }
    }

    /**
     * Handles clicks on a ghost before the normal slot logic sees them, so a ghost is only ever
     * set to a copy of the carried item or cleared.
     */
    @Override
    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        // Out-of-range ids, such as clicks outside the window, go to the normal handling.
        if (slotId >= 0 && slotId < slots.size() && slots.get(slotId) instanceof Ghost ghost) {
            if (!mayEdit(player)) return;
            // A ghost copies one of the carried item; a regulator keeps the whole count, since
            // there the count is the amount to keep stocked. An empty cursor clears it.
            ItemStack carried = getCarried();
            ghost.set(carried.isEmpty() ? ItemStack.EMPTY
                    : carried.copyWithCount(kind == LogisticsKind.REGULATOR ? carried.getCount() : 1));
            // Returning here keeps the carried stack on the cursor, and the normal slot logic
            // never touches the ghost.
            return;
        }
        super.clicked(slotId, button, input, player);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Only the server menu's container is the block entity. On the client, and for other ids,
        // this falls through.
        if (container instanceof LogisticsBlockEntity log && (id == BUTTON_TAG_MODE || id == BUTTON_INVERT)) {
            if (!mayEdit(player)) return false;
            // The block entity holds the modes; the ContainerData syncs them back to the client.
            log.toggle(id == BUTTON_TAG_MODE ? 1 : 2);
            return true;
        }
        return super.clickMenuButton(player, id);
    }
}
