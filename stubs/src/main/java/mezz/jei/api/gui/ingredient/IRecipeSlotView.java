// Stand-in for the host: IRecipeSlotView, written from the mod's calls.
package mezz.jei.api.gui.ingredient;

public class IRecipeSlotView {
}
