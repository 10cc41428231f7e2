// Stand-in for the host: IJeiInputHandler, mouse input over an area of a recipe view.
package mezz.jei.api.gui.inputs;

import net.minecraft.client.gui.navigation.ScreenRectangle;

public interface IJeiInputHandler {
    ScreenRectangle getArea();

    default boolean handleInput(double mouseX, double mouseY, IJeiUserInput input) {
        return false;
    }

    default boolean handleMouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return false;
    }
}
