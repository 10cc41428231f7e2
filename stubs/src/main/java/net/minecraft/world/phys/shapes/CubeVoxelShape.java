// Stand-in for the host: a shape of grid cells spread evenly over the unit cube.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.AABB;

public final class CubeVoxelShape extends VoxelShape {
    public CubeVoxelShape(BitSetDiscreteVoxelShape cells) {
        super(boxes(cells));
    }

    // One box per run of filled cells along z, each cell 1/size of the cube on every axis.
    private static List<AABB> boxes(BitSetDiscreteVoxelShape cells) {
        List<AABB> out = new ArrayList<>();
        double sx = cells.xSize, sy = cells.ySize, sz = cells.zSize;
        for (int x = 0; x < cells.xSize; x++) {
            for (int y = 0; y < cells.ySize; y++) {
                int z = 0;
                while (z < cells.zSize) {
                    if (!cells.isFull(x, y, z)) {
                        z++;
                        continue;
                    }
                    int start = z;
                    while (z < cells.zSize && cells.isFull(x, y, z)) z++;
                    out.add(new AABB(x / sx, y / sy, start / sz, (x + 1) / sx, (y + 1) / sy, z / sz));
                }
            }
        }
        return out;
    }
}
