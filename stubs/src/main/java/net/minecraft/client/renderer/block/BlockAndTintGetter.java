// Stand-in for the host: what a block model may read about its surroundings (model data by position).
package net.minecraft.client.renderer.block;

import net.minecraft.core.BlockPos;
import net.neoforged.neoforge.model.data.ModelData;

public interface BlockAndTintGetter {
    BlockAndTintGetter EMPTY = new BlockAndTintGetter() {
    };

    default ModelData getModelData(BlockPos pos) {
        return ModelData.EMPTY;
    }
}
