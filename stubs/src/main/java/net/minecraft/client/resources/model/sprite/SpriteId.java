// Stand-in for the host: SpriteId, written from the mod's calls.
package net.minecraft.client.resources.model.sprite;

public class SpriteId {
}
