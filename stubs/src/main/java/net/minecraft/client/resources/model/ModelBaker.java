// Stand-in for the host: what a model bakes with: shared value interner, materials, and shared computations.
package net.minecraft.client.resources.model;

import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.sprite.Material;
import net.neoforged.neoforge.client.model.quad.BakedColors;
import net.neoforged.neoforge.client.model.quad.BakedNormals;
import org.joml.Vector3fc;

public interface ModelBaker {
    interface SharedOperationKey<T> {
        T compute(ModelBaker baker);
    }

    interface Interner {
        BakedQuad.MaterialInfo materialInfo(BakedQuad.MaterialInfo info);

        Vector3fc vector(Vector3fc vector);

        BakedNormals normals(BakedNormals normals);

        BakedColors colors(BakedColors colors);
    }

    interface Materials {
        Material.Baked get(Material material, ModelDebugName name);
    }

    Interner interner();

    Materials materials();

    <T> T compute(SharedOperationKey<T> key);
}
