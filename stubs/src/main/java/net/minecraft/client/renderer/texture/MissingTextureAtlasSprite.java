// Stand-in for the host: the placeholder sprite for a missing texture.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public final class MissingTextureAtlasSprite {
    private static final Identifier LOCATION = Identifier.fromNamespaceAndPath("minecraft", "missingno");

    public static Identifier getLocation() {
        return LOCATION;
    }

    private MissingTextureAtlasSprite() {
    }
}
