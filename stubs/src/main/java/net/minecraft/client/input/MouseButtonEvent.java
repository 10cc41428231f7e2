// Stand-in for the host: a mouse button press or release at a GUI position (buttons: 1 left, 2 middle, 3 right), with modifier bits.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button, int modifiers) {
    public MouseButtonEvent(double x, double y, int button) {
        this(x, y, button, 0);
    }

    public boolean hasShiftDown() {
        return (modifiers & KeyEvent.SHIFT) != 0;
    }
}
