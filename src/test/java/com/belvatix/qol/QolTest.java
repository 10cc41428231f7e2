package com.belvatix.qol;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import org.junit.jupiter.api.Test;

/** Workshop helpers: kelp dries on a drying rack and is taken down by hand; a tank gauge reads the tank behind it. */
class QolTest {
    @Test
    void kelpDriesAndIsTakenDown() {
        String out = run("setblock 450 64 0 belvatix:drying_rack", "give minecraft:kelp", "use 450 64 0 up",
                "tick step 600", "data get block 450 64 0");
        assertTrue(out.contains("{id:\"minecraft:dried_kelp\"}"), out);
        int before = TestHost.count("minecraft:dried_kelp");
        out = run("give minecraft:air", "use 450 64 0 up");
        assertEquals(before + 1, TestHost.count("minecraft:dried_kelp"), out);
    }

    @Test
    void tankGaugeReadsTheSluiceTankBehindIt() {
        // A bucket fills a quarter of the sluice's 4000 mB tank.
        String out = run("setblock 490 64 0 belvatix:sluice_box", "give minecraft:water_bucket", "use 490 64 0 up",
                "give belvatix:tank_gauge", "use 490 64 0 east sneak", "give minecraft:air", "use 491 64 0 up");
        assertTrue(out.contains("[overlay] message.belvatix.gauge_tank"), out);
        BlockPos gauge = new BlockPos(491, 64, 0);
        assertEquals(3, TestHost.level().getBlockState(gauge).getAnalogOutputSignal(TestHost.level(), gauge, Direction.EAST), out);
    }
}
