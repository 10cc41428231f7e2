package com.belvatix.nature;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.KeptPockets;
import com.belvatix.TestHost;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** A rotten fallen log breaks into a Tinder Conk, and a Bow Drill, which lights nothing without tinder, lights with it. */
@ExtendWith(KeptPockets.class)
class TinderTest {
    @Test
    void rottenLogGivesTinderForTheBowDrill() {
        TestHost.player().getInventory().clearContent();
        run("setblock 85002 64 0 minecraft:stone", "setblock 85002 65 0 minecraft:air", "give belvatix:bow_drill");
        assertTrue(run("use 85002 64 0 up").contains("Needs tinder"));
        String out = run("setblock 85000 63 0 minecraft:stone", "setblock 85000 64 0 belvatix:rotten_log", "break 85000 64 0",
                "tick step 20");
        assertTrue(out.contains("Drops: 1 belvatix:tinder_conk"), out);
        assertEquals(1, TestHost.count("belvatix:tinder_conk"), out);
        // The drill catches about one time in three: thirty strikes all but surely light.
        BlockPos fire = new BlockPos(85002, 65, 0);
        for (int i = 0; i < 30 && !TestHost.level().getBlockState(fire).is(Blocks.FIRE); i++) out += run("use 85002 64 0 up");
        assertTrue(TestHost.level().getBlockState(fire).is(Blocks.FIRE), out);
        assertEquals(0, TestHost.count("belvatix:tinder_conk"), out);
    }
}
