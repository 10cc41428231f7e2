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
        CraftingInput.Positioned positioned = craftSlots.asPositionedCraftInput();
        CraftingInput input = positioned.input();
        List<ItemStack> remaining = player.level() instanceof ServerLevel level
                ? level.recipeAccess().getRecipeFor(RecipeType.CRAFTING, input, level)
                        .map(holder -> (List<ItemStack>) holder.value().getRemainingItems(input)).orElse(List.of())
                : List.of();
        for (int i = 0; i < craftSlots.getContainerSize(); i++) {
            if (!craftSlots.getItem(i).isEmpty()) craftSlots.removeItem(i, 1);
            // The remaining items follow the trimmed input: its cell x, y is the grid's x + left, y + top.
            int x = i % craftSlots.getWidth() - positioned.left(), y = i / craftSlots.getWidth() - positioned.top();
            int at = x >= 0 && x < input.width() && y >= 0 && y < input.height() ? x + y * input.width() : -1;
            ItemStack rest = at >= 0 && at < remaining.size() ? remaining.get(at) : ItemStack.EMPTY;
            if (rest.isEmpty()) continue;
            // In Minecraft, a leftover that matches the stack still in this cell is added onto it.
            // In this stub it always goes to the player's inventory, or is dropped if it doesn't
            // fit.
            if (craftSlots.getItem(i).isEmpty()) {
                craftSlots.setItem(i, rest);
            } else if (!player.getInventory().add(rest)) {
                player.drop(rest, false, null);
            }
        }
        super.onTake(player, stack);
    }
}
