// Stand-in for the host: IGuiHandlerRegistration, keeping the screen handlers plugins add.
package mezz.jei.api.registration;

import java.util.LinkedHashMap;
import java.util.Map;
import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import net.minecraft.client.gui.screens.Screen;

/**
 * A class here keeping handlers by screen class, so re-adding one replaces it; JEI's is an
 * interface.
 */
public class IGuiHandlerRegistration {
    private final Map<Class<?>, IGuiContainerHandler<?>> containerHandlers = new LinkedHashMap<>();
    private final Map<Class<?>, IGhostIngredientHandler<?>> ghostHandlers = new LinkedHashMap<>();

    public void addGenericGuiContainerHandler(Class<?> screenClass, IGuiContainerHandler<?> handler) {
        containerHandlers.put(screenClass, handler);
    }

    public Map<Class<?>, IGuiContainerHandler<?>> getContainerHandlers() {
        return containerHandlers;
    }

    public <T extends Screen> void addGhostIngredientHandler(Class<T> screenClass, IGhostIngredientHandler<T> handler) {
        ghostHandlers.put(screenClass, handler);
    }

    public Map<Class<?>, IGhostIngredientHandler<?>> getGhostHandlers() {
        return ghostHandlers;
    }
}
