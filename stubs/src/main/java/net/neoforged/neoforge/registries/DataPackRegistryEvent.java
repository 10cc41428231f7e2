// Stand-in for the host: DataPackRegistryEvent, written from the mod's calls.
package net.neoforged.neoforge.registries;

public class DataPackRegistryEvent {
}
