// Stand-in for the host: IJeiUserInput, written from the mod's calls.
package mezz.jei.api.gui.inputs;

public class IJeiUserInput {
}
