// Stand-in for the host: ContainerEventHandler, written from the mod's calls.
package net.minecraft.client.gui.components.events;

public class ContainerEventHandler {
}
