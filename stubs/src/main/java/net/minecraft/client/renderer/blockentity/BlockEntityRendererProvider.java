// Stand-in for the host: makes a block entity renderer from the shared rendering context.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.resources.model.sprite.SpriteGetter;
import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity, S extends BlockEntityRenderState> {
    BlockEntityRenderer<T, S> create(Context context);

    /**
     * Only three context parts, and a no-argument constructor the game's record lacks.
     */
    record Context(SpriteGetter sprites, ItemModelResolver itemModelResolver, Font font) {
        public Context() {
            this(new SpriteGetter(), new ItemModelResolver(Minecraft.getInstance().getModelManager()), Minecraft.getInstance().font);
        }
    }
}
