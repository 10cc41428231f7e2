// Stand-in for the host: a grid of filled cells.
package net.minecraft.world.phys.shapes;

import java.util.BitSet;

/**
 * Unlike the game's class, it has no DiscreteVoxelShape parent or filled bounds.
 */
public class BitSetDiscreteVoxelShape {
    final int xSize;
    final int ySize;
    final int zSize;
    private final BitSet storage;

    public BitSetDiscreteVoxelShape(int xSize, int ySize, int zSize) {
        this.xSize = xSize;
        this.ySize = ySize;
        this.zSize = zSize;
        this.storage = new BitSet(xSize * ySize * zSize);
    }

    private int index(int x, int y, int z) {
        return (x * ySize + y) * zSize + z;
    }

    public void fill(int x, int y, int z) {
        storage.set(index(x, y, z));
    }

    boolean isFull(int x, int y, int z) {
        return x >= 0 && y >= 0 && z >= 0 && x < xSize && y < ySize && z < zSize && storage.get(index(x, y, z));
    }
}
