// Stand-in for the host: IRecipeCategoryRegistration, written from the mod's calls.
package mezz.jei.api.registration;

public class IRecipeCategoryRegistration {
}
