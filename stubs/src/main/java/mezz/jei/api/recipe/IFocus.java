// Stand-in for the host: IFocus, written from the mod's calls.
package mezz.jei.api.recipe;

public class IFocus<T> {
}
