// Stand-in for the host: TextureSlots, written from the mod's calls.
package net.minecraft.client.resources.model.sprite;

public class TextureSlots {
}
