// Stand-in for the host: RenderTarget, written from the mod's calls.
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
}
