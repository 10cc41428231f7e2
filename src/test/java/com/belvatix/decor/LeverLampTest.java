package com.belvatix.decor;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;

import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;

/** A lever switched by hand lights the lamp beside it; switched back, the lamp goes dark after its delay. */
class LeverLampTest {
    private static boolean lit() {
        return TestHost.level().getBlockState(new BlockPos(4035, 64, 0)).getValue(LampBlock.LIT);
    }

    @Test
    void leverSwitchesALamp() {
        String out = run("setblock 4035 64 0 belvatix:red_lamp", "setblock 4034 64 0 minecraft:lever", "give minecraft:air",
                "use 4034 64 0 up");
        assertTrue(lit(), out);
        out = run("use 4034 64 0 up", "tick step 5");
        assertFalse(lit(), out);
    }
}
