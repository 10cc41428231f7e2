// Stand-in for the host: RegisterPayloadHandlersEvent, written from the mod's calls.
package net.neoforged.neoforge.network.event;

public class RegisterPayloadHandlersEvent {
}
