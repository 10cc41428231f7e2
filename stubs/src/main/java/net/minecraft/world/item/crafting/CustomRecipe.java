// Stand-in for the host: a crafting recipe whose matching is code, not data.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class CustomRecipe implements CraftingRecipe {
    @Override
    public abstract boolean matches(CraftingInput input, Level level);

    @Override
    public abstract ItemStack assemble(CraftingInput input);

    @Override
    public boolean isSpecial() { return true; }

    @Override
    public PlacementInfo placementInfo() { return PlacementInfo.NOT_PLACEABLE; }

    @Override
    public abstract RecipeSerializer<? extends CustomRecipe> getSerializer();
}
