// Stand-in for the host: IRecipeTransferHandlerHelper, making transfer handlers and errors.
package mezz.jei.api.recipe.transfer;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.types.IRecipeType;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

/**
 * A class here; JEI's helper is an interface it supplies.
 */
public class IRecipeTransferHandlerHelper {
    public <C extends AbstractContainerMenu, R> IRecipeTransferInfo<C, R> createBasicRecipeTransferInfo(
            Class<? extends C> containerClass, MenuType<C> menuType, IRecipeType<R> recipeType,
            int recipeSlotStart, int recipeSlotCount, int inventorySlotStart, int inventorySlotCount) {
        return new IRecipeTransferInfo<>(containerClass, menuType, recipeType, recipeSlotStart, recipeSlotCount,
                inventorySlotStart, inventorySlotCount);
    }

    public <C extends AbstractContainerMenu, R> IRecipeTransferHandler<C, R> createUnregisteredRecipeTransferHandler(
            IRecipeTransferInfo<C, R> info) {
        return new IRecipeTransferHandler<>() {
            @Override
            public Class<? extends C> getContainerClass() {
                return info.containerClass();
            }

            @Override
            public Optional<MenuType<C>> getMenuType() {
                return Optional.ofNullable(info.menuType());
            }

            @Override
            public IRecipeType<R> getRecipeType() {
                return info.recipeType();
            }

            @Override
            public IRecipeTransferError transferRecipe(C container, R recipe, IRecipeSlotsView recipeSlots, Player player,
                                                       boolean maxTransfer, boolean doTransfer) {
                // Always null, which JEI takes as success, and nothing moves; JEI's basic handler
                // moves the ingredients into the menu.
                return null;
            }
        };
    }

    public IRecipeTransferError createUserErrorWithTooltip(Component message) {
        return new IRecipeTransferError(message, List.of());
    }

    public IRecipeTransferError createUserErrorForMissingSlots(Component message, Collection<IRecipeSlotView> missingSlots) {
        return new IRecipeTransferError(message, List.copyOf(missingSlots));
    }

    public IRecipeSlotsView createRecipeSlotsView(List<IRecipeSlotView> slotViews) {
        List<IRecipeSlotView> copy = List.copyOf(slotViews);
        return () -> copy;
    }
}
