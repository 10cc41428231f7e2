package com.belvatix.nature;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;

import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;

/** Gathering by hand: a loose rock is picked up into the inventory, and a ripe berry bush is picked back to age 1. */
class NatureTest {
    @Test
    void looseRockIsPickedUp() {
        int before = TestHost.count("belvatix:rock");
        String out = run("setblock 486 64 0 belvatix:loose_rock", "give minecraft:air", "use 486 64 0 up");
        assertEquals(before + 1, TestHost.count("belvatix:rock"), out);
        assertTrue(TestHost.level().getBlockState(new BlockPos(486, 64, 0)).isAir(), out);
    }

    @Test
    void ripeBushIsPicked() {
        String out = run("setblock 488 64 0 belvatix:sunberry_bush[age=3]", "give minecraft:air", "use 488 64 0 up");
        assertEquals(1, TestHost.level().getBlockState(new BlockPos(488, 64, 0)).getValue(BerryBushBlock.AGE), out);
    }
}
