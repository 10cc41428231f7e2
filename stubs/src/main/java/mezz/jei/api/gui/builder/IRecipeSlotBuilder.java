// Stand-in for the host: IRecipeSlotBuilder, written from the mod's calls.
package mezz.jei.api.gui.builder;

public class IRecipeSlotBuilder {
}
