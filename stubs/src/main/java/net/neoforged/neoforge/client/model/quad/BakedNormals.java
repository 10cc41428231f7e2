// Stand-in for the host: the packed normal of a baked quad.
package net.neoforged.neoforge.client.model.quad;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Packs the diagonals' cross product as signed bytes x, y, z.
 */
public record BakedNormals(int packed) {
    public static BakedNormals of(int packed) {
        return new BakedNormals(packed);
    }

    public static int computeQuadNormal(Vector3fc p0, Vector3fc p1, Vector3fc p2, Vector3fc p3) {
        Vector3f a = new Vector3f(p2).sub(p0);
        Vector3f b = new Vector3f(p3).sub(p1);
        Vector3f n = a.cross(b);
        if (n.lengthSquared() > 0) n.normalize();
        int x = Math.round(n.x * 127) & 0xFF;
        int y = Math.round(n.y * 127) & 0xFF;
        int z = Math.round(n.z * 127) & 0xFF;
        return x | (y << 8) | (z << 16);
    }
}
