// Stand-in for the host: NeoForgeRegistries, written from the mod's calls.
package net.neoforged.neoforge.registries;

public class NeoForgeRegistries {
}
