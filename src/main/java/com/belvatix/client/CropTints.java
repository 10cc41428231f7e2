package com.belvatix.client;

import com.belvatix.block.CropSticksBlock;
import com.belvatix.crop.CropKind;
import com.belvatix.material.Materials;
import com.belvatix.registry.MachineMultiblocks;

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

/**
 * Colours the crop sticks two ways: the plant pass takes the crop's plant colour, the fruit pass takes
 * the crop's fruit colour, or the colour of the crop's metal when it has no fruit colour, or white.
 */
@EventBusSubscriber(modid = "belvatix", value = Dist.CLIENT)
public final class CropTints {

    @SubscribeEvent
    static void onBlockTints(final RegisterColorHandlersEvent.BlockTintSources event) {
        // Plant pass first, fruit pass second.
        event.register(List.of(new ByCrop(false), new ByCrop(true)),
                new Block[] {MachineMultiblocks.CROP_STICKS.get()});
    }

    /** @param overlay false for the plant pass, true for the fruit pass. */
    private record ByCrop(boolean overlay) implements BlockTintSource {

        @Override
        public int color(final BlockState state) {
            final CropKind kind = CropSticksBlock.kindOf(state);
            final int rgb = !this.overlay
                    ? kind.plantColor
                    : kind.fruitColor != 0 ? kind.fruitColor
                            : kind.metal != null ? Materials.byId(kind.metal).color() : 0xFFFFFF;
            // Colours are held as 0xRRGGBB; full alpha is added here.
            return 0xFF000000 | rgb;
        }

        @Override
        public Set<Property<?>> relevantProperties() {
            // Only the crop property changes the tint, so other state changes need no recolour.
            return Set.of(CropSticksBlock.CROP);
        }
    }

    private CropTints() {
    }
}
