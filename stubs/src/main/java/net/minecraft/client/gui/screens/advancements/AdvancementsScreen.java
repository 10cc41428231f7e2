// Stand-in for the host: AdvancementsScreen, written from the mod's calls.
package net.minecraft.client.gui.screens.advancements;

public class AdvancementsScreen {
}
