// Stand-in for the host: something placed at a position with a size.
package net.minecraft.client.gui.layouts;

public interface LayoutElement {
    int getX();

    int getY();

    int getWidth();

    int getHeight();

    void setX(int x);

    void setY(int y);

    default int getRight() {
        return getX() + getWidth();
    }

    default int getBottom() {
        return getY() + getHeight();
    }
}
