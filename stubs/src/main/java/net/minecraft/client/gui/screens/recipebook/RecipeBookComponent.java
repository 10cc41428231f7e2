// Stand-in for the host: the recipe book panel of a container screen.
package net.minecraft.client.gui.screens.recipebook;

import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.world.inventory.AbstractContainerMenu;

/**
 * Only two flags; the host panel also draws and searches recipes.
 */
public class RecipeBookComponent<T extends AbstractContainerMenu> implements GuiEventListener {
    private boolean visible;
    private boolean focused;

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean isFocused() {
        return focused;
    }
}
