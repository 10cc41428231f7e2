// Stand-in for the host: GuiEventListener, written from the mod's calls.
package net.minecraft.client.gui.components.events;

public class GuiEventListener {
}
