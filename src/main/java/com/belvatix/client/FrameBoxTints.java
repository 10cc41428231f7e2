/*
 * Gives every frame box block one shared tint source on the client, coloured by the block's own
 * metal colour. The colour comes only from the block instance, so its state properties never
 * change the result.
 */
package com.belvatix.client;

import com.belvatix.block.FrameBoxBlock;
import com.belvatix.registry.FrameBoxes;

import java.util.List;
import java.util.Set;

import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.registries.DeferredBlock;

/**
 * Tints frame boxes by their metal colour.
 */
@EventBusSubscriber(modid = "belvatix", value = Dist.CLIENT)
public final class FrameBoxTints {

    /** Tints any frame box by its metal colour; other blocks stay untinted. */
    private record MetalColour() implements BlockTintSource {

        @Override
        public int color(BlockState state) {
            // frame.color is used as 24-bit RGB and OR-ing 0xff000000 forces full alpha, so
            // 0x8a8a8a becomes 0xff8a8a8a. Opaque white is returned for any other block, so its
            // texture is multiplied by one and stays unchanged.
            return state.getBlock() instanceof FrameBoxBlock frame ? 0xff000000 | frame.color : 0xffffffff;
        }

        @Override
        public Set<Property<?>> relevantProperties() {
            return Set.of(); // the colour depends on the block alone
        }
    }

    @SubscribeEvent
    static void onBlockTints(RegisterColorHandlersEvent.BlockTintSources event) {
        // The block array is built from every entry in BLOCKS_BY_MATERIAL when the event fires,
        // calling get() on each deferred holder at that point.
        event.register(List.of(new MetalColour()),
                FrameBoxes.BLOCKS_BY_MATERIAL.values().stream().map(DeferredBlock::get).toArray(Block[]::new));
    }

    private FrameBoxTints() {
    }
}
