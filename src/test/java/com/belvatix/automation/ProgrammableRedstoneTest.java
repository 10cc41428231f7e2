package com.belvatix.automation;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;
import com.belvatix.decor.LampBlock;

import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;

/** The gate's menu sets it to NOT, and with nothing at its back it keeps the lamp in front lit. */
class ProgrammableRedstoneTest {
    @Test
    void menuSetsNotModeWhichHoldsTheLampLit() {
        String out = run("setblock 412 64 -1 belvatix:white_lamp", "setblock 412 64 0 belvatix:programmable_redstone",
                "give minecraft:air", "use 412 64 0 up");
        assertTrue(TestHost.player().containerMenu instanceof ProgrammableRedstoneMenu, out);
        // TIMER, PULSER, COUNTER, AND, OR, NOT.
        for (int i = 0; i < 5; i++) TestHost.player().containerMenu.clickMenuButton(TestHost.player(), ProgrammableRedstoneMenu.MODE_NEXT);
        TestHost.player().closeContainer();
        out = run("tick step 45", "data get block 412 64 0");
        assertTrue(out.contains("mode:5") && out.contains("output:1b"), out);
        assertTrue(TestHost.level().getBlockState(new BlockPos(412, 64, -1)).getValue(LampBlock.LIT), out);
    }
}
