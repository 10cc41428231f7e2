// Stand-in for the host: KeyMapping, written from the mod's calls.
package net.minecraft.client;

public class KeyMapping {
}
