// Stand-in for the host: one part of a block state's model.
package net.minecraft.client.renderer.block.dispatch;

import net.minecraft.client.resources.model.geometry.QuadCollection;

public interface BlockStateModelPart {
    QuadCollection quads();
}
