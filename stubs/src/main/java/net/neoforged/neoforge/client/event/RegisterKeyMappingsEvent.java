// Stand-in for the host: RegisterKeyMappingsEvent, written from the mod's calls.
package net.neoforged.neoforge.client.event;

public class RegisterKeyMappingsEvent {
}
