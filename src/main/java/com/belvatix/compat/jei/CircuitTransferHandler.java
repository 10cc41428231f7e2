package com.belvatix.compat.jei;

import com.belvatix.item.ProgrammedCircuitItem;
import com.belvatix.machine.AdvancedProcess;
import com.belvatix.menu.ProcessingMachineMenu;
import com.belvatix.recipe.ProcessingRecipe;
import com.belvatix.registry.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Recipe transfer for processing machines with a ghost circuit. The programmed
 * circuit in the recipe is not moved as an item: the remaining slots are dealt by
 * a basic transfer handler, and the circuit's configuration is then selected
 * through a menu button click.
 */
final class CircuitTransferHandler<C extends ProcessingMachineMenu> implements IRecipeTransferHandler<C, ProcessingRecipe> {

    /**
     * The inner basic handler is not registered with JEI, and only this wrapper calls it.
     * Container class, menu type and recipe type all come from it.
     */
    private final IRecipeTransferHandler<C, ProcessingRecipe> base;
    private final IRecipeTransferHandlerHelper helper;
    /** The process the menu must run for this handler to transfer. */
    private final AdvancedProcess process;

    CircuitTransferHandler(
            IRecipeTransferHandlerHelper helper,
            Class<? extends C> menu,
            MenuType<C> type,
            IRecipeType<ProcessingRecipe> recipeType,
            AdvancedProcess process,
            int recipeSlotStart,
            int recipeSlotCount,
            int inventorySlotStart,
            int inventorySlotCount) {
        this.helper = helper;
        this.process = process;
        this.base = helper.createUnregisteredRecipeTransferHandler(helper.createBasicRecipeTransferInfo(
                menu, type, recipeType, recipeSlotStart, recipeSlotCount, inventorySlotStart, inventorySlotCount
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
    public IRecipeType<ProcessingRecipe> getRecipeType() {
        return base.getRecipeType();
    }

    @Override
    public @Nullable IRecipeTransferError transferRecipe(
                C menu,
                ProcessingRecipe recipe,
                IRecipeSlotsView slots,
                Player player,
                boolean maxTransfer,
                boolean doTransfer) {
        // Refuse before anything is dealt when the menu runs a different process.
        if (!menu.runs(process)) {
            return helper.createUserErrorWithTooltip(Component.translatable("jei.belvatix.wrong_machine"));
        }
        // Menus without a ghost circuit get the recipe as it stands, circuit slot included.
        if (!menu.supportsGhostCircuit()) {
            return base.transferRecipe(menu, recipe, slots, player, maxTransfer, doTransfer);
        }

        // 0 means no circuit was seen. A circuit whose config reads 0 is treated the same way, and
        // the full view is dealt.
        int circuit = 0;
        List<IRecipeSlotView> rest = new ArrayList<>();
        for (IRecipeSlotView slot : slots.getSlotViews()) {
            var shown = slot.getDisplayedItemStack();
            // Circuit slots are left out of rest. If several show a circuit, the last one's config
            // is used.
            if (shown.isPresent() && shown.get().is(ModItems.PROGRAMMED_CIRCUIT.get())) {
                circuit = ProgrammedCircuitItem.config(shown.get());
            } else {
                rest.add(slot);
            }
        }
        // No circuit in the recipe: deal the whole view.
        if (circuit == 0) {
            return base.transferRecipe(menu, recipe, slots, player, maxTransfer, doTransfer);
        }

        // Only the non-circuit slots are dealt, so the basic handler never looks for a circuit
        // item in the inventory.
        IRecipeTransferError error = base.transferRecipe(
                menu, recipe, helper.createRecipeSlotsView(rest), player, maxTransfer, doTransfer
        );
        var gameMode = Minecraft.getInstance().gameMode;
        // The click is sent only on a real transfer that succeeded, and only when a game mode
        // exists. A preview or an error sends nothing. Example: config 3 clicks button 103.
        if (error == null && doTransfer && gameMode != null) {
            // Select the circuit configuration; its button ids start at 100.
            gameMode.handleInventoryButtonClick(menu.containerId, 100 + circuit);
        }
        // The basic handler's result is returned unchanged. The circuit click does not affect it.
        return error;
    }
}
