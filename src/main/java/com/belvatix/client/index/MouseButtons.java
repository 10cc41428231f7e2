package com.belvatix.client.index;

import com.belvatix.index.OverlayLayout;

/** Maps mouse button numbers for the Techy Index overlay. */
public final class MouseButtons {
    /** The overlay button for the number: 1 is left, 3 is right, anything else other. */
    public static OverlayLayout.Button of(int button) {
        if (button == 1) return OverlayLayout.Button.LEFT;
        if (button == 3) return OverlayLayout.Button.RIGHT;
        // Only 1 and 3 are mapped. Every other number, including 0, 2 and negatives, gives OTHER.
        return OverlayLayout.Button.OTHER;
    }

    /** Whether this was the right button. */
    public static boolean isRight(int button) {
        // True exactly when of returns RIGHT.
        return button == 3;
    }

    private MouseButtons() {
    }
}
