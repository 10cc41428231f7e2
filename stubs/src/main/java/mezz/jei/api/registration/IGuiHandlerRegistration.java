// Stand-in for the host: IGuiHandlerRegistration, written from the mod's calls.
package mezz.jei.api.registration;

public class IGuiHandlerRegistration {
}
