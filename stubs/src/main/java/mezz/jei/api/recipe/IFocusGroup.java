// Stand-in for the host: IFocusGroup, the ingredients a recipe view was opened for (none in this stand-in).
package mezz.jei.api.recipe;

public class IFocusGroup {
}
