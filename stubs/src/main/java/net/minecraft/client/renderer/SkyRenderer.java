// Stand-in for the host: the sky renderer's GPU resources (none are real).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.buffers.GpuBuffer;

public class SkyRenderer {
    public static final class TextureView {
    }

    public static final class Sampler {
    }

    public enum IndexType {
        SHORT, INT
    }

    public static final class Atlas {
        private final TextureView view = new TextureView();
        private final Sampler sampler = new Sampler();

        public TextureView getTextureView() {
            return view;
        }

        public Sampler getSampler() {
            return sampler;
        }
    }

    public static final class QuadIndices {
        private final GpuBuffer buffer = new GpuBuffer();

        /**
         * Ignores indexCount and returns one fixed buffer; the host's shared index buffer grows to
         * fit the count requested.
         */
        public GpuBuffer getBuffer(int indexCount) {
            return buffer;
        }

        public IndexType type() {
            return IndexType.SHORT;
        }
    }

    public final RenderTarget renderTarget = new RenderTarget();
    public final GpuBuffer sunBuffer = new GpuBuffer();
    public final GpuBuffer moonBuffer = new GpuBuffer();
    public final Atlas celestialsAtlas = new Atlas();
    public final QuadIndices quadIndices = new QuadIndices();
}
