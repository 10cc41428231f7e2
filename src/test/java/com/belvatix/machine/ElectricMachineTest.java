/*
 * Compares a macerator wired to a creative energy source through a tin cable with one set a block
 * away from its source and no cable in between. After 200 ticks the wired one has turned both tin
 * ingots into two tin dust and emptied its input. The unwired one still holds the two ingots and
 * has an empty output.
 */
package com.belvatix.machine;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;
import com.belvatix.blockentity.ElectricMachineBlockEntity;

import net.minecraft.core.registries.BuiltInRegistries;
import org.junit.jupiter.api.Test;

/** An LV macerator powered through a tin cable from an energy source grinds tin ingots into tin dust. */
class ElectricMachineTest {
    /**
     * Formats a slot as count, then registry id, so two tin dust read "2 belvatix:tin_dust"; an
     * empty slot reads as 0 followed by the air id.
     */
    private static String item(ElectricMachineBlockEntity be, int slot) {
        return be.getItem(slot).getCount() + " " + BuiltInRegistries.ITEM.getKey(be.getItem(slot).getItem());
    }

    @Test
    void poweredMaceratorMakesTinDust() {
        run("setblock 700 64 0 belvatix:creative_energy_source", "setblock 701 64 0 belvatix:tin_cable",
                "setblock 702 64 0 belvatix:lv_macerator",
                "item replace block 702 64 0 container.0 with belvatix:tin_ingot 2", "tick step 200");
        ElectricMachineBlockEntity macerator = TestHost.blockEntity(702, 64, 0);
        assertEquals("2 belvatix:tin_dust", item(macerator, ElectricMachineBlockEntity.OUTPUT));
        assertTrue(macerator.getItem(ElectricMachineBlockEntity.INPUT).isEmpty());
    }

    @Test
    void unpoweredMaceratorMakesNothing() {
        // Nothing is placed at x=707, so the macerator at 708 has no link to the source at 706.
        run("setblock 706 64 0 belvatix:creative_energy_source", "setblock 708 64 0 belvatix:lv_macerator",
                "item replace block 708 64 0 container.0 with belvatix:tin_ingot 2", "tick step 200");
        ElectricMachineBlockEntity macerator = TestHost.blockEntity(708, 64, 0);
        assertEquals("2 belvatix:tin_ingot", item(macerator, ElectricMachineBlockEntity.INPUT));
        assertTrue(macerator.getItem(ElectricMachineBlockEntity.OUTPUT).isEmpty());
    }
}
