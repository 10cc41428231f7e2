// Stand-in for the host: draws a custom sky; returns true when it replaced the normal sky.
package net.neoforged.neoforge.client;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.client.renderer.state.level.SkyRenderState;
import org.joml.Matrix4fc;

public interface CustomSkyboxRenderer {
    boolean renderSky(LevelRenderState levelRenderState, SkyRenderState state, Matrix4fc modelViewMatrix, GpuBufferSlice skyFog);
}
