// Stand-in for the host: bakes one face of a cuboid into a quad.
package net.minecraft.client.resources.model.cuboid;

import com.mojang.math.Quadrant;
import com.mojang.math.Transformation;
import net.minecraft.client.model.geom.builders.UVPair;
import net.minecraft.client.renderer.block.dispatch.ModelState;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;
import net.neoforged.neoforge.client.model.ExtraFaceData;
import net.neoforged.neoforge.client.model.quad.BakedColors;
import net.neoforged.neoforge.client.model.quad.BakedNormals;
import net.neoforged.neoforge.client.model.quad.MutableQuad;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public final class FaceBakery {
    /**
     * Ignores partRotation and extra and always uses default colors; the game applies the
     * element's own rotation and the face's extra data, such as color and light.
     */
    public static BakedQuad bakeQuad(ModelBaker.Interner interner, Vector3fc from, Vector3fc to, CuboidFace.UVs uvs,
                                     Quadrant rotation, BakedQuad.MaterialInfo info, Direction face, ModelState state,
                                     Transformation partRotation, ExtraFaceData extra) {
        MutableQuad quad = new MutableQuad();
        quad.setCubeFace(face, from.x() / 16F, from.y() / 16F, from.z() / 16F, to.x() / 16F, to.y() / 16F, to.z() / 16F);
        Vector3fc[] points = new Vector3fc[4];
        long[] packed = new long[4];
        float[][] corners = {{uvs.minU(), uvs.minV()}, {uvs.minU(), uvs.maxV()}, {uvs.maxU(), uvs.maxV()}, {uvs.maxU(), uvs.minV()}};
        int shift = rotation.degrees / 90;
        for (int i = 0; i < 4; i++) {
            Vector3f point = new Vector3f(quad.x(i), quad.y(i), quad.z(i));
            if (state.transformation() != Transformation.IDENTITY) {
                point.sub(0.5F, 0.5F, 0.5F);
                state.transformation().getMatrix().transformPosition(point);
                point.add(0.5F, 0.5F, 0.5F);
            }
            points[i] = interner.vector(point);
            float[] uv = corners[(i + shift) % 4];
            packed[i] = UVPair.pack(info.sprite().getU(uv[0] / 16F), info.sprite().getV(uv[1] / 16F));
        }
        int normal = BakedNormals.computeQuadNormal(points[0], points[1], points[2], points[3]);
        return new BakedQuad(points[0], points[1], points[2], points[3], packed[0], packed[1], packed[2], packed[3],
                face, info, interner.normals(BakedNormals.of(normal)), interner.colors(BakedColors.DEFAULT));
    }

    private FaceBakery() {
    }
}
