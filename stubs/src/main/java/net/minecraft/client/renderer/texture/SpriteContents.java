// Stand-in for the host: a sprite's image: name, size and frames (all pixels opaque, no image is loaded).
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public class SpriteContents {
    private final Identifier name;
    private final int width;
    private final int height;

    public SpriteContents(Identifier name, int width, int height) {
        this.name = name;
        this.width = width;
        this.height = height;
    }

    public Identifier name() {
        return name;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public int[] getUniqueFrames() {
        return new int[] {0};
    }

    public boolean isTransparent(int frame, int x, int y) {
        return false;
    }
}
