// Stand-in for the host: IJeiInputHandler, written from the mod's calls.
package mezz.jei.api.gui.inputs;

public class IJeiInputHandler {
}
