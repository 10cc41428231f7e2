/*
 * Item model condition that is true when a fluid cell stack holds a gas; the level, holder, seed
 * and display context are ignored, so the answer depends only on the stack.
 */
package com.belvatix.client;

import com.mojang.serialization.MapCodec;
import com.belvatix.item.FluidCellItem;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.properties.conditional.ConditionalItemModelProperty;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/** Item model condition: true when a fluid cell holds a gas. */
public record FluidIsGas() implements ConditionalItemModelProperty {

    /**
     * The record has no fields, so a unit codec decodes to this one shared instance.
     */
    public static final MapCodec<FluidIsGas> MAP_CODEC = MapCodec.unit(new FluidIsGas());

    @Override
    public boolean get(final ItemStack stack, final @Nullable ClientLevel level, final @Nullable LivingEntity owner,
            final int seed, final ItemDisplayContext displayContext) {
        return FluidCellItem.holdsGas(stack);
    }

    @Override
    public MapCodec<FluidIsGas> type() {
        return MAP_CODEC;
    }
}
