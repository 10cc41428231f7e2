// Stand-in for the host: IFocusGroup, written from the mod's calls.
package mezz.jei.api.recipe;

public class IFocusGroup {
}
