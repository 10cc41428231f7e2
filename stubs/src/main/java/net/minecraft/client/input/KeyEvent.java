// Stand-in for the host: a key press, with the key code (USB/SDL numbering), scancode and modifier bits.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
    public static final int SHIFT = 1;
    public static final int CONTROL = 2;
    public static final int ALT = 4;

    public boolean hasShiftDown() {
        return (modifiers & SHIFT) != 0;
    }

    public boolean hasControlDownWithQuirk() {
        return (modifiers & CONTROL) != 0;
    }

    public boolean isEscape() {
        return key == 41;
    }
}
