// Stand-in for the host: reads model properties the loader adds.
package net.neoforged.neoforge.client.model;

import net.minecraft.util.context.ContextMap;

public final class NeoForgeModelProperties {
    public static ExtraFaceData getItemLayerFaceData(ContextMap properties, int layer) {
        return ExtraFaceData.DEFAULT;
    }

    private NeoForgeModelProperties() {
    }
}
