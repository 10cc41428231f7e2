// Stand-in for the host: VanillaGuiLayers, written from the mod's calls.
package net.neoforged.neoforge.client.gui;

public class VanillaGuiLayers {
}
