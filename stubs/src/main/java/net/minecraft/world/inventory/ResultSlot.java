// Stand-in for the host: the crafting result slot; taking from it uses up one of each ingredient.
package net.minecraft.world.inventory;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;

public class ResultSlot extends Slot {
    private final CraftingContainer craftSlots;
    private final Player player;

    public ResultSlot(Player player, CraftingContainer craftSlots, Container container, int slot, int x, int y) {
        super(container, slot, x, y);
        this.player = player;
        this.craftSlots = craftSlots;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return false;
    }

    @Override
    public void onTake(Player player, ItemStack stack) {
        CraftingInput input = craftSlots.asCraftInput();
        List<ItemStack> remaining = player.level() instanceof ServerLevel level
                ? level.recipeAccess().getRecipeFor(RecipeType.CRAFTING, input, level)
                        .map(holder -> (List<ItemStack>) holder.value().getRemainingItems(input)).orElse(List.of())
                : List.of();
        for (int i = 0; i < craftSlots.getContainerSize(); i++) {
            if (!craftSlots.getItem(i).isEmpty()) craftSlots.removeItem(i, 1);
            ItemStack rest = i < remaining.size() ? remaining.get(i) : ItemStack.EMPTY;
            if (rest.isEmpty()) continue;
            if (craftSlots.getItem(i).isEmpty()) {
                craftSlots.setItem(i, rest);
            } else if (!player.getInventory().add(rest)) {
                player.drop(rest, false, null);
            }
        }
        super.onTake(player, stack);
    }
}
