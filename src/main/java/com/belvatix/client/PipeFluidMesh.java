package com.belvatix.client;

import com.mojang.blaze3d.platform.Transparency;
import com.belvatix.block.FluidPipeBlock;
import com.belvatix.blockentity.FluidPipeBlockEntity;
import com.belvatix.fluid.PipeFluidShape;
import com.belvatix.lens.LensSettings;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.SimpleModelWrapper;
import net.minecraft.client.resources.model.geometry.QuadCollection;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.model.DelegateBlockStateModel;
import net.neoforged.neoforge.client.model.quad.MutableQuad;
import net.neoforged.neoforge.model.data.ModelData;
import net.neoforged.neoforge.model.data.ModelProperty;

import org.jspecify.annotations.Nullable;

/**
 * The fluid in a fluid pipe, baked into the pipe's own block mesh rather than drawn by
 * {@link PipeFluidRenderer} every frame.
 *
 * A {@link DelegateBlockStateModel} wraps every pipe model and adds fluid quads read from the
 * pipe's model data. It is disabled when Sodium or Embeddium is loaded.
 */
public final class PipeFluidMesh {
    /** What is drawn: the texture and tint the pipe's fluid is shown with. */
    // Also part of the cache key for baked parts.
    public record Shown(Identifier texture, int color) {}

    /** How the fluid reaches the model wrapping every pipe. */
    static final ModelProperty<Shown> SHOWN = new ModelProperty<>();

    /**
     * Null until first asked. The set of loaded mods does not change during a session, so one
     * check is kept.
     */
    private static @Nullable Boolean possible;

    /** False when Sodium or Embeddium is loaded; checked once and remembered. */
    static boolean possible() {
        if (possible == null) {
            possible = !ModList.get().isLoaded("sodium") && !ModList.get().isLoaded("embeddium");
        }
        return possible;
    }

    /** Whether the baked mesh is used — see {@link LensSettings#BAKED_FLUIDS}. */
    static boolean baked() {
        return possible() && LensSettings.BAKED_FLUIDS.get();
    }

    /** The fluid a pipe is holding, for the model to be given. Empty when there is none. */
    public static ModelData data(FluidPipeBlockEntity pipe) {
        // This checks possible(), not baked(), so the data is supplied even while the setting is
        // off. The model checks baked() on every collectParts call.
        if (!possible() || pipe.fluid() == Fluids.EMPTY) return ModelData.EMPTY;
        return ModelData.of(SHOWN, new Shown(TankRenderer.texture(pipe.fluid()), TankRenderer.color(pipe.fluid())));
    }

    /**
     * The model that adds the fluid to a pipe's mesh.
     *
     * Parts are baked once per fluid look and arm layout and shared by every pipe drawn alike.
     */
    static final class Model extends DelegateBlockStateModel {
        private final Function<Identifier, TextureAtlasSprite> sprites;

        /** Cache key: the fluid's look and the pipe's arms. */
        private record Key(Shown shown, int arms) {}

        /**
         * Concurrent because block meshes can be built on several threads. Entries are never
         * removed, so there is one part per distinct fluid look and arm layout for as long as this
         * model lives.
         */
        private final Map<Key, BlockStateModelPart> baked = new ConcurrentHashMap<>();

        Model(BlockStateModel delegate, Function<Identifier, TextureAtlasSprite> sprites) {
            super(delegate);
            this.sprites = sprites;
        }

        @Override
        public void collectParts(BlockAndTintGetter level, BlockPos pos, BlockState state,
                RandomSource random, List<BlockStateModelPart> parts) {
            // The pipe's own parts come first, and the fluid part is appended after them.
            super.collectParts(level, pos, state, random, parts);
            Shown shown = baked() ? level.getModelData(pos).get(SHOWN) : null;
            if (shown == null) return; // empty, or baking is off
            // Shown is a record, so two pipes with the same texture, colour and arms share one
            // baked part.
            parts.add(baked.computeIfAbsent(new Key(shown, PipeFluidShape.arms(state)),
                this::bake));
        }

        /** Builds the fluid quads for one key. */
        private BlockStateModelPart bake(Key key) {
            QuadCollection.Builder quads = new QuadCollection.Builder();
            MutableQuad quad = new MutableQuad();
            TextureAtlasSprite sprite = sprites.apply(key.shown.texture());
            for (PipeFluidShape.Box box : PipeFluidShape.boxes(key.arms)) {
                BundleMesh.addBox(quads, quad, sprite, key.shown.color(), Transparency.TRANSLUCENT,
                    box.x0(), box.y0(), box.z0(), box.x1(), box.y1(), box.z1(), box.skip());
            }
            // Particles come from the wrapped pipe model.
            return new SimpleModelWrapper(quads.build(), false, delegate.particleMaterial());
        }
    }

    /** Wrap the models of every fluid pipe state; see {@link BundleMesh#wrap}. */
    static void wrap(ModelEvent.ModifyBakingResult event) {
        Map<BlockState, BlockStateModel> models = event.getBakingResult().blockStateModels();
        Function<Identifier, TextureAtlasSprite> sprites = event.getTextureGetter();
        for (Block block : BuiltInRegistries.BLOCK) {
            if (!(block instanceof FluidPipeBlock)) continue;
            for (BlockState state : block.getStateDefinition().getPossibleStates()) {
                // computeIfPresent leaves states that have no model alone. Any model already in
                // the map is wrapped, including one replaced earlier in this event.
                models.computeIfPresent(state, (s, model) -> new Model(model, sprites));
            }
        }
    }

    private PipeFluidMesh() {}
}
