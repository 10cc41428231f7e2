// Stand-in for the host: IJeiUserInput, one key or mouse button press given to an input handler.
package mezz.jei.api.gui.inputs;

import com.mojang.blaze3d.platform.InputConstants;

public class IJeiUserInput {
    private final InputConstants.Key key;
    private final boolean simulate;

    public IJeiUserInput(InputConstants.Key key, boolean simulate) {
        this.key = key;
        this.simulate = simulate;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    public boolean isSimulate() {
        return simulate;
    }
}
