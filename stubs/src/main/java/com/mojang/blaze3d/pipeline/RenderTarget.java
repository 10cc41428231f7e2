// Stand-in for the host: a framebuffer (no GPU memory).
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
    public static final class TextureView {
    }

    private final TextureView color = new TextureView();
    private final TextureView depth = new TextureView();

    public TextureView getColorTextureView() {
        return color;
    }

    public TextureView getDepthTextureView() {
        return depth;
    }
}
