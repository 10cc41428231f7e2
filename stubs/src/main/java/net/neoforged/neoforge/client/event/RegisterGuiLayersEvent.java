// Stand-in for the host: RegisterGuiLayersEvent, written from the mod's calls.
package net.neoforged.neoforge.client.event;

public class RegisterGuiLayersEvent {
}
