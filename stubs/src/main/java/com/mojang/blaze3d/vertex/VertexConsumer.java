// Stand-in for the host: VertexConsumer, written from the mod's calls.
package com.mojang.blaze3d.vertex;

public class VertexConsumer {
}
