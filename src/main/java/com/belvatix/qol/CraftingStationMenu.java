package com.belvatix.qol;

import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

import org.jspecify.annotations.Nullable;

/**
 * The crafting station's container: the result slot, the 3x3 grid, the memory row, the tool
 * slots, and the player's inventory. Clicking a memory slot recalls its remembered pattern.
 */
public class CraftingStationMenu extends AbstractContainerMenu {
    public static final int RESULT = 0;
    public static final int GRID_START = 1;
    public static final int MEMORY_START = 10;
    public static final int TOOLS_START = 19;
    public static final int INV_START = 28;
    /**
     * Exclusive end: 28 + 36 player slots = 64. The layout is result 0, grid 1..9, memory 10..18,
     * tools 19..27 and inventory 28..63.
     */
    public static final int END = 28 + 9 * 4;
    public static final int STRIPS = 36;

    private final Container station;
    private final @Nullable CraftingStationBlockEntity entity;
    private final SimpleContainer result = new SimpleContainer(1);
    private final SimpleContainer memory = new SimpleContainer(CraftingStationBlockEntity.MEMORY);
    private final Player player;

    /** Client-side constructor: no block entity, a plain container stands in for the station. */
    public CraftingStationMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, new SimpleContainer(CraftingStationBlockEntity.SIZE), null);
    }

    public CraftingStationMenu(int containerId, Inventory inventory, CraftingStationBlockEntity entity) {
        this(containerId, inventory, entity, entity);
    }

    private CraftingStationMenu(int containerId, Inventory inventory, Container station, @Nullable CraftingStationBlockEntity entity) {
        super(QolBlocks.CRAFTING_STATION_MENU.get(), containerId);
        this.station = station;
        this.entity = entity;
        this.player = inventory.player;

        // Result slot between the grid and the memory slots, like a crafting table. Taking the
        // result crafts it for real (consuming the grid); shift-clicking crafts once into the inventory.
        addSlot(new Slot(result, 0, 124, 35) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false; // the result is only produced by crafting, never set directly
            }

            @Override
            public boolean mayPickup(Player player) {
                // The client copy has no entity and always allows the take; the server copy
                // needs a result to craft.
                return entity == null || !getItem().isEmpty();
            }

            @Override
            public void onTake(Player player, ItemStack stack) {
                // tryRemove crafted already; just show the new state.
                refresh();
            }

            @Override
            public Optional<ItemStack> tryRemove(int count, int decrement, Player player) {
                // The craft is bounded by the room the take allows.
                return craftForTake(getItem(), decrement, player);
            }
        });
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                addSlot(new Slot(station, col + row * 3, 30 + col * 18, 17 + row * 18));
            }
        }
        for (int i = 0; i < CraftingStationBlockEntity.MEMORY; i++) {
            addSlot(new Slot(memory, i, 8 + i * 18, 77) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return false;
                }

                @Override
                public boolean mayPickup(Player player) {
                    return false; // memory slots only recall their pattern on click
                }
            });
        }
        for (int i = 0; i < CraftingStationBlockEntity.TOOL_SLOTS; i++) {
            addSlot(new Slot(station, CraftingStationBlockEntity.GRID + i, 8 + i * 18, 95));
        }
        addStandardInventorySlots(inventory, 8, 120);

        refresh();
    }

    /** Pushes the entity's grid into the display result and the memory row. */
    private void refresh() {
        // Runs only on the server; the client receives the slot contents by sync.
        if (entity == null || !(entity.getLevel() instanceof ServerLevel level)) return;
        result.setItem(0, entity.result(level));
        for (int i = 0; i < CraftingStationBlockEntity.MEMORY; i++) {
            memory.setItem(i, i < entity.memory().size()
                    ? entity.memory().get(i).result().copy()
                    : ItemStack.EMPTY);
        }
    }

    /** Crafts once if {@code maxCrafts} leaves room for the shown result {@code expected}, and only hands out that result. */
    private Optional<ItemStack> craftForTake(ItemStack expected, int maxCrafts, Player player) {
        if (entity == null || !(entity.getLevel() instanceof ServerLevel level)) return Optional.empty();
        // Taking a 4-plank result with room for only 2 crafts nothing, so the grid is not
        // consumed.
        if (expected.isEmpty() || maxCrafts < expected.getCount()) return Optional.empty();
        ItemStack made = entity.craft(level, player);
        refresh();
        if (made.isEmpty()) return Optional.empty();
        // The grid can change between clicking the slot and this server-side craft. Never hand out
        // a different result than the one that was shown; give it to the player instead.
        if (!ItemStack.isSameItemSameComponents(made, expected) || made.getCount() != expected.getCount()) {
            give(player, made);
            return Optional.empty();
        }
        return Optional.of(made);
    }

    private static void give(Player player, ItemStack stack) {
        // A partial add leaves the remainder in the stack, and only that remainder is dropped.
        if (!player.getInventory().add(stack) && !stack.isEmpty()) {
            Block.popResource(player.level(), player.blockPosition(), stack);
        }
    }

    @Override
    public boolean canTakeItemForPickAll(ItemStack carried, Slot slot) {
        // Double-click collecting must not pull from the result slot, since a take there crafts.
        return slot.container != result && super.canTakeItemForPickAll(carried, slot);
    }

    @Override
    public void broadcastChanges() {
        // Recomputed before each sync so grid changes made outside this menu show in the result
        // and memory row.
        refresh();
        super.broadcastChanges();
    }

    @Override
    public void clicked(int slotIndex, int buttonNum, ContainerInput clickType, Player player) {
        // These click types on the result slot would take or move the result without going through
        // the crafting path.
        if (slotIndex == RESULT && (clickType == ContainerInput.SWAP
                || clickType == ContainerInput.PICKUP_ALL || clickType == ContainerInput.QUICK_CRAFT)) {
            return;
        }
        // Recall a remembered recipe: empty the grid and rebuild it with this memory slot's pattern.
        if (slotIndex >= MEMORY_START && slotIndex < MEMORY_START + CraftingStationBlockEntity.MEMORY) {
            if (entity != null && entity.getLevel() instanceof ServerLevel level) {
                entity.recall(level, slotIndex - MEMORY_START, player);
                refresh();
            }
            return;
        }
        super.clicked(slotIndex, buttonNum, clickType, player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        // Memory slots hold only display copies, so they never move.
        if (!slot.hasItem() || (index >= MEMORY_START && index < TOOLS_START)) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();

        if (index == RESULT) {
            // Craft once and move the result into the inventory; what doesn't fit is given to the player.
            Optional<ItemStack> made = craftForTake(stack.copy(), Integer.MAX_VALUE, player);
            if (made.isEmpty()) return ItemStack.EMPTY;
            ItemStack out = made.get();
            // Fills from the end of the player range first.
            moveItemStackTo(out, INV_START, END, true);
            if (!out.isEmpty()) give(player, out);
            return ItemStack.EMPTY;
        }

        if (index < INV_START) {
            if (!moveItemStackTo(stack, INV_START, END, true)) return ItemStack.EMPTY;
        } else {
            // Items from the player inventory go only to the tool slots, never into the grid.
            if (!moveItemStackTo(stack, TOOLS_START, INV_START, false)) return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        return station.stillValid(player);
    }
}
