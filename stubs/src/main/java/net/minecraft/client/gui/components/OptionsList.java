// Stand-in for the host: a scrolling list of option rows, one button per option.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.layouts.LayoutElement;
import net.minecraft.network.chat.Component;

/**
 * Each row holds one button as wide as the list, while the real list can place two options side by
 * side in a row.
 */
public class OptionsList extends AbstractWidget implements ContainerEventHandler {
    public static final int ROW_HEIGHT = 25;

    public static class Entry implements ContainerEventHandler, LayoutElement {
        private final OptionInstance<?> option;
        private final AbstractWidget widget;
        private GuiEventListener focused;
        private int x;
        private int y;

        Entry(OptionInstance<?> option, AbstractWidget widget) {
            this.option = option;
            this.widget = widget;
        }

        @Override
        public List<? extends GuiEventListener> children() {
            return List.of(widget);
        }

        @Override
        public GuiEventListener getFocused() {
            return focused;
        }

        @Override
        public void setFocused(GuiEventListener listener) {
            focused = listener;
        }

        @Override
        public void setFocused(boolean focused) {
        }

        @Override
        public boolean isFocused() {
            return focused != null;
        }

        @Override
        public int getX() {
            return x;
        }

        @Override
        public int getY() {
            return y;
        }

        @Override
        public int getWidth() {
            return widget.getWidth();
        }

        @Override
        public int getHeight() {
            return ROW_HEIGHT;
        }

        @Override
        public void setX(int x) {
            this.x = x;
            widget.setX(x);
        }

        @Override
        public void setY(int y) {
            this.y = y;
            widget.setY(y);
        }
    }

    private final List<Entry> entries = new ArrayList<>();
    private GuiEventListener focused;
    private double scrollAmount;

    public OptionsList(int x, int y, int width, int height) {
        super(x, y, width, height, Component.empty());
    }

    public void addAll(OptionInstance<?>... options) {
        for (OptionInstance<?> option : options) {
            Button button = Button.builder(Component.literal(option + ": " + option.get()), b -> {
                // Only Boolean options change when clicked, by flipping their value, and other
                // values stay as they are, whereas the real list gives each option its own button
                // that can change any kind of value.
                if (option.get() instanceof Boolean value) {
                    @SuppressWarnings("unchecked")
                    OptionInstance<Boolean> flag = (OptionInstance<Boolean>) option;
                    flag.set(!value);
                }
                b.setMessage(Component.literal(option + ": " + option.get()));
            }).size(getWidth(), 20).build();
            entries.add(new Entry(option, button));
        }
        layout();
    }

    private void layout() {
        int rowY = getY() - (int) scrollAmount;
        for (Entry entry : entries) {
            entry.setX(getX());
            entry.setY(rowY);
            rowY += ROW_HEIGHT;
        }
    }

    public AbstractWidget findOption(OptionInstance<?> option) {
        for (Entry entry : entries) if (entry.option == option) return entry.widget;
        return null;
    }

    public void setScrollAmount(double amount) {
        int max = Math.max(0, entries.size() * ROW_HEIGHT - getHeight());
        scrollAmount = Math.max(0, Math.min(max, amount));
        layout();
    }

    @Override
    public List<? extends GuiEventListener> children() {
        return entries;
    }

    @Override
    public GuiEventListener getFocused() {
        return focused;
    }

    @Override
    public void setFocused(GuiEventListener listener) {
        focused = listener;
    }

    @Override
    public boolean isMouseOver(double mx, double my) {
        return visible && mx >= getX() && my >= getY() && mx < getX() + width && my < getY() + height;
    }

    @Override
    public boolean mouseClicked(net.minecraft.client.input.MouseButtonEvent event, boolean doubleClick) {
        return ContainerEventHandler.super.mouseClicked(event, doubleClick);
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        for (Entry entry : entries) {
            if (entry.getY() >= getY() && entry.getY() < getBottom()) {
                entry.widget.extractRenderState(graphics, mouseX, mouseY, partialTick);
            }
        }
    }
}
