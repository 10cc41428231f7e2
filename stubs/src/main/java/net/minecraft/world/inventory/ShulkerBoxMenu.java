// Stand-in for the host: the menu of a shulker box.
package net.minecraft.world.inventory;

public abstract class ShulkerBoxMenu extends AbstractContainerMenu {
    protected ShulkerBoxMenu(MenuType<?> type, int containerId) {
        super(type, containerId);
    }
}
