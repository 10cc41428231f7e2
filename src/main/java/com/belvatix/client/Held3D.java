/*
 * Exposes the HELD_3D lens setting as a conditional item-model property, so item model files can
 * pick between models by that client setting. The answer ignores the stack, level, owner, seed and
 * display context, so every item and context using it gets the same result at any moment. The
 * record has no fields, so a unit codec covers it.
 */
package com.belvatix.client;

import com.mojang.serialization.MapCodec;
import com.belvatix.lens.LensSettings;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.properties.conditional.ConditionalItemModelProperty;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterConditionalItemModelPropertyEvent;

import org.jspecify.annotations.Nullable;

/**
 * Item-model condition that is true while the "3D items in hand" lens setting is on.
 */
@EventBusSubscriber(modid = "belvatix", value = Dist.CLIENT)
public record Held3D() implements ConditionalItemModelProperty {

    /**
     * A unit codec reads and writes no fields and always yields this one instance, which fits a
     * record with no components.
     */
    public static final MapCodec<Held3D> MAP_CODEC = MapCodec.unit(new Held3D());

    @Override
    public boolean get(ItemStack stack, @Nullable ClientLevel level, @Nullable LivingEntity owner, int seed,
            ItemDisplayContext displayContext) {
        // Read each time the condition is evaluated, so toggling the setting changes the chosen
        // model on the next evaluation.
        return LensSettings.HELD_3D.get();
    }

    @Override
    public MapCodec<Held3D> type() {
        return MAP_CODEC;
    }

    @SubscribeEvent
    static void onRegisterConditionalProperties(RegisterConditionalItemModelPropertyEvent event) {
        // Model files refer to the condition by the name belvatix:held_3d.
        event.register(Identifier.fromNamespaceAndPath("belvatix", "held_3d"), MAP_CODEC);
    }
}
