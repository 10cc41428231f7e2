// Stand-in for the host: RegisterFluidModelsEvent, written from the mod's calls.
package net.neoforged.neoforge.client.event;

public class RegisterFluidModelsEvent {
}
