// Stand-in for the host: KeyModifier, written from the mod's calls.
package net.neoforged.neoforge.client.settings;

public class KeyModifier {
}
