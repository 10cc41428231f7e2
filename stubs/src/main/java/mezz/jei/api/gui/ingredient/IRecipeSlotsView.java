// Stand-in for the host: IRecipeSlotsView, written from the mod's calls.
package mezz.jei.api.gui.ingredient;

public class IRecipeSlotsView {
}
