// Stand-in for the host: IJeiHelpers, the recipe viewer's helpers handed to plugins.
package mezz.jei.api.helpers;

import mezz.jei.api.recipe.IFocusFactory;

public class IJeiHelpers {
    private final IGuiHelper guiHelper = new IGuiHelper();
    private final IFocusFactory focusFactory = new IFocusFactory();

    public IGuiHelper getGuiHelper() {
        return guiHelper;
    }

    public IFocusFactory getFocusFactory() {
        return focusFactory;
    }
}
