/*
 * Builds a three-by-three-by-three wooden tank shell with a hollow centre, replaces the middle of
 * its east face with a valve, and fills a steel tank with two buckets of water. Two bronze pipes
 * then carry that water west into the valve over 45 ticks. The test then checks the formed tank's
 * capacity and amount, and drains one bucket back out through the valve.
 */
package com.belvatix.storage;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** A wooden tank shell round one block of air forms, takes water piped into its valve and gives it back by the bucket. */
class MultiTankTest {
    @AfterEach
    void emptyPockets() {
        TestHost.player().getInventory().clearContent();
    }

    @Test
    void formedTankTakesPipedWaterAndFillsABucket() {
        List<String> lines = new ArrayList<>();
        // The triple loop covers x 1170..1172, y 70..72 and z 0..2, and skips only the centre
        // block 1171 71 1, so it lays 26 casings round one block of air.
        for (int x = 1170; x <= 1172; x++)
            for (int y = 70; y <= 72; y++)
                for (int z = 0; z <= 2; z++)
                    if (x != 1171 || y != 71 || z != 1) lines.add("setblock " + x + " " + y + " " + z + " belvatix:wooden_tank_casing");
        // Commands run in list order, so the valve replaces the casing already placed at 1172 71
        // 1. Water flows from the steel tank at 1174 72 1 down to the pipe at 1174 71 1, then
        // through 1173 71 1 into the valve.
        lines.addAll(List.of("setblock 1172 71 1 belvatix:wooden_tank_valve", "setblock 1174 72 1 belvatix:steel_tank",
                "give minecraft:water_bucket", "use 1174 72 1 up", "give minecraft:water_bucket", "use 1174 72 1 up",
                "setblock 1174 71 1 belvatix:bronze_fluid_pipe", "setblock 1173 71 1 belvatix:bronze_fluid_pipe",
                "tick step 45"));
        run(lines.toArray(String[]::new));
        TankValveBlockEntity valve = TestHost.blockEntity(1172, 71, 1);
        // The capacity equals one block's worth for a wooden tank, because the shell encloses
        // exactly one block of air.
        assertEquals(TankKind.WOODEN.perBlock, valve.tank().capacity());
        // Both buckets, 2 × 1000, reached the valve's tank.
        assertEquals(2000, valve.tank().amount());
        // The inventory is emptied so that the one water bucket counted later can only be the one
        // filled at the valve.
        TestHost.player().getInventory().clearContent();
        // The empty bucket is used on the valve's east face, the side the pipe comes in from.
        String out = run("give minecraft:bucket", "use 1172 71 1 east");
        // One bucket's 1000 is taken, leaving 2000 − 1000 = 1000.
        assertEquals(1000, valve.tank().amount(), out);
        assertTrue(TestHost.count("minecraft:water_bucket") == 1, out);
    }
}
