// Stand-in for the host: a quad being built: positions, uvs, sprite, colour; then baked.
package net.neoforged.neoforge.client.model.quad;

import com.mojang.blaze3d.platform.Transparency;
import net.minecraft.client.model.geom.builders.UVPair;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.Direction;
import org.joml.Vector3f;

/**
 * Setters fill the four vertices' positions and uvs, the face direction, sprite, colour and
 * ambient occlusion, then toBakedQuad builds a BakedQuad with one colour on all vertices and a
 * normal from BakedNormals; reset restores the defaults so one instance can be reused.
 */
public class MutableQuad {
    private final float[][] pos = new float[4][3];
    private final float[][] uv = new float[4][2];
    private Direction direction = Direction.NORTH;
    private Material.Baked material;
    private Transparency transparency = Transparency.NONE;
    private int color = -1;
    private boolean ambientOcclusion = true;

    public MutableQuad reset() {
        for (int i = 0; i < 4; i++) {
            pos[i][0] = pos[i][1] = pos[i][2] = 0;
            uv[i][0] = uv[i][1] = 0;
        }
        direction = Direction.NORTH;
        material = null;
        transparency = Transparency.NONE;
        color = -1;
        ambientOcclusion = true;
        return this;
    }

    private void set(int i, float x, float y, float z) {
        pos[i][0] = x;
        pos[i][1] = y;
        pos[i][2] = z;
    }

    public MutableQuad setCubeFace(Direction face, float x0, float y0, float z0, float x1, float y1, float z1) {
        direction = face;
        switch (face) {
            case DOWN -> { set(0, x0, y0, z1); set(1, x0, y0, z0); set(2, x1, y0, z0); set(3, x1, y0, z1); }
            case UP -> { set(0, x0, y1, z0); set(1, x0, y1, z1); set(2, x1, y1, z1); set(3, x1, y1, z0); }
            case NORTH -> { set(0, x1, y1, z0); set(1, x1, y0, z0); set(2, x0, y0, z0); set(3, x0, y1, z0); }
            case SOUTH -> { set(0, x0, y1, z1); set(1, x0, y0, z1); set(2, x1, y0, z1); set(3, x1, y1, z1); }
            case WEST -> { set(0, x0, y1, z0); set(1, x0, y0, z0); set(2, x0, y0, z1); set(3, x0, y1, z1); }
            case EAST -> { set(0, x1, y1, z1); set(1, x1, y0, z1); set(2, x1, y0, z0); set(3, x1, y1, z0); }
        }
        return this;
    }

    public MutableQuad setSprite(Material.Baked material, Transparency transparency) {
        this.material = material;
        this.transparency = transparency;
        return this;
    }

    public MutableQuad setColor(int color) {
        this.color = color;
        return this;
    }

    public MutableQuad setAmbientOcclusion(boolean ambientOcclusion) {
        this.ambientOcclusion = ambientOcclusion;
        return this;
    }

    public MutableQuad setUv(int vertex, float u, float v) {
        uv[vertex][0] = u;
        uv[vertex][1] = v;
        return this;
    }

    public float x(int vertex) {
        return pos[vertex][0];
    }

    public float y(int vertex) {
        return pos[vertex][1];
    }

    public float z(int vertex) {
        return pos[vertex][2];
    }

    public BakedQuad toBakedQuad() {
        Vector3f[] p = new Vector3f[4];
        long[] packed = new long[4];
        for (int i = 0; i < 4; i++) {
            p[i] = new Vector3f(pos[i][0], pos[i][1], pos[i][2]);
            packed[i] = UVPair.pack(uv[i][0], uv[i][1]);
        }
        BakedQuad.MaterialInfo info = BakedQuad.MaterialInfo.of(material, transparency, -1, null, 0, ambientOcclusion);
        return new BakedQuad(p[0], p[1], p[2], p[3], packed[0], packed[1], packed[2], packed[3], direction, info,
                BakedNormals.of(BakedNormals.computeQuadNormal(p[0], p[1], p[2], p[3])), new BakedColors(color, color, color, color));
    }
}
