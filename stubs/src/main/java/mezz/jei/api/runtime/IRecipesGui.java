// Stand-in for the host: IRecipesGui, the recipe view; keeps the last focus it was asked to show.
package mezz.jei.api.runtime;

import mezz.jei.api.recipe.IFocus;

public class IRecipesGui {
    private IFocus<?> shown;

    public <V> void show(IFocus<V> focus) {
        shown = focus;
    }

    public IFocus<?> getShown() {
        return shown;
    }
}
