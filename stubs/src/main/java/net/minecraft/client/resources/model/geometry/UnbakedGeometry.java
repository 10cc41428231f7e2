// Stand-in for the host: model geometry before baking.
package net.minecraft.client.resources.model.geometry;

import net.minecraft.client.renderer.block.dispatch.ModelState;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ModelDebugName;
import net.minecraft.client.resources.model.sprite.TextureSlots;

public interface UnbakedGeometry {
    QuadCollection bake(TextureSlots textures, ModelBaker baker, ModelState state, ModelDebugName name);
}
