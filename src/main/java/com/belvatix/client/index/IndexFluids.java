package com.belvatix.client.index;

import com.belvatix.BelvaTix;
import com.belvatix.client.FluidColors;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.block.FluidModel;
import net.minecraft.client.renderer.block.FluidStateModelSet;
import net.minecraft.client.renderer.texture.MissingTextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.neoforge.client.fluid.FluidTintSource;

import org.jspecify.annotations.Nullable;

/**
 * Draws fluids in 16x16 squares: the fluid's still texture, tinted, or a plain colour
 * (see {@link FluidColors}) where there is no texture.
 */
public final class IndexFluids {
    /**
     * A null sprite means the square is filled with the plain colour instead.
     */
    private record Look(@Nullable TextureAtlasSprite sprite, int color) {
    }

    /** The drawings already worked out; kept until the fluid models change. */
    private static final Map<Fluid, Look> LOOKS = new IdentityHashMap<>();
    /**
     * The model set the cached looks came from; a reload brings a new one.
     */
    private static @Nullable FluidStateModelSet lookedIn;

    public static void draw(GuiGraphicsExtractor graphics, Fluid fluid, int x, int y) {
        Look look = look(fluid);
        if (look.sprite() == null) {
            graphics.fill(x, y, x + 16, y + 16, look.color());
        } else {
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, look.sprite(), x, y, 16, 16, look.color());
        }
    }

    /** The drawing for the fluid, worked out once and remembered. */
    private static Look look(Fluid fluid) {
        FluidStateModelSet models = Minecraft.getInstance().getModelManager().getFluidStateModelSet();
        // Compared by identity: a new model set empties the cache so sprites from old textures are
        // not drawn.
        if (models != lookedIn) {
            LOOKS.clear();
            lookedIn = models;
        }
        Look look = LOOKS.get(fluid);
        if (look == null) {
            look = lookUp(models, fluid);
            // Fallback looks are cached too, so a fluid whose model threw is not tried again until
            // the models change.
            LOOKS.put(fluid, look);
        }
        return look;
    }

    /** Tries the fluid's texture, or takes the colour to paint it with. */
    private static Look lookUp(FluidStateModelSet models, Fluid fluid) {
        try {
            FluidState state = fluid.defaultFluidState();
            FluidModel model = models.get(state);
            TextureAtlasSprite sprite = model.stillMaterial().sprite();
            // The missing texture stands in for what was not found.
            if (sprite.contents().name().equals(MissingTextureAtlasSprite.getLocation())) {
                // Forced opaque, whatever alpha the colour carries.
                return new Look(null, 0xFF000000 | FluidColors.of(fluid));
            }
            FluidTintSource tint = model.fluidTintSource();
            // Without a tint source, -1 is opaque white, which leaves the texture's own colours; a
            // tint is forced opaque.
            return new Look(sprite, tint == null ? -1 : 0xFF000000 | tint.color(state));
        } catch (RuntimeException e) {
            // A fluid whose model cannot be read still gets its colour.
            BelvaTix.LOGGER.debug("[Techy Index] no texture for fluid {}", fluid, e);
            return new Look(null, 0xFF000000 | FluidColors.of(fluid));
        }
    }

    private IndexFluids() {
    }
}
