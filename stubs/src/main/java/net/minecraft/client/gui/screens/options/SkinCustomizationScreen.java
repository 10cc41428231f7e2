// Stand-in for the host: SkinCustomizationScreen, written from the mod's calls.
package net.minecraft.client.gui.screens.options;

public class SkinCustomizationScreen {
}
