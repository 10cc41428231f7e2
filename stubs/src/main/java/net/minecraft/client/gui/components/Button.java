// Stand-in for the host: Button, written from the mod's calls.
package net.minecraft.client.gui.components;

public class Button {
}
