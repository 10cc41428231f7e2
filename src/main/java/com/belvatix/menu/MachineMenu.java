package com.belvatix.menu;

import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.compat.OutputChoices;
import com.belvatix.machine.MachineSettings;
import com.belvatix.machine.VoidMode;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jspecify.annotations.Nullable;

/**
 * Shared menu base for machines that show a machine-owned item container above
 * the normal player inventory. Subclasses add only their machine GUI slots;
 * player slots and shift-click routing stay here.
 */
public abstract class MachineMenu extends AbstractContainerMenu {
    protected final Container container;
    protected final ContainerData data;
    private final ContainerData settings;
    /**
     * Taken from the container size, not from the slots added; shift-click treats menu slots 0 to
     * machineSlots - 1 as the machine's.
     */
    private final int machineSlots;
    /**
     * Slots added beyond the container size sit between machineSlots and playerStart and are
     * skipped by shift-click.
     */
    private final int playerStart;
    private final Player player;

    protected MachineMenu(MenuType<?> type, int containerId, Inventory inventory, Container container, ContainerData data) {
        super(type, containerId);
        this.container = container;
        this.data = data;
        this.machineSlots = container.getContainerSize();
        this.player = inventory.player;
        // Runs inside this constructor, before subclass fields are assigned, so overrides may use
        // only base fields; player is already set above.
        addMachineSlots(container);
        this.playerStart = slots.size();
        // Adds 27 main slots and then 9 hotbar slots, so the last nine menu slots are always the
        // hotbar.
        addStandardInventorySlots(inventory, 8, 84);
        // Data slots sync by index: menu data first, then the 13 settings. The client must
        // register the same counts in the same order.
        addDataSlots(data);
        // Settings live with the block entity. Menus without block-entity
        // settings expose zeros.
        this.settings = container instanceof MachineBlockEntity machine ? machine.settingsData() : new SimpleContainerData(13);
        addDataSlots(settings);
    }

    /** Add the machine slots, starting at index 0, before the player inventory. */
    protected abstract void addMachineSlots(Container container);

    /** The machine's redstone interface mode. */
    public int redstoneMode() {
        return settings.get(0);
    }

    /** Whether surplus products are being exported automatically. */
    public boolean autoOutput() {
        return settings.get(1) != 0;
    }

    /** Whether the machine has outputs. */
    public boolean hasOutputs() {
        return settings.get(2) != 0;
    }

    /** Whether input separation is on. */
    public boolean inputSeparation() {
        return settings.get(3) != 0;
    }

    /** Whether the machine can currently separate its inputs. */
    public boolean supportsInputSeparation() {
        return settings.get(4) != 0;
    }

    /** The ghost-circuit recipe selector: 0 none, 1-24 circuit tier. */
    public int ghostCircuit() {
        return settings.get(5);
    }

    /** Whether this machine consults a recipe's circuit slot. */
    public boolean supportsGhostCircuit() {
        return settings.get(6) != 0;
    }

    /** Whether the machine is locked to a recipe. */
    public boolean recipeLocked() {
        return settings.get(7) != 0;
    }

    /** Whether the machine supports locking a recipe. */
    public boolean supportsRecipeLock() {
        return settings.get(8) != 0;
    }

    /** The selected void mode. */
    public VoidMode voidMode() {
        return VoidMode.byOrdinal(settings.get(9));
    }

    /** Whether the machine supports a void mode. */
    public boolean supportsVoidMode() {
        return settings.get(10) != 0;
    }

    /** Whether batch mode is on. */
    public boolean batchMode() {
        return settings.get(11) != 0;
    }

    /** Whether the machine supports batch mode. */
    public boolean supportsBatchMode() {
        return settings.get(12) != 0;
    }

    /** The player who opened this menu. */
    protected Player menuPlayer() {
        return player;
    }

    /** Whether the player may change this machine's settings. */
    protected boolean mayEdit(Player player) {
        // False for plain containers and unplaced block entities, so client-side menus never pass.
        return container instanceof BlockEntity entity
                && entity.getLevel() != null
                && MachineSettings.mayEdit(player, entity.getLevel(), entity.getBlockPos());
    }

    /** Menu button ids; 100 to 124 select ghost circuit 0 to 24. */
    public static final int BUTTON_REDSTONE = 0;
    public static final int BUTTON_AUTO_OUTPUT = 1;
    public static final int BUTTON_INPUT_SEPARATION = 2;
    public static final int BUTTON_CIRCUIT_NEXT = 3;
    public static final int BUTTON_CIRCUIT_PREVIOUS = 4;
    public static final int BUTTON_RECIPE_LOCK = 5;
    public static final int BUTTON_VOID_MODE = 6;
    public static final int BUTTON_BATCH_MODE = 7;
    public static final int BUTTON_CIRCUIT_SET = 100;

