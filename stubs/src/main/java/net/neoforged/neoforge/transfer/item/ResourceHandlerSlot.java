// Stand-in for the host: a menu slot showing one index of an item handler.
package net.neoforged.neoforge.transfer.item;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.ResourceHandler;

public class ResourceHandlerSlot extends Slot {
    private final ResourceHandler<ItemResource> handler;
    private final int index;

    public ResourceHandlerSlot(ResourceHandler<ItemResource> handler, int index, int x, int y) {
        // Only getItem goes through the handler, so placing or taking items acts on this throwaway
        // container, unlike NeoForge's slot, which writes to the handler.
        super(new SimpleContainer(), index, x, y);
        this.handler = handler;
        this.index = index;
    }

    public ResourceHandler<ItemResource> getResourceHandler() {
        return handler;
    }

    @Override
    public ItemStack getItem() {
        return handler.getResource(index).toStack(handler.getAmountAsInt(index));
    }
}
