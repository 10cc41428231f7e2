/*
 * Wraps JEI's basic recipe transfer for menus with a single recipe slot. The predicate given at
 * construction is tested against the open menu before any preview or transfer. On failure a
 * wrong-machine tooltip error is returned and nothing moves; otherwise the call passes unchanged
 * to the basic handler. Container class, menu type and recipe type all come from that basic
 * handler.
 */
package com.belvatix.compat.jei;

import java.util.Optional;
import java.util.function.Predicate;

import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

import org.jspecify.annotations.Nullable;

/**
 * A basic recipe transfer that first checks that the menu runs the recipe's kind
 * of machine, and refuses with a tooltip otherwise.
 */
final class KindTransferHandler<C extends AbstractContainerMenu, R> implements IRecipeTransferHandler<C, R> {

    private final IRecipeTransferHandler<C, R> base;
    private final IRecipeTransferHandlerHelper helper;
    /**
     * Decides whether the open menu runs this handler's kind of recipe; false yields the
     * wrong-machine error.
     */
    private final Predicate<C> runs;

    /**
     * inventorySlotCount counts player slots from 3, so 36 covers slots 3 to 38; slots 1 and 2
     * fall in neither range and the basic transfer leaves them alone.
     */
    KindTransferHandler(
            IRecipeTransferHandlerHelper helper,
            Class<? extends C> menu,
            MenuType<C> type,
            IRecipeType<R> recipeType,
            Predicate<C> runs,
            int inventorySlotCount) {
        this.helper = helper;
        this.runs = runs;
        // One recipe slot at 0; the player's inventory starts at slot 3.
        this.base = helper.createUnregisteredRecipeTransferHandler(helper.createBasicRecipeTransferInfo(
                menu, type, recipeType, 0, 1, 3, inventorySlotCount
        ));
    }

    @Override
    public Class<? extends C> getContainerClass() {
        return base.getContainerClass();
    }

    @Override
    public Optional<MenuType<C>> getMenuType() {
        return base.getMenuType();
    }

    @Override
    public IRecipeType<R> getRecipeType() {
        return base.getRecipeType();
    }

    @Override
    public @Nullable IRecipeTransferError transferRecipe(
                C menu,
                R recipe,
                IRecipeSlotsView slots,
                Player player,
                boolean maxTransfer,
                boolean doTransfer) {
        // The check runs for previews and real transfers alike, so the tooltip appears before the
        // player clicks.
        if (!runs.test(menu)) {
            return helper.createUserErrorWithTooltip(Component.translatable("jei.belvatix.wrong_machine"));
        }
        // maxTransfer and doTransfer are passed through unchanged.
        return base.transferRecipe(menu, recipe, slots, player, maxTransfer, doTransfer);
    }
}
