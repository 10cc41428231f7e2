// Stand-in for the host: IRecipeExtrasBuilder, written from the mod's calls.
package mezz.jei.api.gui.widgets;

public class IRecipeExtrasBuilder {
}
