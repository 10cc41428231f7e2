// Stand-in for the host: LanguageSelectScreen, written from the mod's calls.
package net.minecraft.client.gui.screens.options;

public class LanguageSelectScreen {
}
