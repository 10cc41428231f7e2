// Stand-in for the host: VanillaTypes, the host's ingredient kinds.
package mezz.jei.api.constants;

import mezz.jei.api.ingredients.IIngredientType;
import net.minecraft.world.item.ItemStack;

public final class VanillaTypes {
    public static final IIngredientType<ItemStack> ITEM_STACK = new IIngredientType<>(ItemStack.class);

    private VanillaTypes() {
    }
}
