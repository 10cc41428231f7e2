// Stand-in for the host: the graphics quality preset.
package net.minecraft.client;

public enum GraphicsPreset {
    FAST, FANCY, FABULOUS
}
