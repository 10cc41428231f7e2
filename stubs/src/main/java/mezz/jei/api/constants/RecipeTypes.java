// Stand-in for the host: RecipeTypes, written from the mod's calls.
package mezz.jei.api.constants;

public class RecipeTypes {
}
