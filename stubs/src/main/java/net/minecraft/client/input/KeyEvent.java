// Stand-in for the host: KeyEvent, written from the mod's calls.
package net.minecraft.client.input;

public class KeyEvent {
}
