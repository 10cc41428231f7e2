// Stand-in for the host: AddServerReloadListenersEvent, written from the mod's calls.
package net.neoforged.neoforge.event;

public class AddServerReloadListenersEvent {
}
