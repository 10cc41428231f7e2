// Stand-in for the host: IRecipeLayoutBuilder, written from the mod's calls.
package mezz.jei.api.gui.builder;

public class IRecipeLayoutBuilder {
}
