// Stand-in for the host: MissingTextureAtlasSprite, written from the mod's calls.
package net.minecraft.client.renderer.texture;

public class MissingTextureAtlasSprite {
}
