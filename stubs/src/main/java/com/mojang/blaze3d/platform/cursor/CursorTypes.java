// Stand-in for the host: the mouse cursor shapes a GUI may ask for.
package com.mojang.blaze3d.platform.cursor;

public enum CursorTypes {
    ARROW, POINTING_HAND, RESIZE_ALL, RESIZE_EW, RESIZE_NS
}
