// Stand-in for the host: NeoForgeModelProperties, written from the mod's calls.
package net.neoforged.neoforge.client.model;

public class NeoForgeModelProperties {
}
