// Stand-in for the host: base of a custom model read by a model loader.
package net.neoforged.neoforge.client.model;

import net.minecraft.client.resources.model.geometry.UnbakedGeometry;

public abstract class AbstractUnbakedModel {
    protected final StandardModelParameters parameters;

    protected AbstractUnbakedModel(StandardModelParameters parameters) {
        this.parameters = parameters;
    }

    public abstract UnbakedGeometry geometry();
}
