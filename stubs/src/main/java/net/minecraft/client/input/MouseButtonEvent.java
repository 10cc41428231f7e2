// Stand-in for the host: MouseButtonEvent, written from the mod's calls.
package net.minecraft.client.input;

public class MouseButtonEvent {
}
