// Stand-in for the host: an item handler over the slots a sided container shows on one face.
package net.neoforged.neoforge.transfer.item;

import net.minecraft.core.Direction;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.item.ItemStack;

public class WorldlyContainerWrapper extends VanillaContainerWrapper {
    protected final WorldlyContainer worldlyContainer;
    protected final Direction side;
    private final int[] slots;

    public WorldlyContainerWrapper(WorldlyContainer container, Direction side) {
        super(container);
        this.worldlyContainer = container;
        this.side = side;
        if (side == null) {
            slots = new int[container.getContainerSize()];
            for (int i = 0; i < slots.length; i++) slots[i] = i;
        } else {
            slots = container.getSlotsForFace(side);
        }
    }

    @Override
    protected int slot(int index) {
        return slots[index];
    }

    @Override
    public int size() {
        return slots.length;
    }

    @Override
    protected boolean canInsert(int slot, ItemStack stack) {
        return super.canInsert(slot, stack) && worldlyContainer.canPlaceItemThroughFace(slot, stack, side);
    }

    @Override
    protected boolean canExtract(int slot, ItemStack stack) {
        return worldlyContainer.canTakeItemThroughFace(slot, stack, side);
    }
}
