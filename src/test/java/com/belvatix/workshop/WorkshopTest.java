/*
 * Each test drives the test host through console commands that set blocks, give and use items,
 * step ticks and dump block data, then checks the machine's saved data, the world or the
 * inventory.
 */
package com.belvatix.workshop;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/**
 * Workshop machines at work: a sluice box fed by water beside it washes gravel into gold taken with an empty hand;
 * a powered backfiller pours cobblestone into the hole below; a powered sawmill with water saws a log into planks.
 */
class WorkshopTest {
    @Test
    void streamFedSluiceWashesGravelIntoGold() {
        String out = run("setblock 400 64 0 belvatix:sluice_box", "setblock 401 64 0 minecraft:water",
                "give belvatix:auriferous_gravel 4", "use 400 64 0 up", "tick step 300", "data get block 400 64 0");
        // One of the four gravel has left the stored stack within 300 ticks beside the water, so
        // the count falls from 4 to 3.
        assertTrue(out.contains("{id:\"belvatix:auriferous_gravel\",count:3}"), out);
        // The nugget count is taken before the empty-hand use, so the check needs a rise rather
        // than any nuggets at all.
        int before = TestHost.count("minecraft:gold_nugget");
        out = run("use 400 64 0 up");
        assertTrue(TestHost.count("minecraft:gold_nugget") > before, out);
    }

    @Test
    void drySluiceWashesNothing() {
        String out = run("setblock 403 64 0 belvatix:sluice_box", "give belvatix:auriferous_gravel 4",
                "use 403 64 0 up", "tick step 300", "data get block 403 64 0");
        // With no water beside it the stack stays at 4 and washing never starts, so the progress
        // stays 0 too.
        assertTrue(out.contains("{id:\"belvatix:auriferous_gravel\",count:4}"), out);
        assertEquals(0, ((SluiceBoxBlockEntity) TestHost.blockEntity(403, 64, 0)).progress(), out);
    }

    @Test
    void poweredBackfillerFillsTheHoleBelow() {
        String out = run("setblock 425 64 8 minecraft:stone", "setblock 424 67 8 belvatix:creative_energy_source",
                "setblock 425 67 8 belvatix:backfiller",
                "item replace block 425 67 8 container.0 with minecraft:cobblestone 8", "tick step 100",
                "data get block 425 67 8");
        // The backfiller at y 67 fills down through the two air blocks at 66 and 65 above the
        // stone at 64; 8 cobblestone less 2 placed leaves 6, matching placed:2.
        assertTrue(TestHost.level().getBlockState(new BlockPos(425, 65, 8)).is(Blocks.COBBLESTONE), out);
        assertTrue(TestHost.level().getBlockState(new BlockPos(425, 66, 8)).is(Blocks.COBBLESTONE), out);
        assertTrue(out.contains("{id:\"minecraft:cobblestone\",count:6}") && out.contains("placed:2"), out);
    }

    @Test
    void poweredSawmillSawsALogIntoPlanks() {
        String out = run("setblock 436 64 12 belvatix:creative_energy_source", "setblock 437 64 12 belvatix:sawmill",
                "give minecraft:water_bucket", "use 437 64 12 up", "give minecraft:oak_log", "use 437 64 12 up",
                "tick step 90", "data get block 437 64 12");
        // One oak log gives six oak planks and two wood pulp.
        assertTrue(out.contains("{id:\"minecraft:oak_planks\",count:6}, {id:\"belvatix:wood_pulp\",count:2}"), out);
        assertTrue(out.contains("amount:900"), out);
    }
}
