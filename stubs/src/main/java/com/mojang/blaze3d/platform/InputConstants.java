// Stand-in for the host: input kinds and key codes (USB/SDL numbering, the one most of the mod's callers use).
package com.mojang.blaze3d.platform;

public class InputConstants {
    public static final int KEY_1 = 30;
    public static final int KEY_5 = 34;
    public static final int KEY_TAB = 43;

    public enum Type {
        KEYBOARD, SCANCODE, MOUSE;

        public Key getOrCreate(int value) {
            return new Key(this, value);
        }
    }

    public record Key(Type type, int value) {
        public int getValue() {
            return value;
        }

        public Type getType() {
            return type;
        }
    }

    public static final Key UNKNOWN = new Key(Type.KEYBOARD, -1);
}
