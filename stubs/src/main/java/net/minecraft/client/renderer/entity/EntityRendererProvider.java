// Stand-in for the host: makes an entity renderer from the shared rendering context.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.BlockModelResolver;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T, ?> create(Context context);

    /**
     * Offers two resolvers it builds itself; the game's context shares many more parts.
     */
    class Context {
        private final BlockModelResolver blockModelResolver = new BlockModelResolver(Minecraft.getInstance().getModelManager());
        private final ItemModelResolver itemModelResolver = new ItemModelResolver(Minecraft.getInstance().getModelManager());

        public BlockModelResolver getBlockModelResolver() {
            return blockModelResolver;
        }

        public ItemModelResolver getItemModelResolver() {
            return itemModelResolver;
        }
    }
}
