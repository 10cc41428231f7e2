// Stand-in for the host: IRecipeTransferRegistration, keeping the recipe transfer handlers plugins add.
package mezz.jei.api.registration;

import java.util.ArrayList;
import java.util.List;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;
import mezz.jei.api.recipe.types.IRecipeType;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class IRecipeTransferRegistration {
    private final IRecipeTransferHandlerHelper helper = new IRecipeTransferHandlerHelper();
    private final List<IRecipeTransferHandler<?, ?>> handlers = new ArrayList<>();

    public IRecipeTransferHandlerHelper getTransferHelper() {
        return helper;
    }

    public <C extends AbstractContainerMenu, R> void addRecipeTransferHandler(IRecipeTransferHandler<C, R> handler, IRecipeType<R> type) {
        // The type is ignored here; JEI registers the handler under that recipe type.
        handlers.add(handler);
    }

    public List<IRecipeTransferHandler<?, ?>> getHandlers() {
        return handlers;
    }
}
