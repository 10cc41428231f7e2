/*
 * Places a small coal boiler, fills it with water from a bucket, loads 8 coal and runs 400 ticks.
 * It reads the chunk's pollution directly, then uses a pollution scanner and checks that the
 * scanner prints that same amount to standard output.
 */
package com.belvatix.pollution;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** A burning coal boiler pollutes its chunk, and a pollution scanner used there reads it. */
class PollutionTest {
    /**
     * The shared test player keeps its inventory between tests, so the bucket and scanner are
     * cleared after each one.
     */
    @AfterEach
    void emptyPockets() {
        TestHost.player().getInventory().clearContent();
    }

    @Test
    void boilerSmokeIsScanned() {
        run("setblock 1304 64 8 belvatix:small_coal_boiler", "give minecraft:water_bucket", "use 1304 64 8 up",
                "item replace block 1304 64 8 container.0 with minecraft:coal 8", "tick step 400");
        // This reads the chunk's pollution directly, which gives the value the scanner's printout
        // must match.
        int amount = Pollution.at(TestHost.level(), new BlockPos(1304, 64, 8));
        assertTrue(amount > 0, "pollution " + amount);
        run("give belvatix:pollution_scanner");
        java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
        java.io.PrintStream old = System.out;
        // The scanner reports on System.out, so the stream is swapped for a buffer for the
        // duration of the use call.
        System.setOut(new java.io.PrintStream(printed, true));
        try {
            TestHost.player().getMainHandItem().getItem().use(TestHost.level(), TestHost.player(), InteractionHand.MAIN_HAND);
        } finally {
            // Restoring System.out in finally keeps later output printing normally even if use
            // throws.
            System.setOut(old);
        }
        assertTrue(printed.toString().contains("Pollution: " + amount), printed.toString());
    }
}
