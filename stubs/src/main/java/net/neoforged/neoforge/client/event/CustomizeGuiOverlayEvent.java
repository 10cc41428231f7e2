// Stand-in for the host: lets mods adjust parts of the HUD as they are drawn.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.neoforged.bus.api.Event;

public abstract class CustomizeGuiOverlayEvent extends Event {
    private final GuiGraphicsExtractor graphics;

    protected CustomizeGuiOverlayEvent(GuiGraphicsExtractor graphics) {
        this.graphics = graphics;
    }

    public GuiGraphicsExtractor getGuiGraphics() {
        return graphics;
    }

    public static class BossEventProgress extends CustomizeGuiOverlayEvent {
        private final int x;
        private final int y;
        private int increment;

        public BossEventProgress(GuiGraphicsExtractor graphics, int x, int y, int increment) {
            super(graphics);
            this.x = x;
            this.y = y;
            this.increment = increment;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public int getIncrement() {
            return increment;
        }

        public void setIncrement(int increment) {
            this.increment = increment;
        }
    }
}
