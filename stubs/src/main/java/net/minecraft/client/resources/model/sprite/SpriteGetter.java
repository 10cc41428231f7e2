// Stand-in for the host: finds the atlas sprite for a sprite id (16x16 sprites covering the whole atlas).
package net.minecraft.client.resources.model.sprite;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public class SpriteGetter {
    private final Map<SpriteId, TextureAtlasSprite> sprites = new HashMap<>();

    public TextureAtlasSprite get(SpriteId id) {
        return sprites.computeIfAbsent(id, k -> new TextureAtlasSprite(k.atlasLocation(),
                new SpriteContents(k.texture(), 16, 16), 0F, 1F, 0F, 1F));
    }
}
