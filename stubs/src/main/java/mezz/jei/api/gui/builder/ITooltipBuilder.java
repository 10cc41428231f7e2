// Stand-in for the host: ITooltipBuilder, written from the mod's calls.
package mezz.jei.api.gui.builder;

public class ITooltipBuilder {
}
