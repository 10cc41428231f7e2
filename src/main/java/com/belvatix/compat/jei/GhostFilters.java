package com.belvatix.compat.jei;

import com.belvatix.index.IndexNet;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.ingredients.ITypedIngredient;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Lets an item dragged from JEI be dropped on a screen's ghost filter slots: every active slot the
 * server would accept a ghost set on is a target, and a drop sends that slot one of the item.
 */
public class GhostFilters<S extends AbstractContainerScreen<?>> implements IGhostIngredientHandler<S> {
    @Override
    public <I> List<Target<I>> getTargetsTyped(S screen, ITypedIngredient<I> ingredient, boolean doStart) {
        List<Target<I>> targets = new ArrayList<>();
        // Only items fill ghost slots; fluids and other ingredients find no target.
        if (ingredient.getIngredient(VanillaTypes.ITEM_STACK).isEmpty()) return targets;
        var menu = screen.getMenu();
        for (Slot slot : menu.slots) {
            if (!slot.isActive() || IndexNet.target(menu, slot.index) == null) continue;
            Rect2i area = new Rect2i(screen.getLeftPos() + slot.x, screen.getTopPos() + slot.y, 16, 16);
            int containerId = menu.containerId;
            int index = slot.index;
            targets.add(new Target<>() {
                @Override
                public Rect2i getArea() {
                    return area;
                }

                @Override
                public void accept(I dropped) {
                    if (dropped instanceof ItemStack stack && !stack.isEmpty()) {
                        IndexNet.GHOST.sendToServer(new IndexNet.Ghost(containerId, index, stack.copyWithCount(1)));
                    }
                }
            });
        }
        return targets;
    }

    @Override
    public void onComplete() {
    }
}
