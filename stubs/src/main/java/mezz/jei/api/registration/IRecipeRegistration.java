// Stand-in for the host: IRecipeRegistration, written from the mod's calls.
package mezz.jei.api.registration;

public class IRecipeRegistration {
}
