// Stand-in for the host: IRecipeExtrasBuilder, collecting the widgets (arrow, text, input handlers) of one recipe view.
package mezz.jei.api.gui.widgets;

import java.util.ArrayList;
import java.util.List;
import mezz.jei.api.gui.inputs.IJeiInputHandler;
import net.minecraft.network.chat.Component;

public class IRecipeExtrasBuilder {
    private final List<Widget> widgets = new ArrayList<>();
    private final List<IJeiInputHandler> inputHandlers = new ArrayList<>();

    /**
     * ticksPerCycle is ignored here, while JEI uses it to time the arrow's animation.
     */
    public Widget addAnimatedRecipeArrowWidget(int ticksPerCycle) {
        Widget widget = new Widget(null, 24, 17);
        widgets.add(widget);
        return widget;
    }

    public Widget addText(Component text, int width, int height) {
        Widget widget = new Widget(text, width, height);
        widgets.add(widget);
        return widget;
    }

    /**
     * Handlers are only collected here; JEI routes mouse input in their areas to them.
     */
    public void addInputHandler(IJeiInputHandler handler) {
        inputHandlers.add(handler);
    }

    public List<Widget> getWidgets() {
        return widgets;
    }

    public static final class Widget {
        private final Component text;
        private final int width;
        private final int height;
        private int x;
        private int y;
        private int color;
        private Component tooltip;

        Widget(Component text, int width, int height) {
            this.text = text;
            this.width = width;
            this.height = height;
        }

        public Widget setPosition(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        public Widget setColor(int color) {
            this.color = color;
            return this;
        }

        public Widget setTooltip(Component tooltip) {
            this.tooltip = tooltip;
            return this;
        }

        public Component getText() {
            return text;
        }
    }
}
