// Stand-in for the host: TextureAtlas, written from the mod's calls.
package net.minecraft.client.renderer.texture;

public class TextureAtlas {
}
