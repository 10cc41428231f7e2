// Stand-in for the host: SpriteGetter, written from the mod's calls.
package net.minecraft.client.resources.model.sprite;

public class SpriteGetter {
}
