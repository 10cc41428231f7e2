// Stand-in for the host: IGuiHelper, written from the mod's calls.
package mezz.jei.api.helpers;

public class IGuiHelper {
}
