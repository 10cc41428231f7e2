// Stand-in for the host: a named render pipeline (no GPU state).
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {
}
