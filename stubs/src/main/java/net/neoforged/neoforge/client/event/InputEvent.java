// Stand-in for the host: InputEvent, written from the mod's calls.
package net.neoforged.neoforge.client.event;

public class InputEvent {
}
