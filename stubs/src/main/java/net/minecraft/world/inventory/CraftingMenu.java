// Stand-in for the host: the crafting table's menu: a result slot, a 3x3 grid and the player's inventory.
package net.minecraft.world.inventory;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;

public class CraftingMenu extends AbstractCraftingMenu {
    private final ContainerLevelAccess access;
    private final Player player;

    public CraftingMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(MenuType.CRAFTING, containerId, 3, 3);
        this.access = access;
        this.player = inventory.player;
        addSlot(new ResultSlot(player, craftSlots, resultSlots, 0, 124, 35));
        addCraftingGridSlots(30, 17);
        addStandardInventorySlots(inventory, 8, 84);
    }

    @Override
    public void slotsChanged(Container container) {
        // Unlike the game, this sets the result without checking that the player may use the
        // recipe, and sends no slot update to the client.
        access.evaluate((level, pos) -> {
            if (!(level instanceof ServerLevel server)) return false;
            CraftingInput input = craftSlots.asCraftInput();
            ItemStack result = server.recipeAccess().getRecipeFor(RecipeType.CRAFTING, input, server)
                    .map(holder -> holder.value().assemble(input)).orElse(ItemStack.EMPTY);
            resultSlots.setItem(0, result);
            return true;
        }, false);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        clearContainer(player, craftSlots);
    }

    @Override
    public boolean stillValid(Player player) {
        // Unlike the game, which closes the menu once the crafting table is gone or out of reach,
        // this never closes it.
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        if (index == 0) {
            if (!moveItemStackTo(stack, 10, 46, true)) return ItemStack.EMPTY;
            slot.onQuickCraft(stack, original);
        } else if (index < 10 ? !moveItemStackTo(stack, 10, 46, false) : !moveItemStackTo(stack, 1, 10, false)) {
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
        return slots.subList(1, 10);
    }

    @Override
    public RecipeBookType getRecipeBookType() {
        return RecipeBookType.CRAFTING;
    }

    @Override
    protected Player owner() {
        return player;
    }
}
