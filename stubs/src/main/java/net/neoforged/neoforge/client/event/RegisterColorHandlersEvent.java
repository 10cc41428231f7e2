// Stand-in for the host: RegisterColorHandlersEvent, written from the mod's calls.
package net.neoforged.neoforge.client.event;

public class RegisterColorHandlersEvent {
}
