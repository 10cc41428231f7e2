// Stand-in for the host: a fluid's still and flowing sprites and its tint.
package net.minecraft.client.renderer.block;

import net.minecraft.client.resources.model.sprite.Material;
import net.neoforged.neoforge.client.fluid.FluidTintSource;

public record FluidModel(Material.Baked stillMaterial, Material.Baked flowingMaterial, Material.Baked overlayMaterial,
                         FluidTintSource fluidTintSource) {
    public record Unbaked(Material still, Material flowing, Material overlay, FluidTintSource tintSource) {
    }
}
