package com.belvatix.automation;

import com.belvatix.logistics.LogisticsMenu;
import com.belvatix.machine.MachineSettings;
import com.belvatix.menu.MachineMenu;
import com.belvatix.registry.PowerRegistry;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Template grid on the left, a preview of the crafted result, the nine-slot buffer and two output
 * slots on the right.
 *
 * <p>Template slots are {@link com.belvatix.logistics.LogisticsMenu.Ghost ghost} slots: they hold
 * a single copy of an item and never take anything from the player.
 */
public class AutoCraftingMenu extends MachineMenu {
    public static final int TEMPLATE_X = 8;
    public static final int BUFFER_X = 94;
    public static final int OUTPUT_X = 156;
    /** Position of the result preview slot. */
    public static final int PREVIEW_X = 67;
    public static final int PREVIEW_Y = 35;

    private final Container template;
    private final Container preview;

    public AutoCraftingMenu(int id, Inventory playerInventory) {
        this(id, playerInventory, new Parts(), new SimpleContainerData(2));
    }

    public AutoCraftingMenu(int id, Inventory playerInventory, AutoCraftingTableBlockEntity entity) {
        this(id, playerInventory, entity, entity.menuData());
    }

    private AutoCraftingMenu(int id, Inventory playerInventory, Container platform, ContainerData data) {
        super(PowerRegistry.AUTO_CRAFTING_MENU.get(), id, playerInventory, platform, data);
        this.template = parts(platform)[0];
        this.preview = parts(platform)[1];
    }

    /** The two ghost containers behind a platform — the block entity, or a client-side stand-in. */
    private static Container[] parts(Container platform) {
        if (platform instanceof AutoCraftingTableBlockEntity entity) {
            return new Container[]{entity.template(), entity.preview()};
        }
        // Any platform that is neither the block entity nor a Parts throws ClassCastException
        // here. Only the constructors above reach this method.
        Parts parts = (Parts) platform;
        return new Container[]{parts.template, parts.preview};
    }

    /** Client-side stand-in holding the buffer, outputs, template and preview containers. */
    private static final class Parts extends SimpleContainer {
        /**
         * Nine template cells, the same size as the block entity's template, so the 3×3 ghost grid
         * lines up.
         */
        final SimpleContainer template = new SimpleContainer(AutoCraftingTableBlockEntity.BUFFER);
        final SimpleContainer preview = new SimpleContainer(1);

        Parts() {
            // Eleven slots: buffer 0–8, then outputs 9 and 10. This is the same order as the block
            // entity's items, so client and server slot indices agree.
            super(AutoCraftingTableBlockEntity.BUFFER + AutoCraftingTableBlockEntity.OUTPUTS);
        }
    }

    /**
     * Index 0 of the data is energy. Index 1 is capacity.
     */
    public int energy() {
        return data.get(0);
    }

    public int capacity() {
        return data.get(1);
    }

    @Override
    protected void addMachineSlots(Container platform) {
        // The order in which slots are added sets menu slot ids: buffer, outputs, template,
        // preview. Buffer columns sit at x 94, 112 and 130.
        int index = 0;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                addSlot(new Slot(platform, index++, BUFFER_X + col * 18, 17 + row * 18));
            }
        }
        // Output slots come right after the buffer.
        int result = AutoCraftingTableBlockEntity.BUFFER;
        // Outputs stack vertically at y 26 and 44.
        for (int row = 0; row < AutoCraftingTableBlockEntity.OUTPUTS; row++) {
            addSlot(new Output(platform, result + row, OUTPUT_X, 26 + row * 18));
        }

        Container[] parts = parts(platform);
        index = 0;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                addSlot(new LogisticsMenu.Ghost(parts[0], index++, TEMPLATE_X + col * 18, 17 + row * 18));
            }
        }
        addSlot(new LogisticsMenu.Ghost(parts[1], 0, PREVIEW_X, PREVIEW_Y));
    }

    /** Result and leftovers come out here; nothing can be placed in. */
    private static final class Output extends Slot {
        Output(Container container, int index, int x, int y) {
            super(container, index, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return false;
        }
    }

    /** Clicking a template slot sets it to one of the carried item without taking it; the preview slot ignores clicks. */
    @Override
    public void clicked(int slotId, int button, ContainerInput type, Player player) {
        // This check matches both template and preview ghosts, and a preview click returns with no
        // effect. Negative ids, such as clicks outside the window, and out-of-range ids skip it
        // and get the default handling.
        if (slotId >= 0 && slotId < slots.size() && slots.get(slotId) instanceof LogisticsMenu.Ghost ghost) {
            if (ghost.container == template) {
                // Only players allowed to edit the machine may change its template.
                if (!(container instanceof com.belvatix.automation.AutoCraftingTableBlockEntity templatePort)
                        || templatePort.getLevel() == null
                        || MachineSettings.mayEdit(player, templatePort.getLevel(), templatePort.getBlockPos())) {
                    ItemStack held = getCarried();
                    // An empty hand clears the cell. The carried stack is never shrunk.
                    ghost.set(held.isEmpty() ? ItemStack.EMPTY : held.copyWithCount(1));
                }
            }
            return;
        }
        super.clicked(slotId, button, type, player);
    }
}
