// Stand-in for the host: one start per grid cell of spacing chunks, kept separation chunks from the cell's far edge.
package net.minecraft.world.level.levelgen.structure.placement;

import java.util.Random;
import net.minecraft.world.level.ChunkPos;

public class RandomSpreadStructurePlacement extends StructurePlacement {
    private final int spacing;
    private final int separation;
    private final int salt;

    public RandomSpreadStructurePlacement(int spacing, int separation, int salt) {
        this.spacing = spacing;
        this.separation = separation;
        this.salt = salt;
    }

    public int spacing() {
        return spacing;
    }

    public int separation() {
        return separation;
    }

    public ChunkPos getPotentialStructureChunk(long seed, int x, int z) {
        int cellX = Math.floorDiv(x, spacing);
        int cellZ = Math.floorDiv(z, spacing);
        // Seeded through java.util.Random rather than the game's salted large-feature seed, so the
        // chosen chunks differ from the game's.
        Random random = new Random(cellX * 341873128712L + cellZ * 132897987541L + seed + salt);
        int range = Math.max(1, spacing - separation);
        return new ChunkPos(cellX * spacing + random.nextInt(range), cellZ * spacing + random.nextInt(range));
    }
}
