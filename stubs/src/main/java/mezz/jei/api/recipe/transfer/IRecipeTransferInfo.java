// Stand-in for the host: IRecipeTransferInfo, which menu slots take a recipe's inputs and which hold the player's inventory.
package mezz.jei.api.recipe.transfer;

import mezz.jei.api.recipe.types.IRecipeType;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public record IRecipeTransferInfo<C extends AbstractContainerMenu, R>(Class<? extends C> containerClass, MenuType<C> menuType,
        IRecipeType<R> recipeType, int recipeSlotStart, int recipeSlotCount, int inventorySlotStart, int inventorySlotCount) {
}
