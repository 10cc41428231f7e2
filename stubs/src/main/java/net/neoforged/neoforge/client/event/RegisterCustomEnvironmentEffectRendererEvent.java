// Stand-in for the host: RegisterCustomEnvironmentEffectRendererEvent, written from the mod's calls.
package net.neoforged.neoforge.client.event;

public class RegisterCustomEnvironmentEffectRendererEvent {
}
