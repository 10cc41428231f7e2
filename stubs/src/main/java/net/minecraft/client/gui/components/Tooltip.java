// Stand-in for the host: Tooltip, written from the mod's calls.
package net.minecraft.client.gui.components;

public class Tooltip {
}
