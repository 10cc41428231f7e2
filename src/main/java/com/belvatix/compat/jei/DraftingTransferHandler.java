/*
 * Handles JEI crafting-recipe transfer into the drafting desk menu in two modes. For a real
 * transfer it only sends the server a message with the container id, the recipe id and the
 * max-transfer flag, and returns no error. For the preview it pools stacks from the player's
 * non-equipment inventory, the menu's input grid and the client's depot view. It then turns each
 * input slot with item choices into a need of one item and asks MissingIngredients how far each
 * need falls short. The short slots come back as a missing-slots error.
 */
package com.belvatix.compat.jei;

import com.belvatix.client.depot.DepotClientView;
import com.belvatix.depot.DepotRegistry;
import com.belvatix.depot.DraftingDeskMenu;
import com.belvatix.index.IndexTransferMessage;
import com.belvatix.index.MissingIngredients;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;

import org.jspecify.annotations.Nullable;

/**
 * Crafting recipe transfer into the Drafting Desk. The actual transfer is asked
 * of the server; the preview marks the input slots that the inventory, the input
 * grid and the depot cannot cover.
 */
final class DraftingTransferHandler implements IRecipeTransferHandler<DraftingDeskMenu, RecipeHolder<CraftingRecipe>> {

    /**
     * Used only in the preview, to build the missing-slots error.
     */
    private final IRecipeTransferHandlerHelper helper;

    DraftingTransferHandler(IRecipeTransferHandlerHelper helper) {
        this.helper = helper;
    }

    @Override
    public Class<? extends DraftingDeskMenu> getContainerClass() {
        return DraftingDeskMenu.class;
    }

    @Override
    public Optional<MenuType<DraftingDeskMenu>> getMenuType() {
        return Optional.of(DepotRegistry.DRAFTING_MENU.get());
    }

    @Override
    public IRecipeType<RecipeHolder<CraftingRecipe>> getRecipeType() {
        return RecipeTypes.CRAFTING;
    }

    @Override
    public @Nullable IRecipeTransferError transferRecipe(
            DraftingDeskMenu menu,
            RecipeHolder<CraftingRecipe> recipe,
            IRecipeSlotsView slots,
            Player player,
            boolean maxTransfer,
            boolean doTransfer) {
        // A real transfer returns null at once; whether the ingredients are present is decided by
        // the server, not by the preview check below.
        if (doTransfer) {
            IndexTransferMessage.TRANSFER.sendToServer(
                    new IndexTransferMessage(menu.containerId, recipe.id().identifier(), maxTransfer));
            return null;
        }

        // Preview only: pool the inventory, the input grid and the depot, then
        // check the recipe's inputs against them.
        List<ItemStack> have = new ArrayList<>();
        // Inventory stacks go in as they are, empty ones included; only the grid and depot loops
        // filter.
        for (ItemStack stack : player.getInventory().getNonEquipmentItems()) {
            have.add(stack);
        }
        for (Slot slot : menu.getInputGridSlots()) {
            if (slot.hasItem()) {
                have.add(slot.getItem());
            }
        }
        for (DepotClientView.Shown shown : DepotClientView.items()) {
            // live is a long count; entries at zero or below are left out of the pool.
            long live = shown.entry().live();
            if (live > 0) {
                // The count is capped at 1 << 20 (1,048,576) before the int cast, so a large depot
                // count cannot wrap negative; a live count of 5,000,000 enters the pool as
                // 1,048,576.
                have.add(shown.entry().item().copyWithCount((int) Math.min(live, 1 << 20)));
            }
        }
        List<IRecipeSlotView> inputs = slots.getSlotViews(RecipeIngredientRole.INPUT);
        List<MissingIngredients.Need> needs = new ArrayList<>();
        List<IRecipeSlotView> needed = new ArrayList<>();
        for (IRecipeSlotView view : inputs) {
            List<ItemStack> choices = view.getIngredients(VanillaTypes.ITEM_STACK).toList();
            // Slots with no item choices are skipped, so they can never be reported missing.
            if (choices.isEmpty()) {
                continue;
            }
            needs.add(new MissingIngredients.Need(choices, 1)); // one craft needs one of each slot
            // needed stays index-aligned with needs, which lets each shortfall entry be mapped
            // back to its slot view.
            needed.add(view);
        }
        // Read as one entry per need, in the same order, where a positive value marks that slot as
        // short.
        int[] shortBy = MissingIngredients.shortfall(needs, have);
        List<IRecipeSlotView> missing = new ArrayList<>();
        for (int i = 0; i < shortBy.length; i++) {
            if (shortBy[i] > 0) {
                missing.add(needed.get(i));
            }
        }
        // With no short slot the preview shows no error.
        return missing.isEmpty()
                ? null
                : helper.createUserErrorForMissingSlots(Component.translatable("index.belvatix.missing"), missing);
    }
}
