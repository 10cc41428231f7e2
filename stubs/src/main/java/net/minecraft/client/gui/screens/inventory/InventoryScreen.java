// Stand-in for the host: the player's own inventory screen.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class InventoryScreen extends AbstractRecipeBookScreen<AbstractContainerMenu> {
    public InventoryScreen(AbstractContainerMenu menu, Inventory inventory) {
        // Nothing beyond the slots is drawn, while the real screen also draws the player figure.
        super(menu, inventory, Component.translatable("container.crafting"));
    }
}
