// Stand-in for the host: AccessibilityOptionsScreen, written from the mod's calls.
package net.minecraft.client.gui.screens.options;

public class AccessibilityOptionsScreen {
}
