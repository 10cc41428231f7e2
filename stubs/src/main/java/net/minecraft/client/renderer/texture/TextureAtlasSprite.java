// Stand-in for the host: TextureAtlasSprite, written from the mod's calls.
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
}
