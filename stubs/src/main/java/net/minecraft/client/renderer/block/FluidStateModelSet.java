// Stand-in for the host: the fluid models by fluid, as registered by RegisterFluidModelsEvent.
package net.minecraft.client.renderer.block;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.client.resources.model.sprite.SpriteGetter;
import net.minecraft.client.resources.model.sprite.SpriteId;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

public class FluidStateModelSet {
    private static final SpriteGetter SPRITES = new SpriteGetter();
    public final Map<Fluid, FluidModel.Unbaked> unbaked = new HashMap<>();
    private final Map<Fluid, FluidModel> baked = new HashMap<>();

    private static Material.Baked bake(Material material) {
        if (material == null) return null;
        return new Material.Baked(SPRITES.get(new SpriteId(TextureAtlas.LOCATION_BLOCKS, material.texture())), false);
    }

    public FluidModel get(FluidState state) {
        Fluid fluid = state.getType();
        return baked.computeIfAbsent(fluid, f -> {
            FluidModel.Unbaked model = unbaked.get(f);
            if (model == null) {
                Material missing = new Material(Identifier.fromNamespaceAndPath("minecraft", "missingno"));
                return new FluidModel(bake(missing), bake(missing), null, null);
            }
            return new FluidModel(bake(model.still()), bake(model.flowing()), bake(model.overlay()), model.tintSource());
        });
    }
}
