package com.belvatix.client;

import com.mojang.blaze3d.platform.Transparency;
import com.belvatix.block.CableBlock;
import com.belvatix.block.FluidPipeBlock;
import com.belvatix.block.ItemPipeBlock;
import com.belvatix.block.RestrictiveItemPipeBlock;
import com.belvatix.blockentity.ConduitBundleBlockEntity;
import com.belvatix.compute.OpticalCableBlock;
import com.belvatix.conduit.Conduits;
import com.belvatix.lens.LensSettings;
import com.belvatix.registry.PowerRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.SimpleModelWrapper;
import net.minecraft.client.resources.model.geometry.QuadCollection;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.model.DelegateBlockStateModel;
import net.neoforged.neoforge.client.model.quad.MutableQuad;
import net.neoforged.neoforge.model.data.ModelData;
import net.neoforged.neoforge.model.data.ModelProperty;

import org.jspecify.annotations.Nullable;

/**
 * Bakes every bundle's conduit set into ONE model part: a box per conduit, plus one leg per link,
 * textured from the conduit's own sprite and tinted per conduit.
 *
 * Used while the {@link LensSettings#BAKED_BUNDLES} flag is raised; otherwise the bundle's
 * ordinary model is drawn.
 */
public final class BundleMesh {
    /** An axis-aligned, textured box in block space, tinted ARGB. */
    public record Part(Identifier texture, int color, float x0, float y0, float z0, float x1, float y1, float z1) {}

    /**
     * What a bundle draws: the conduits' solid parts, the fluids flowing in its pipes (kept apart —
     * they go in the translucent layer and are dropped while {@link PipeFluidMesh#baked} is off),
     * and the facade it wears.
     */
    public record Mesh(List<Part> solid, List<Part> fluids, @Nullable BlockState facade) {}

    /** Carries the {@link Mesh} through the model data to {@link Model#collectParts}. */
    static final ModelProperty<Mesh> MESH = new ModelProperty<>();

    /** How far the fluid column sits inside the pipe's shell. */
    static final float FLUID_INSET = 0.25f;

    /** How far the interior column sits inside the pipe's shell. */
    static final float INTERIOR_INSET = 0.45f;

    private static final Identifier PAINT = Identifier.withDefaultNamespace("block/white_concrete");

    static boolean baked() {
        return LensSettings.BAKED_BUNDLES.get();
    }

    /**
     * A bundle's mesh as model data — conduits and fluids both. A bundle hiding a facade contributes
     * no mesh body at all, only the facade. Fluids are kept only while {@link PipeFluidMesh#possible}.
     */
    public static ModelData data(ConduitBundleBlockEntity bundle) {
        var solid = new ArrayList<Part>();
        var fluids = new ArrayList<Part>();
        if (bundle.facade() == null) build(bundle, solid, fluids);
        // The lists are copied into immutable ones so a Mesh compares by value and can key Model's
        // cache. With fluids impossible, they are dropped here, so bundles that differ only in
        // fluid share an entry.
        return ModelData.of(MESH, new Mesh(List.copyOf(solid), PipeFluidMesh.possible() ? List.copyOf(fluids) : List.of(), bundle.facade()));
    }

