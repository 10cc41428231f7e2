package com.belvatix.decor;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;

import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;

/** A lamp lights on a programmable redstone timer's pulse and goes dark four ticks after it ends. */
class LampTest {
    private static boolean lit() {
        return TestHost.level().getBlockState(new BlockPos(410, 64, -1)).getValue(LampBlock.LIT);
    }

    @Test
    void lampFollowsATimerPulseWithItsDelay() {
        // The gate faces north, so it powers the lamp north of it; its timer pulses 2 ticks every 20.
        String out = run("setblock 410 64 -1 belvatix:red_lamp", "setblock 410 64 0 belvatix:programmable_redstone",
                "tick step 20");
        assertTrue(lit(), out);
        run("tick step 4");
        assertTrue(lit(), "still lit within its delay after the pulse");
        run("tick step 4");
        assertFalse(lit(), "dark after its delay");
    }
}
