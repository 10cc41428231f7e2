// Stand-in for the host: GuiGraphicsExtractor, written from the mod's calls.
package net.minecraft.client.gui;

public class GuiGraphicsExtractor {
}
