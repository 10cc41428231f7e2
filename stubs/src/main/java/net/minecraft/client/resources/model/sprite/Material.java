// Stand-in for the host: a texture reference in a model, and its baked form (the sprite).
package net.minecraft.client.resources.model.sprite;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;

public record Material(Identifier texture) {
    public record Baked(TextureAtlasSprite sprite, boolean forceTranslucent) {
    }
}
