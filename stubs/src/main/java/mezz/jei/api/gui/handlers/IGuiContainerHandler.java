// Stand-in for the host: IGuiContainerHandler, written from the mod's calls.
package mezz.jei.api.gui.handlers;

public class IGuiContainerHandler<T> {
}
