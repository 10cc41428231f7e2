// Stand-in for the host: hooks that merge data-map content into vanilla lookups (no data-map transforms here).
package net.neoforged.neoforge.common;

import java.util.List;
import net.minecraft.core.component.BlockTransformer;
import net.minecraft.world.item.ItemStack;

public final class DataMapHooks {
    public static List<BlockTransformer.BlockTransformData> appendDatamapTransformers(ItemStack tool,
            List<BlockTransformer.BlockTransformData> transforms) {
        return transforms;
    }

    private DataMapHooks() {}
}
