// Stand-in for the host: resolves an item stack to its item models.
package net.minecraft.client.renderer.item;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemModelResolver {
    public ItemModelResolver(Minecraft.ModelManager models) {
    }

    /**
     * Only records the stack; the game resolves its model layers here.
     */
    public void updateForTopItem(ItemStackRenderState state, ItemStack stack, ItemDisplayContext context, Level level,
                                 LivingEntity owner, int seed) {
        state.stack = stack == null ? ItemStack.EMPTY : stack.copy();
    }
}