    /**
     * Conduits, their paint and the covers, in block space (0..16). Pipe fluids go to
     * {@code fluids}, everything else to {@code solid}.
     */
    static void build(ConduitBundleBlockEntity bundle, List<Part> solid, List<Part> fluids) {
        var conduits = bundle.conduits();
        for (int i = 0; i < conduits.size(); i++) {
            var conduit = conduits.get(i);
            var p = Conduits.point(i);
            // Worked example: thickness 6 is capped to 3.6, so half is 1.8 and the box spans p ±
            // 1.8 pixels. A thickness of 2 gives half 1.
            float half = (float) Math.min(Conduits.thickness(conduit), 3.6) / 2f;
            Identifier texture;
            int color;
            switch (conduit) {
                case CableBlock cable -> {
                    texture = own(cable.insulated ? "block/cable" : "block/wire");
                    color = 0xFF000000 | cable.type.color;
                }
                case FluidPipeBlock pipe -> {
                    // The shell, the interior column, and the fluid inside.
                    texture = own("block/fluid_pipe");
                    color = 0xFF000000 | pipe.type.color;
                    // The interior and fluid columns are the shell shrunk by their insets. With
                    // half 1.8, the interior half is 1.35 and the fluid half is 1.55.
                    addShape(solid, bundle, i, p, half - INTERIOR_INSET, own("block/pipe_interior"), 0xFFFFFFFF);
                    var fluid = bundle.shownFluid(pipe);
                    // An empty pipe adds no fluid part, so its Mesh has nothing for the
                    // translucent layer.
                    if (fluid != Fluids.EMPTY) addShape(fluids, bundle, i, p, half - FLUID_INSET,
                        TankRenderer.texture(fluid), TankRenderer.color(fluid));
                }
                // Kept ahead of ItemPipeBlock: a pattern switch takes the first matching case, so
                // a subtype listed after its parent could never match.
                case RestrictiveItemPipeBlock restrictive -> {
                    texture = own("block/restrictive_item_pipe");
                    color = 0xFFFFFFFF;
                }
                case OpticalCableBlock optical -> {
                    texture = own("block/optical_cable");
                    color = 0xFFFFFFFF;
                }
                case ItemPipeBlock pipe -> {
                    texture = own("block/item_pipe");
                    color = 0xFF000000 | pipe.material.color;
                }
                // Any block in conduits() must match one of the cases above, or building the mesh
                // fails here.
                default -> throw new IllegalStateException("Not a conduit: " + conduit);
            }
            addShape(solid, bundle, i, p, half, texture, color);
            // -1 means unpainted. The band is 0.3 wider than the box on x and z and half its
            // height. For half 1.8, it spans ±2.1 across and ±0.9 vertically.
            if (bundle.paint(conduit) != -1) { // a slightly wider band of paint around the node
                float hull = half + 0.3f;
                int coat = 0xFF000000 | DyeColor.byId(bundle.paint(conduit)).getTextureDiffuseColor();
                solid.add(new Part(PAINT, coat, p[0] - hull, p[1] - half * 0.5f, p[2] - hull, p[0] + hull, p[1] + half * 0.5f, p[2] + hull));
            }
        }
        // Covers: a one-pixel plate flush with their face.
        for (var cover : bundle.covers().entrySet()) {
            // The cover id loses every "_cover" in it to name its texture under block/cover/.
            var plate = own("block/cover/" + cover.getValue().type.id.replace("_cover", ""));
            float[] b = {0, 0, 0, 16, 16, 16}; // x0, y0, z0, x1, y1, z1
            var face = cover.getKey();
            // Axis ordinals X=0, Y=1, Z=2 index the min half of b, and +3 the max half. So a
            // positive face keeps 15..16 on its axis and a negative face keeps 0..1.
            int axis = face.getAxis().ordinal();
            if (face.getAxisDirection() == Direction.AxisDirection.POSITIVE) b[axis] = 15f;
            else b[axis + 3] = 1f;
            solid.add(new Part(plate, 0xFFFFFFFF, b[0], b[1], b[2], b[3], b[4], b[5]));
        }
    }

    private static Identifier own(String path) {
        return Identifier.fromNamespaceAndPath("belvatix", path);
    }

    /**
     * A box's part on `out`, plus one leg per link. The legs go all the way to the block boundary.
     */
    private static void addShape(List<Part> out, ConduitBundleBlockEntity bundle, int index, int[] p, float half, Identifier texture, int color) {
        // The part list's order and contents are part of the Mesh's identity in the cache.
        out.add(new Part(texture, color, p[0] - half, p[1] - half, p[2] - half, p[0] + half, p[1] + half, p[2] + half));
        for (var direction : Direction.values()) {
            // A leg takes the box's cross-section and runs from the box face to the block edge.
            // For UP with half 1.8 at y=8, that is y 9.8..16. The leg's end at 0 or 16 makes its
            // outer face culled in addBox.
            if (!bundle.connects(index, direction)) continue;
            float x0 = p[0] - half, y0 = p[1] - half, z0 = p[2] - half;
            float x1 = p[0] + half, y1 = p[1] + half, z1 = p[2] + half;
            switch (direction) {
                case DOWN -> { y1 = y0; y0 = 0; }
                case UP -> { y0 = y1; y1 = 16; }
                case NORTH -> { z1 = z0; z0 = 0; }
                case SOUTH -> { z0 = z1; z1 = 16; }
                case WEST -> { x1 = x0; x0 = 0; }
                case EAST -> { x0 = x1; x1 = 16; }
            }
            out.add(new Part(texture, color, x0, y0, z0, x1, y1, z1));
        }
    }

    /**
     * The model shared by every conduit bundle block-state. Without a mesh it falls back to the
     * wrapped model; with one it draws the whole set from a cache keyed by that mesh.
     */
    static final class Model extends DelegateBlockStateModel {
        /**
         * Resolves a texture Identifier to its atlas sprite for each baked Part.
         */
        private final Function<Identifier, TextureAtlasSprite> sprites;
        /** Cache size at which the cache is cleared. */
        private static final int BAKED_MAX = 4096;
        private final Map<Mesh, BlockStateModelPart> baked = new ConcurrentHashMap<>();

        Model(BlockStateModel delegate, Function<Identifier, TextureAtlasSprite> sprites) {
            super(delegate);
            this.sprites = sprites;
        }

