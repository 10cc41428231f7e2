// Stand-in for the host: RegisterConditionalItemModelPropertyEvent, written from the mod's calls.
package net.neoforged.neoforge.client.event;

public class RegisterConditionalItemModelPropertyEvent {
}
