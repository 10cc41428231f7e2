// Stand-in for the host: SkyRenderer, written from the mod's calls.
package net.minecraft.client.renderer;

public class SkyRenderer {
}