    @Override
    public boolean clickMenuButton(Player player, int buttonId) {
        // A plain container or a player without edit rights changes nothing.
        if (!(container instanceof MachineBlockEntity machine) || !mayEdit(player)) return false;
        // Circuit-set ids run from 100 to 124 inclusive.
        boolean circuitButton = buttonId == BUTTON_CIRCUIT_NEXT
                || buttonId == BUTTON_CIRCUIT_PREVIOUS
                || buttonId >= BUTTON_CIRCUIT_SET && buttonId <= BUTTON_CIRCUIT_SET + 24;
        if (circuitButton && !machine.supportsGhostCircuit()) return false;
        if (buttonId == BUTTON_INPUT_SEPARATION && !machine.canSeparateInputs()) return false;
        switch (buttonId) {
            case BUTTON_REDSTONE -> machine.cycleRedstoneMode();
            case BUTTON_AUTO_OUTPUT -> machine.toggleAutoOutput();
            case BUTTON_INPUT_SEPARATION -> machine.toggleInputSeparation();
            case BUTTON_CIRCUIT_NEXT -> machine.setGhostCircuit(
                    (machine.ghostCircuit() + 1) % 25);
            case BUTTON_CIRCUIT_PREVIOUS -> machine.setGhostCircuit(
                    (machine.ghostCircuit() + 24) % 25);
            case BUTTON_RECIPE_LOCK -> {
                // The button still counts as handled when nothing could be locked; the player only
                // gets a message.
                if (!machine.toggleRecipeLock()) player.sendOverlayMessage(Component.translatable("message.belvatix.recipe_lock_nothing"));
            }
            case BUTTON_VOID_MODE -> machine.setVoidMode(machine.voidMode().next());
            case BUTTON_BATCH_MODE -> machine.setBatchMode(!machine.batchMode());
            default -> {
                // Switch cases cannot cover a range, so the 100 to 124 ids are handled here; any
                // other id is rejected.
                if (buttonId >= BUTTON_CIRCUIT_SET && buttonId <= BUTTON_CIRCUIT_SET + 24) {
                    machine.setGhostCircuit(buttonId - BUTTON_CIRCUIT_SET);
                    return true;
                }
                return false;
            }
        }
        return true;
    }

    /** The machine behind this menu, or null. */
    public @Nullable MachineBlockEntity machine() {
        return container instanceof MachineBlockEntity machine ? machine : null;
    }

    /** Whether this slot cannot be manually filled by a player. */
    public static boolean isOutputSlot(Slot slot) {
        return slot instanceof OutputSlot;
    }

    /** Machine slot that exposes extraction without permitting insertion. */
    protected static class OutputSlot extends Slot {
        public OutputSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return false;
        }
    }

    /** Machine input slot that still honors {@code canPlaceItem}. */
    protected static class FilteredSlot extends Slot {
        public FilteredSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            // GUI insertion follows the same canPlaceItem rule the container applies elsewhere.
            return container.canPlaceItem(getContainerSlot(), stack);
        }
    }

    @Override
    public void broadcastChanges() {
        super.broadcastChanges();
        if (container instanceof MachineBlockEntity machine && player instanceof ServerPlayer serverPlayer) {
            // Only the server-side menu has a ServerPlayer, so output choices are sent from there
            // alone.
            OutputChoices.sync(serverPlayer, this, machine);
        }
    }

    @Override
    public boolean stillValid(Player player) {
        return container.stillValid(player);
    }

    /** Two-phase shift-insert: stack first, then empty slots. */
    private boolean moveIntoMachine(ItemStack stack) {
        boolean moved = false;
        // Phase 0 merges into slots already holding items, phase 1 uses empty slots, so existing
        // stacks fill before new ones start.
        for (int phase = 0; phase < 2 && !stack.isEmpty(); phase++) {
            for (int index = 0; index < machineSlots && !stack.isEmpty(); index++) {
                Slot slot = slots.get(index);
                if (slot.getItem().isEmpty() != (phase == 1) || !slot.mayPlace(stack)) {
                    continue;
                }
                // Moves into one slot at a time so mayPlace is checked per slot.
                if (moveItemStackTo(stack, index, index + 1, false)) {
                    moved = true;
                }
            }
        }
        return moved;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        Slot slot = slots.get(slotIndex);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        int totalSlots = slots.size();
        // These in-between machine GUI slots are not shift-clickable.
        if (slotIndex >= machineSlots && slotIndex < playerStart) {
            return ItemStack.EMPTY;
        }
        if (slotIndex < machineSlots) {
            // Reverse order fills from the hotbar end first.
            if (!moveItemStackTo(stack, playerStart, totalSlots, true)) {
                return ItemStack.EMPTY;
            }
            slot.onQuickCraft(stack, original);
        } else if (!moveIntoMachine(stack)) {
            // For example, with 4 machine slots there are 40 in all and the hotbar is 31 to 39.
            // Main inventory overflows to the hotbar and the hotbar to the main inventory.
            int hotbarStart = totalSlots - 9;
            if (slotIndex < hotbarStart) {
                if (!moveItemStackTo(stack, hotbarStart, totalSlots, false)) {
                    return ItemStack.EMPTY;
                }
            } else if (!moveItemStackTo(stack, playerStart, hotbarStart, false)) {
                return ItemStack.EMPTY;
            }
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // Returning EMPTY when nothing moved stops the caller from repeating the shift-click.
        if (stack.getCount() == original.getCount()) {
            return ItemStack.EMPTY;
        }
        slot.onTake(player, stack);
        return original;
    }

    /** The server-authoritative container whose slots this menu exposes. */
    public Container machineContainer() {
        return container;
    }

    /** Whether an exposed slot is an output slot. */
    public static boolean isOutput(Slot slot) {
        return slot instanceof OutputSlot;
    }
}
