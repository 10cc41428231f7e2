// Stand-in for the host: RenderTypes, written from the mod's calls.
package net.minecraft.client.renderer.rendertype;

public class RenderTypes {
}
