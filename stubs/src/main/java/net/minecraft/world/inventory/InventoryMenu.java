// Stand-in for the host: the player's own inventory menu with its 2x2 crafting grid, open whenever no other menu is.
package net.minecraft.world.inventory;

import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;

public class InventoryMenu extends AbstractCraftingMenu {
    private final Player owner;

    /** Slots: the result 0, the grid 1-4, the inventory 5-31, the hotbar 32-40. */
    public InventoryMenu(Inventory inventory) {
        super(null, 0, 2, 2);
        this.owner = inventory.player;
        addSlot(new ResultSlot(owner, craftSlots, resultSlots, 0, 154, 28));
        addCraftingGridSlots(98, 18);
        // Unlike the game's menu, which holds armor in slots 5-8 and the offhand at 45, this has
        // neither, so the later indices differ.
        addStandardInventorySlots(inventory, 8, 84);
    }

    @Override
    public void slotsChanged(Container container) {
        // As in the crafting table stub, the result is set without the recipe-use check or a
        // client update.
        if (!(owner.level() instanceof ServerLevel server)) return;
        var input = craftSlots.asCraftInput();
        resultSlots.setItem(0, server.recipeAccess().getRecipeFor(RecipeType.CRAFTING, input, server)
                .map(holder -> holder.value().assemble(input)).orElse(ItemStack.EMPTY));
    }

    /** Closing the inventory gives back what lies in the grid. */
    @Override
    public void removed(Player player) {
        super.removed(player);
        clearContainer(player, craftSlots);
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        if (index == 0) {
            if (!moveItemStackTo(stack, 5, 41, true)) return ItemStack.EMPTY;
            slot.onQuickCraft(stack, original);
        } else if (index < 5 ? !moveItemStackTo(stack, 5, 41, false)
                : index < 32 ? !moveItemStackTo(stack, 32, 41, false) : !moveItemStackTo(stack, 5, 32, false)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        if (stack.getCount() == original.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, stack);
        return original;
    }

    @Override
    public Slot getResultSlot() {
        return slots.get(0);
    }

    @Override
    public List<Slot> getInputGridSlots() {
        return slots.subList(1, 5);
    }

    @Override
    public RecipeBookType getRecipeBookType() {
        return RecipeBookType.CRAFTING;
    }

    @Override
    protected Player owner() {
        return owner;
    }
}
