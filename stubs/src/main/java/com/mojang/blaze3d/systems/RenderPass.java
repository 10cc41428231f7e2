// Stand-in for the host: a recorded render pass; every command is a no-op.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import net.minecraft.client.renderer.SkyRenderer;

/**
 * Each method here is empty; the game's render pass sets GPU state and issues draws.
 */
public class RenderPass implements AutoCloseable {
    public void setPipeline(RenderSystem.CompiledPipeline pipeline) {
    }

    public void setUniform(String name, GpuBufferSlice value) {
    }

    public void setUniform(String name, SkyRenderer.TextureView texture, SkyRenderer.Sampler sampler) {
    }

    public void setVertexBuffer(int slot, GpuBufferSlice buffer) {
    }

    public void setIndexBuffer(GpuBuffer buffer, SkyRenderer.IndexType type) {
    }

    public void drawIndexed(int indexCount, int instanceCount, int firstIndex, int baseVertex, int firstInstance) {
    }

    @Override
    public void close() {
    }
}