        @Override
        public void collectParts(BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random, List<BlockStateModelPart> parts) {
            // The mesh is read only while the flag is on, so turning it off falls straight back to
            // the wrapped model.
            var mesh = baked() ? level.getModelData(pos).get(MESH) : null;
            if (mesh == null) {
                super.collectParts(level, pos, state, random, parts);
                return;
            }
            if (mesh.facade() != null) { // a facade hides the conduits; draw the facade's model instead
                var camo = mesh.facade();
                Minecraft.getInstance().getModelManager().getBlockStateModelSet().get(camo).collectParts(level, pos, camo, random, parts);
                return;
            }
            // The solid list is reused and the facade is known to be null here. The rebuilt Mesh
            // equals any fluid-free mesh with the same solids, so they share one baked part.
            if (!mesh.fluids().isEmpty() && !PipeFluidMesh.baked()) {
                // Fluids are only baked while their lens is on.
                mesh = new Mesh(mesh.solid(), List.of(), null);
            }
            var part = baked.get(mesh);
            // Two threads may bake the same mesh. putIfAbsent keeps the first result, so every
            // caller ends up with one shared instance. Clearing before inserting holds the map
            // near BAKED_MAX; concurrent inserts can briefly exceed it.
            if (part == null) {
                part = bake(mesh);
                if (baked.size() >= BAKED_MAX) baked.clear(); // cleared outright once full
                var had = baked.putIfAbsent(mesh, part);
                if (had != null) part = had;
            }
            parts.add(part);
        }

        private BlockStateModelPart bake(Mesh mesh) {
            var quads = new QuadCollection.Builder();
            var quad = new MutableQuad();
            for (var part : mesh.solid()) addPart(quads, quad, part, Transparency.TRANSPARENT);
            // Fluids go in the translucent layer.
            for (var part : mesh.fluids()) addPart(quads, quad, part, Transparency.TRANSLUCENT);
            return new SimpleModelWrapper(quads.build(), false, delegate.particleMaterial());
        }

        private void addPart(QuadCollection.Builder quads, MutableQuad quad, Part part, Transparency transparency) {
            // Block-space pixels (0..16) become model units (0..1). Skip 0 draws all six faces.
            addBox(quads, quad, sprites.apply(part.texture()), part.color(), transparency,
                part.x0() / 16f, part.y0() / 16f, part.z0() / 16f, part.x1() / 16f, part.y1() / 16f, part.z1() / 16f, 0);
        }
    }

    /**
     * One axis-aligned box, UVs taken from the quad's position on every face. Faces on the block
     * outline cull against neighbours; the rest are always drawn.
     *
     * @param skip one bit per {@link Direction#ordinal()} to leave out
     */
    static void addBox(QuadCollection.Builder quads, MutableQuad quad, TextureAtlasSprite sprite,
                       int color, Transparency transparency, float x0, float y0, float z0, float x1, float y1, float z1, int skip) {
        var material = new Material.Baked(sprite, false);
        for (var face : Direction.values()) {
            // For example, skip = 1 << Direction.UP.ordinal() leaves out only the top face.
            if ((skip & (1 << face.ordinal())) != 0) continue;
            // The one MutableQuad is reused for every face, so reset() must clear what the
            // previous face set.
            quad.reset().setCubeFace(face, x0, y0, z0, x1, y1, z1).setSprite(material, transparency).setColor(color).setAmbientOcclusion(false);
            for (int i = 0; i < 4; i++) {
                // UVs come from model-space position, so a box 0.25 wide shows a quarter of the
                // sprite. Adjacent boxes and legs therefore line up.
                float x = quad.x(i), y = quad.y(i), z = quad.z(i);
                float u = switch (face) {
                    case DOWN, UP, SOUTH -> x;
                    case NORTH -> 1 - x;
                    case WEST -> z;
                    case EAST -> 1 - z;
                };
                float v = face.getAxis() == Direction.Axis.Y ? z : 1 - y;
                quad.setUv(i, sprite.getU0() + (sprite.getU1() - sprite.getU0()) * u, sprite.getV0() + (sprite.getV1() - sprite.getV0()) * v);
            }
            // Exact float equality holds because parts at 0 or 16 pixels divide to exactly 0 or 1.
            boolean onFace = switch (face) {
                case DOWN -> y0 == 0;
                case UP -> y1 == 1;
                case NORTH -> z0 == 0;
                case SOUTH -> z1 == 1;
                case WEST -> x0 == 0;
                case EAST -> x1 == 1;
            };
            if (onFace) quads.addCulledFace(face, quad.toBakedQuad());
            else quads.addUnculledFace(quad.toBakedQuad());
        }
    }

    /** Swap the bundle's model for {@link Model} at the standard baking hook. */
    static void wrap(ModelEvent.ModifyBakingResult event) {
        var models = event.getBakingResult().blockStateModels();
        var sprites = event.getTextureGetter();
        for (var state : PowerRegistry.CONDUIT_BUNDLE.get().getStateDefinition().getPossibleStates()) {
            // computeIfPresent wraps only states that already have a baked model and never adds
            // one.
            models.computeIfPresent(state, (s, model) -> new Model(model, sprites));
        }
    }

    /** Re-extracts the level on the main thread so bundles pick up the changed flag. */
    static void settingChanged() {
        var minecraft = Minecraft.getInstance();
        // The re-extraction is posted to the main thread. With no level loaded, there is nothing
        // to redraw.
        minecraft.execute(() -> {
            if (minecraft.level != null) minecraft.levelExtractor.allChanged();
        });
    }

    private BundleMesh() {}
}
