// Stand-in for the host: the render device and its shared state; every command is a no-op.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.pipeline.RenderTarget;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.function.Supplier;
import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Matrix4fc;
import org.joml.Vector4fc;

public final class RenderSystem {
    private static final Device DEVICE = new Device();
    private static final Matrix4fStack MODEL_VIEW = new Matrix4fStack(16);
    private static final DynamicUniforms UNIFORMS = new DynamicUniforms();

    public static final class Device {
        public CommandEncoder createCommandEncoder() {
            return new CommandEncoder();
        }
    }

    public static final class CommandEncoder {
        public RenderPass createRenderPass(Supplier<String> label, RenderTarget.TextureView color, Optional<?> clearColor,
                                           RenderTarget.TextureView depth, OptionalDouble clearDepth) {
            return new RenderPass();
        }
    }

    public static final class DynamicUniforms {
        /**
         * The matrix and colour are ignored and each call returns a new empty slice, whereas the
         * game writes them into a uniform buffer and returns that range.
         */
        public GpuBufferSlice writeTransform(Matrix4fc modelView, Vector4fc colorModulator) {
            return new GpuBufferSlice();
        }
    }

    public record CompiledPipeline(RenderPipeline pipeline) {
    }

    public static Device getDevice() {
        return DEVICE;
    }

    public static Matrix4f getModelViewStack() {
        return MODEL_VIEW;
    }

    public static DynamicUniforms getDynamicUniforms() {
        return UNIFORMS;
    }

    public static CompiledPipeline getCompiledPipeline(RenderPipeline pipeline) {
        return new CompiledPipeline(pipeline);
    }

    public static void bindDefaultUniforms(RenderPass pass) {
    }

    private RenderSystem() {
    }
}
