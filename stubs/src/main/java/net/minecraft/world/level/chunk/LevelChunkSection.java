// Stand-in for the host: a 16x16x16 section of a chunk, read through the level.
package net.minecraft.world.level.chunk;

import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private final Level level;
    private final ChunkPos chunk;
    private final int sectionY;

    LevelChunkSection(Level level, ChunkPos chunk, int sectionY) {
        this.level = level;
        this.chunk = chunk;
        this.sectionY = sectionY;
    }

    public BlockState getBlockState(int x, int y, int z) {
        return level.getBlockState(new BlockPos(chunk.getMinBlockX() + (x & 15), (sectionY << 4) + (y & 15), chunk.getMinBlockZ() + (z & 15)));
    }

    public boolean hasOnlyAir() {
        return !maybeHas(state -> !state.isAir());
    }

    /**
     * Tests all 4096 blocks, so the answer is exact; the game checks the section's palette and may
     * report true with no match.
     */
    public boolean maybeHas(Predicate<BlockState> test) {
        for (int y = 0; y < 16; y++) {
            for (int z = 0; z < 16; z++) {
                for (int x = 0; x < 16; x++) {
                    if (test.test(getBlockState(x, y, z))) return true;
                }
            }
        }
        return false;
    }
}
