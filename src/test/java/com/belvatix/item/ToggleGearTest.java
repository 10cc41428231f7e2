package com.belvatix.item;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;
import com.belvatix.item.gear.ToggleGearItem;

import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Toggle gear switches on a use: wearable gear with a sneaking use, since a plain use puts it on. */
class ToggleGearTest {
    @Test
    void sneakUseSwitchesGogglesOffAndOn() {
        run("give belvatix:night_vision_goggles");
        ItemStack goggles = TestHost.player().getMainHandItem();
        ToggleGearItem gear = (ToggleGearItem) goggles.getItem();
        assertTrue(gear.on(goggles));
        run("use 130 90 0 up sneak");
        assertFalse(gear.on(goggles));
        run("use 130 90 0 up sneak");
        assertTrue(gear.on(goggles));
    }
}
