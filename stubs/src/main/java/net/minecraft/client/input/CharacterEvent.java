// Stand-in for the host: CharacterEvent, written from the mod's calls.
package net.minecraft.client.input;

public class CharacterEvent {
}
