package com.belvatix.client.model;

import com.mojang.math.Quadrant;
import com.mojang.math.Transformation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.builders.UVPair;
import net.minecraft.client.renderer.block.dispatch.ModelState;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ModelDebugName;
import net.minecraft.client.resources.model.cuboid.CuboidFace;
import net.minecraft.client.resources.model.cuboid.FaceBakery;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.geometry.QuadCollection;
import net.minecraft.client.resources.model.geometry.UnbakedGeometry;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.client.resources.model.sprite.TextureSlots;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.context.ContextMap;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.model.AbstractUnbakedModel;
import net.neoforged.neoforge.client.model.ExtendedUnbakedGeometry;
import net.neoforged.neoforge.client.model.ExtraFaceData;
import net.neoforged.neoforge.client.model.NeoForgeModelProperties;
import net.neoforged.neoforge.client.model.StandardModelParameters;
import net.neoforged.neoforge.client.model.quad.BakedColors;
import net.neoforged.neoforge.client.model.quad.BakedNormals;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Item model that bakes up to five texture layers ({@code layer0..layer4}) as
 * full-sprite front and back plates of a configurable depth, and closes the
 * sides with walls traced along the outline of the combined opaque silhouette
 * of all layers and animation frames.
 *
 * <p>Every face carries the layer's {@link ExtraFaceData}, so light emission
 * and ambient occlusion follow the item layer properties.
 */
@EventBusSubscriber(modid = "belvatix", value = Dist.CLIENT)
public final class SmoothItemModel extends AbstractUnbakedModel {
    public static final Identifier LOADER_ID =
            Identifier.fromNamespaceAndPath("belvatix", "smooth_item");
    private static final int MAX_LAYERS = 5;
    /**
     * Covers the whole sprite in 0..16 face units, U left to right and V top to bottom.
     */
    private static final CuboidFace.UVs SOUTH_UVS = new CuboidFace.UVs(0, 0, 16, 16);
    // Reversed U keeps the layer texture readable from the opposite side;
    // V still points toward item top.
    private static final CuboidFace.UVs NORTH_UVS = new CuboidFace.UVs(16, 0, 0, 16);

    /** Thickness of the item, in 1/16 of a block. */
    private final float depth;

    /**
     * Depth is in sixteenths of a block and is centred on z = 8 when baked.
     */
    private SmoothItemModel(final StandardModelParameters parameters, final float depth) {
        super(parameters);
        this.depth = depth;
    }

    @SubscribeEvent
    static void registerLoader(final ModelEvent.RegisterLoaders event) {
        // "depth" is optional. Without it the item is 1.0 thick, one sixteenth of a block.
        event.register(LOADER_ID, (json, context) -> new SmoothItemModel(StandardModelParameters.parse(json, context),
                json.has("depth") ? json.get("depth").getAsFloat() : 1.0f));
    }

    @Override
    public UnbakedGeometry geometry() {
        // The lambda captures this model's depth, so the depth becomes part of the bake and of the
        // cache key.
        return (ExtendedUnbakedGeometry) (textures, baker, state, name,
                                          properties) -> bake(textures, baker, state, name, properties, this.depth);
    }

