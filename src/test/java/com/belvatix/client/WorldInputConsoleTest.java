package com.belvatix.client;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;
import com.belvatix.item.BatteryItem;
import com.belvatix.item.JetpackItem;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Input in the world, with no screen open: the wheel while sneaking, and the jump key held. */
class WorldInputConsoleTest {
    @AfterEach
    void emptyPockets() {
        run("key jump release", "tp 0 64 0");
        TestHost.player().setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        TestHost.player().getInventory().clearContent();
    }

    @Test
    void sneakScrollCyclesTheAreaOfTheToolJustTaken() {
        String out = run("give belvatix:lv_drill", "scroll 200 120 -1 sneak");
        assertTrue(out.contains("[overlay] Area: 3 × 3"), out);
        out = run("scroll 200 120 1 sneak");
        assertTrue(out.contains("[overlay] Area: 1 × 1"), out);
    }

    @Test
    void jetpackThrustsWhileTheJumpKeyIsHeld() {
        run("give belvatix:jetpack");
        ItemStack jetpack = TestHost.player().getMainHandItem();
        ((BatteryItem) jetpack.getItem()).setEnergy(jetpack, JetpackItem.CAPACITY);
        run("use", "key jump hold", "tick step 2", "key jump release", "tick step 2");
        ItemStack worn = TestHost.player().getItemBySlot(EquipmentSlot.CHEST);
        assertEquals(JetpackItem.CAPACITY - 80, ((BatteryItem) worn.getItem()).energy(worn));
    }
}
