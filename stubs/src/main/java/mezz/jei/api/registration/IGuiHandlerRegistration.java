// Stand-in for the host: IGuiHandlerRegistration, keeping the screen handlers plugins add.
package mezz.jei.api.registration;

import java.util.LinkedHashMap;
import java.util.Map;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;

public class IGuiHandlerRegistration {
    private final Map<Class<?>, IGuiContainerHandler<?>> containerHandlers = new LinkedHashMap<>();

    public void addGenericGuiContainerHandler(Class<?> screenClass, IGuiContainerHandler<?> handler) {
        containerHandlers.put(screenClass, handler);
    }

    public Map<Class<?>, IGuiContainerHandler<?>> getContainerHandlers() {
        return containerHandlers;
    }
}
