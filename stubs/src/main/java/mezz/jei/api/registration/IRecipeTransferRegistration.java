// Stand-in for the host: IRecipeTransferRegistration, written from the mod's calls.
package mezz.jei.api.registration;

public class IRecipeTransferRegistration {
}