    /** Cache key so identical layer setups share their baked quads. */
    private record Key(List<Material.Baked> layers, ModelState state, List<ExtraFaceData> faceData, float depth)
            implements ModelBaker.SharedOperationKey<QuadCollection> {
        @Override
        public QuadCollection compute(final ModelBaker baker) {
            final QuadCollection.Builder builder = new QuadCollection.Builder();
            final ModelBaker.Interner interner = baker.interner();
            final List<BakedQuad.MaterialInfo> infos = new ArrayList<>();
            for (int layer = 0; layer < this.layers.size(); layer++) {
                final Material.Baked material = this.layers.get(layer);
                final ExtraFaceData extras = this.faceData.get(layer);
                final BakedQuad.MaterialInfo info = interner.materialInfo(BakedQuad.MaterialInfo.of(
                        material, material.sprite().transparency(), layer, null, extras.lightEmission(),
                        extras.ambientOcclusion()));
                // Infos stay in layer order. bakeSides indexes them by layer and takes its pixel
                // grid from index 0.
                infos.add(info);
                // Front and back plates covering the whole sprite.
                final Vector3f front = new Vector3f(0, 0, 8.0f - this.depth / 2.0f);
                final Vector3f back = new Vector3f(16, 16, 8.0f + this.depth / 2.0f);
                builder.addUnculledFace(FaceBakery.bakeQuad(interner, front, back, SOUTH_UVS, Quadrant.R0, info,
                        Direction.SOUTH, state, null, extras));
                builder.addUnculledFace(FaceBakery.bakeQuad(interner, front, back, NORTH_UVS, Quadrant.R0, info,
                        Direction.NORTH, state, null, extras));
            }
            // Walls are baked after every plate because they need every layer's info. compute only
            // runs for a non-empty layer list, so index 0 always exists.
            bakeSides(builder, interner, infos);
            return builder.build();
        }

        /**
         * Walls along the outline of the union of all layers' opaque pixels, on the
         * first layer's pixel grid. Each wall is textured with the first layer that
         * is opaque at the grid cell under the wall's midpoint.
         */
        private void bakeSides(final QuadCollection.Builder builder, final ModelBaker.Interner interner,
                               final List<BakedQuad.MaterialInfo> infos) {
            // All silhouettes share this grid, so walls follow the first layer's resolution even
            // when other layers are finer or coarser.
            final SpriteContents first = infos.get(0).sprite().contents();
            final int gw = first.width();
            final int gh = first.height();
            // Rasterize each layer's silhouette (alpha union across frames) onto the first
            // layer's grid, so layers with other resolutions are classified correctly.
            final boolean[][] silhouettes = new boolean[infos.size()][];
            final boolean[] merged = new boolean[gw * gh];
            for (int layer = 0; layer < infos.size(); layer++) {
                final SpriteContents contents = infos.get(layer).sprite().contents();
                final boolean[] mask = new boolean[gw * gh];
                for (int gv = 0; gv < gh; gv++) {
                    for (int gu = 0; gu < gw; gu++) {
                        // Map the grid cell onto this layer's own resolution.
                        final int u = gu * contents.width() / gw;
                        final int v = gv * contents.height() / gh;
                        boolean opaque = false;
                        // A cell counts as opaque if any frame covers it, so the walls enclose
                        // every animation frame.
                        for (final int frame : contents.getUniqueFrames()) {
                            opaque |= !contents.isTransparent(frame, u, v);
                        }
                        mask[gv * gw + gu] = opaque;
                        merged[gv * gw + gu] |= opaque;
                    }
                }
                silhouettes[layer] = mask;
            }
            for (final ItemOutline.Wall wall : ItemOutline.walls(merged, gw, gh)) {
                // The midpoint is in grid units.
                final double midU = (wall.u0() + wall.u1()) / 2.0;
                final double midV = (wall.v0() + wall.v1()) / 2.0;
                final BakedQuad.MaterialInfo info = infos.get(layerAt(silhouettes, gw, gh, midU, midV));
                builder.addUnculledFace(wallQuad(interner, info, wall, gw, gh));
            }
        }

        /** The lowest-index layer opaque at the grid cell under a wall's midpoint. */
        private static int layerAt(final boolean[][] silhouettes, final int gw, final int gh,
                                   final double midU, final double midV) {
            // A midpoint on a grid line lies between two cells, so both sides are sampled and the
            // one inside the silhouette decides. The clamp keeps cells on the grid's edges inside it.
            final int u0 = Math.clamp((int) Math.floor(midU - 0.25), 0, gw - 1);
            final int v0 = Math.clamp((int) Math.floor(midV - 0.25), 0, gh - 1);
            final int u1 = Math.clamp((int) Math.floor(midU + 0.25), 0, gw - 1);
            final int v1 = Math.clamp((int) Math.floor(midV + 0.25), 0, gh - 1);
            for (int layer = 0; layer < silhouettes.length; layer++) {
                if (silhouettes[layer][v0 * gw + u0] || silhouettes[layer][v1 * gw + u1]) {
                    return layer;
                }
            }
            // No layer is opaque there: fall back to the first layer.
            return 0;
        }

        private BakedQuad wallQuad(final ModelBaker.Interner interner, final BakedQuad.MaterialInfo info,
                                   final ItemOutline.Wall wall, final int gw, final int gh) {
            // Grid (u right, v down) -> block space (x right, y up).
            final float x0 = (float) (wall.x0() / gw);
            final float y0 = (float) (1.0 - wall.y0() / gh);
            final float x1 = (float) (wall.x1() / gw);
            final float y1 = (float) (1.0 - wall.y1() / gh);
            // Same z range as the plates, in block units. Depth 1 gives 0.46875 to 0.53125.
            final float zFront = (8.0f - this.depth / 2.0f) / 16.0f;
            final float zBack = (8.0f + this.depth / 2.0f) / 16.0f;
            // Order is end 0 back, end 0 front, end 1 front, end 1 back, which forms a strip
            // across the depth.
            final Vector3f[] pos = {new Vector3f(x0, y0, zBack), new Vector3f(x0, y0, zFront),
                    new Vector3f(x1, y1, zFront), new Vector3f(x1, y1, zBack)};
            final TextureAtlasSprite sprite = info.sprite();
            // Wall coordinates become sprite fractions, which getU and getV map into the sprite's
            // atlas region.
            final long uv0 = UVPair.pack(sprite.getU((float) (wall.u0() / gw)), sprite.getV((float) (wall.v0() / gh)));
            final long uv1 = UVPair.pack(sprite.getU((float) (wall.u1() / gw)), sprite.getV((float) (wall.v1() / gh)));
            // Both vertices at each end of the wall share that end's UV, so the texture
            // is stretched across the depth.
            final long[] packedUvs = {uv0, uv0, uv1, uv1};
            // Flip the winding when the face normal points away from the outward direction.
            final double dx = wall.x1() - wall.x0();
            final double dy = wall.y1() - wall.y0();
            final Vector3f outward = new Vector3f((float) dy, (float) dx, 0).normalize();
            final Vector3f normal = new Vector3f(pos[1]).sub(pos[0]).cross(new Vector3f(pos[2]).sub(pos[0]));
            // Swapping vertices 1 and 3 reverses the winding while keeping each position with its
            // UV, so the face turns to the outward side.
            if (normal.dot(outward) < 0) {
                final Vector3f point = pos[1];
                pos[1] = pos[3];
                pos[3] = point;
                final long uv = packedUvs[1];
                packedUvs[1] = packedUvs[3];
                packedUvs[3] = uv;
            }
            final Transformation transformation = this.state.transformation();
            // Rotation is about the block centre (0.5, 0.5, 0.5), matching where the plates are
            // placed.
            if (transformation != Transformation.IDENTITY) {
                for (final Vector3f point : pos) {
                    point.sub(0.5f, 0.5f, 0.5f);
                    transformation.getMatrix().transformPosition(point);
                    point.add(0.5f, 0.5f, 0.5f);
                }
            }
            final Vector3fc[] points = new Vector3fc[4];
            for (int vertex = 0; vertex < 4; vertex++) {
                // Points are interned after transforming, so equal transformed positions share one
                // instance.
                points[vertex] = interner.vector(pos[vertex]);
            }
            // Normal and direction are taken from the transformed points, so shading follows the
            // model rotation.
            final int packedNormal = BakedNormals.computeQuadNormal(points[0], points[1], points[2], points[3]);
            final Vector3f quadNormal = new Vector3f(points[1]).sub(points[0]).cross(new Vector3f(points[2]).sub(points[0]));
            return new BakedQuad(points[0], points[1], points[2], points[3], packedUvs[0], packedUvs[1], packedUvs[2],
                    packedUvs[3], Direction.getApproximateNearest(quadNormal.x, quadNormal.y, quadNormal.z), info,
                    interner.normals(BakedNormals.of(packedNormal)),
                    interner.colors(BakedColors.DEFAULT));
        }
    }

    private static QuadCollection bake(final TextureSlots textures, final ModelBaker baker, final ModelState state,
                                       final ModelDebugName name, final ContextMap properties, final float depth) {
        final List<Material.Baked> layers = new ArrayList<>();
        final List<ExtraFaceData> faceData = new ArrayList<>();
        for (int i = 0; i < MAX_LAYERS; i++) {
            // Layers are read in order and stop at the first gap. With layer0, layer1 and layer3
            // defined, only 0 and 1 are baked.
            final Material material = textures.getMaterial("layer" + i);
            if (material == null) {
                break;
            }
            layers.add(baker.materials().get(material, name));
            faceData.add(NeoForgeModelProperties.getItemLayerFaceData(properties, i));
        }
        // The copies make the key immutable and value-comparable, so equal layer setups reuse one
        // baked collection. With no layers, Key.compute is never reached.
        return layers.isEmpty() ? QuadCollection.EMPTY
                : baker.compute(new Key(List.copyOf(layers), state, List.copyOf(faceData), depth));
    }
}
