// Stand-in for the host: IRecipeCatalystRegistration, written from the mod's calls.
package mezz.jei.api.registration;

public class IRecipeCatalystRegistration {
}
