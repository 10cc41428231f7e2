// Stand-in for the host: AdvancementWidget, written from the mod's calls.
package net.minecraft.client.gui.screens.advancements;

public class AdvancementWidget {
}
