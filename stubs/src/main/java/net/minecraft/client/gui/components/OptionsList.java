// Stand-in for the host: OptionsList, written from the mod's calls.
package net.minecraft.client.gui.components;

public class OptionsList {
}
