// Stand-in for the host: RegisterDataMapTypesEvent, written from the mod's calls.
package net.neoforged.neoforge.registries.datamaps;

public class RegisterDataMapTypesEvent {
}
