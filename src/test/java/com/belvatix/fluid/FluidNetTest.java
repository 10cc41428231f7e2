/*
 * Builds fluid lines in the world: a steel tank pushing water down pipes into a boiler, a powered
 * pump filling a drum, and a running boiler feeding a drum set on top of it. After each test the
 * player's inventory is cleared, because every test gives buckets.
 */
package com.belvatix.fluid;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;
import com.belvatix.blockentity.TankBlockEntity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Fluid pipes carry what a tank or a pump pushes into them to a machine's tank or a drum at the other end. */
class FluidNetTest {
    @AfterEach
    void emptyPockets() {
        TestHost.player().getInventory().clearContent();
    }

    @Test
    void tankPushesWaterThroughPipesIntoABoiler() {
        // Two water buckets put 2000 mB into the tank before the pipes lead it down and across to
        // the boiler.
        String out = run("setblock 1100 72 0 belvatix:steel_tank", "give minecraft:water_bucket", "use 1100 72 0 up",
                "give minecraft:water_bucket", "use 1100 72 0 up",
                "setblock 1100 71 0 belvatix:bronze_fluid_pipe", "setblock 1100 70 0 belvatix:bronze_fluid_pipe",
                "setblock 1101 70 0 belvatix:bronze_fluid_pipe", "setblock 1102 70 0 belvatix:small_coal_boiler",
                "tick step 20", "data get block 1102 70 0");
        // The boiler holds all 2000 mB, matching the tank's empty reading below.
        assertTrue(out.contains("water:{stacks:[{id:\"minecraft:water\",amount:2000}]}"), out);
        // Zero in the tank shows the whole content moved through the pipes.
        assertEquals(0, TestHost.<TankBlockEntity>blockEntity(1100, 72, 0).tank().amount());
    }

    @Test
    void poweredPumpFillsADrumThroughPipes() {
        // The pump sits on a water source block and takes power from the creative source beside
        // it.
        run("setblock 1110 69 0 minecraft:water", "setblock 1110 70 0 belvatix:electric_pump",
                "setblock 1109 70 0 belvatix:creative_energy_source", "setblock 1111 70 0 belvatix:steel_fluid_pipe",
                "setblock 1112 70 0 belvatix:steel_fluid_pipe", "setblock 1113 70 0 belvatix:bronze_drum", "tick step 40");
        TankBlockEntity drum = TestHost.blockEntity(1113, 70, 0);
        // 100 mB a powered tick.
        assertTrue(drum.tank().amount() >= 3000, "drum holds " + drum.tank().amount());
    }

    @Test
    void boilerFillsADrumSetDownBesideItWhileItRuns() {
        // The boiler runs 300 ticks alone before the drum is set above it, so the drum joins while
        // the boiler is already working.
        run("setblock 60000 64 0 belvatix:small_coal_boiler", "give minecraft:water_bucket", "use 60000 64 0 up",
                "item replace block 60000 64 0 container.0 with minecraft:coal 8", "tick step 300",
                "setblock 60000 65 0 belvatix:bronze_drum", "tick step 100");
        TankBlockEntity drum = TestHost.blockEntity(60000, 65, 0);
        // Any amount shows the boiler sent fluid to a neighbour placed after it started.
        assertTrue(drum.tank().amount() > 0, "the boiler's steam never reached the drum");
    }
}
