// Stand-in for the host: RegisterCapabilitiesEvent, written from the mod's calls.
package net.neoforged.neoforge.capabilities;

public class RegisterCapabilitiesEvent {
}
