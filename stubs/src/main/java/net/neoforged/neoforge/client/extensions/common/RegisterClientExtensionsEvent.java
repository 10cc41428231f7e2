// Stand-in for the host: RegisterClientExtensionsEvent, written from the mod's calls.
package net.neoforged.neoforge.client.extensions.common;

public class RegisterClientExtensionsEvent {
}
