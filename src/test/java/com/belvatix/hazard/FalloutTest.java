/*
 * Builds a 5 by 5 by 5 reactor shell at x 1380 to 1384, y 60 to 64 and z 0 to 4. It loads nine MOX
 * rods with no coolant and lets it run 40 ticks. It then checks that the controller block is gone.
 * A Geiger counter, given only after the meltdown, is charged and its radiation value is read from
 * the overlay output. The shared hook clears the inventory, heals the player and moves them back
 * to 0.5, 64, 0.5 both before and after.
 */
package com.belvatix.hazard;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;
import com.belvatix.item.GeigerCounterItem;

import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** A fission reactor with no coolant melts down, and a held Geiger counter then counts the fallout it left. */
class FalloutTest {
    @BeforeEach
    @AfterEach
    void cleanPlayer() {
        TestHost.player().getInventory().clearContent();
        TestHost.player().setHealth(TestHost.player().getMaxHealth());
        TestHost.player().setPos(0.5, 64, 0.5);
    }

    @Test
    void geigerCountsMeltdownFallout() {
        for (int y = 60; y <= 64; y++) {
            for (int z = 0; z <= 4; z++) {
                for (int x = 1380; x <= 1384; x++) {
                    // The core is the 3 by 3 by 3 interior, x 1381 to 1383, y 61 to 63, z 1 to 3;
                    // every other position becomes casing.
                    boolean core = y > 60 && y < 64 && x > 1380 && x < 1384 && z > 0 && z < 4;
                    // Only the middle interior layer, y 62, gets fuel channels; layers 61 and 63
                    // stay air, so nothing cools the core.
                    String block = !core ? "belvatix:reactor_casing" : y == 62 ? "belvatix:fuel_channel" : "minecraft:air";
                    // Replaces the casing at the centre of the floor.
                    if (y == 60 && x == 1382 && z == 2) block = "belvatix:maintenance_port";
                    // The controller sits in the north wall, middle column, one layer above the
                    // floor.
                    if (y == 61 && x == 1382 && z == 0) block = "belvatix:fission_reactor[facing=north]";
                    run("setblock " + x + " " + y + " " + z + " " + block);
                }
            }
        }
        // Nine rods, one for each channel in the 3 by 3 fuel layer.
        run("give belvatix:mox_fuel_rod 9");
        for (int z = 1; z <= 3; z++) {
            // Each channel is used from above with the rods held.
            for (int x = 1381; x <= 1383; x++) run("use " + x + " 62 " + z + " up");
        }
        // The counter is given after the 40 ticks, so it is not carried through the meltdown.
        String out = run("tick step 40", "give belvatix:geiger_counter");
        assertFalse(TestHost.level().getBlockState(new net.minecraft.core.BlockPos(1382, 61, 0))
                .is(com.belvatix.registry.MachineMultiblocks.FISSION_REACTOR.get()), "the core should have blown");
        ItemStack counter = TestHost.player().getMainHandItem();
        ((GeigerCounterItem) counter.getItem()).setEnergy(counter, 1000);
        out = run("tick step 20");
        // Picks the first number that follows "Radiation: " in an overlay line, for example 120
        // from "[overlay] Radiation: 120".
        java.util.regex.Matcher reading = java.util.regex.Pattern.compile("\\[overlay\\] Radiation: (\\d+)").matcher(out);
        assertTrue(reading.find(), out);
        assertTrue(Integer.parseInt(reading.group(1)) >= 90, "the fallout reads on the counter: " + out);
    }
}
