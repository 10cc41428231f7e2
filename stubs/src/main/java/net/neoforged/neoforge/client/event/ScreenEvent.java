// Stand-in for the host: ScreenEvent, written from the mod's calls.
package net.neoforged.neoforge.client.event;

public class ScreenEvent {
}
