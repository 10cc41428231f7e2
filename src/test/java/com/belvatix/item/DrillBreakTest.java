/*
 * Charges one LV drill in a charger fed by a creative energy source for 100 ticks, while a second,
 * uncharged drill is given to the player. Tin ore broken with the empty drill drops nothing. The
 * charged drill is then moved into the hand, breaks the second ore for one drop and loses exactly
 * euPerBlock. The inventory is emptied and the look reset before and after.
 */
package com.belvatix.item;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Ore broken from the console with a drill: an empty drill harvests nothing; one charged at a charger harvests and pays. */
class DrillBreakTest {
    @BeforeEach
    @AfterEach
    void emptyPockets() {
        TestHost.player().getInventory().clearContent();
        // break turns the player to the block; face south again, level.
        TestHost.player().setXRot(0);
        TestHost.player().setYRot(0);
    }

    /**
     * Sums the stack counts of item entities within half a block around the cell at x, 64, 0.
     */
    private static int dropped(int x) {
        return TestHost.level().getEntitiesOfClass(ItemEntity.class, new AABB(new BlockPos(x, 64, 0)).inflate(0.5)).stream()
                .mapToInt(drop -> drop.getItem().getCount()).sum();
    }

    @Test
    void chargedDrillHarvestsOreAndPaysForIt() {
        // The drill in charger slot 0 charges for 100 ticks; the drill that is given stays empty.
        run("setblock 3000 64 0 belvatix:creative_energy_source", "setblock 3001 64 0 belvatix:lv_battery_charger",
                "item replace block 3001 64 0 container.0 with belvatix:lv_drill", "tick step 100",
                "setblock 3003 64 0 belvatix:tin_ore", "setblock 3005 64 0 belvatix:tin_ore", "give belvatix:lv_drill");
        String out = run("break 3003 64 0");
        // Zero drops, because the empty drill harvests nothing.
        assertEquals(0, dropped(3003), out);
        // Swaps the charged drill from the charger into the main hand.
        run("item replace entity @s weapon.mainhand from block 3001 64 0 container.0");
        ItemStack drill = TestHost.player().getMainHandItem();
        ElectricToolItem tool = (ElectricToolItem) drill.getItem();
        long charge = tool.energy(drill);
        // The charge must exceed one block's cost, so the break below can be paid for.
        assertTrue(charge > tool.euPerBlock);
        out = run("break 3005 64 0");
        assertEquals(1, dropped(3005), out);
        // Exactly one euPerBlock is spent on the break.
        assertEquals(charge - tool.euPerBlock, tool.energy(TestHost.player().getMainHandItem()));
    }
}
