// Stand-in for the host: VanillaTypes, written from the mod's calls.
package mezz.jei.api.constants;

public class VanillaTypes {
}
