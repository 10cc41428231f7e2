// Stand-in for the host: GraphicsPreset, written from the mod's calls.
package net.minecraft.client;

public class GraphicsPreset {
}
