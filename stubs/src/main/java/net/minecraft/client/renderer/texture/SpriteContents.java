// Stand-in for the host: SpriteContents, written from the mod's calls.
package net.minecraft.client.renderer.texture;

public class SpriteContents {
}
