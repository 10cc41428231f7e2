// Stand-in for the host: AbstractWidget, written from the mod's calls.
package net.minecraft.client.gui.components;

public class AbstractWidget {
}
