// Stand-in for the host: AdvancementTab, written from the mod's calls.
package net.minecraft.client.gui.screens.advancements;

public class AdvancementTab {
}
