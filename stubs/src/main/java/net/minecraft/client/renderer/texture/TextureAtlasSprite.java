// Stand-in for the host: a sprite placed in an atlas at a UV rectangle.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.Transparency;
import net.minecraft.resources.Identifier;

public class TextureAtlasSprite {
    private final Identifier atlas;
    private final SpriteContents contents;
    private final float u0;
    private final float u1;
    private final float v0;
    private final float v1;

    /**
     * Takes the UV rectangle directly; the game computes it from the sprite's place and size in
     * the atlas.
     */
    public TextureAtlasSprite(Identifier atlas, SpriteContents contents, float u0, float u1, float v0, float v1) {
        this.atlas = atlas;
        this.contents = contents;
        this.u0 = u0;
        this.u1 = u1;
        this.v0 = v0;
        this.v1 = v1;
    }

    public Identifier atlasLocation() {
        return atlas;
    }

    public SpriteContents contents() {
        return contents;
    }

    public Transparency transparency() {
        return Transparency.NONE;
    }

    public float getU0() {
        return u0;
    }

    public float getU1() {
        return u1;
    }

    public float getV0() {
        return v0;
    }

    public float getV1() {
        return v1;
    }

    public float getU(float fraction) {
        return u0 + (u1 - u0) * fraction;
    }

    public float getV(float fraction) {
        return v0 + (v1 - v0) * fraction;
    }
}
