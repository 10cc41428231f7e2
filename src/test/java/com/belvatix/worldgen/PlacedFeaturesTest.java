package com.belvatix.worldgen;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** The console's `place feature` lays the mod's ore veins (with samples on top), small ores and stone bodies into stone. */
class PlacedFeaturesTest {
    /** Fills the 16 x 16 columns from (x, z) with stone from y0 to y1. */
    static void stone(int x, int z, int y0, int y1) {
        for (int dx = 0; dx < 16; dx++)
            for (int dz = 0; dz < 16; dz++)
                for (int y = y0; y <= y1; y++)
                    TestHost.level().setBlock(new BlockPos(x + dx, y, z + dz), Blocks.STONE.defaultBlockState(), 2);
    }

    /** How many blocks in the 16 x 16 columns from (x, z), y0 to y1, have an id that passes the test. */
    static int count(int x, int z, int y0, int y1, java.util.function.Predicate<String> id) {
        int n = 0;
        for (int dx = 0; dx < 16; dx++)
            for (int dz = 0; dz < 16; dz++)
                for (int y = y0; y <= y1; y++)
                    if (id.test(BuiltInRegistries.BLOCK.getKey(TestHost.level().getBlockState(new BlockPos(x + dx, y, z + dz)).getBlock()).toString())) n++;
        return n;
    }

    @Test
    void veinGridLaysAVeinAndItsSamples() {
        // Chunk (97, 16) is the middle of its grid cell and holds a pyrite vein.
        stone(1552, 256, 30, 63);
        String out = run("place feature belvatix:vein_grid_overworld 1560 64 264");
        assertTrue(out.contains("Placed feature belvatix:vein_grid_overworld"), out);
        assertTrue(count(1552, 256, 30, 63, id -> id.endsWith("_ore")) > 50, out);
        assertTrue(count(1552, 256, 64, 64, id -> id.endsWith("_ore_sample")) > 0, out);
    }

    @Test
    void smallOresScatterThroughStone() {
        stone(1536, 304, 0, 63);
        String out = run("place feature belvatix:small_ores_overworld 1544 64 312");
        assertTrue(out.contains("Placed feature belvatix:small_ores_overworld"), out);
        assertTrue(count(1536, 304, 0, 63, id -> id.startsWith("belvatix:small_") && id.endsWith("_ore")) > 10, out);
    }

    @Test
    void stoneBodyReplacesStone() {
        stone(1520, 352, 30, 50);
        String out = run("place feature belvatix:marble_body 1528 40 360");
        assertTrue(out.contains("Placed feature belvatix:marble_body"), out);
        assertTrue(count(1520, 352, 30, 50, "belvatix:marble"::equals) > 20, out);
    }
}
