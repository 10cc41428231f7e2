/*
 * Checks that using a programmed circuit in the air changes the configuration number stored on the
 * stack. A plain use steps it up by one, and a sneaking use steps it down by one, wrapping from
 * the bottom to ProgrammedCircuitItem.MAX. The held item and the sneak flag are restored in
 * finally, so other tests see the player as before.
 */
package com.belvatix.circuit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;
import com.belvatix.item.ProgrammedCircuitItem;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** A programmed circuit used in the air steps its configuration up, and sneaking steps it down with wrap-around. */
class ProgrammedCircuitTest {
    @Test
    void useStepsTheCircuitConfig() {
        var player = TestHost.player();
        // Copied because give puts the circuit into the main hand, and the original stack must be
        // put back afterwards.
        ItemStack was = player.getItemInHand(InteractionHand.MAIN_HAND).copy();
        try {
            String out = TestHost.run("give belvatix:programmed_circuit");
            assertTrue(out.contains("belvatix:programmed_circuit"), out);
            ItemStack circuit = player.getItemInHand(InteractionHand.MAIN_HAND);
            assertEquals(1, ProgrammedCircuitItem.config(circuit));
            circuit.getItem().use(TestHost.level(), player, InteractionHand.MAIN_HAND);
            assertEquals(2, ProgrammedCircuitItem.config(circuit));
            player.setShiftKeyDown(true);
            circuit.getItem().use(TestHost.level(), player, InteractionHand.MAIN_HAND);
            circuit.getItem().use(TestHost.level(), player, InteractionHand.MAIN_HAND);
            // Traced: 2 steps down to 1, and one more step down wraps round to MAX.
            assertEquals(ProgrammedCircuitItem.MAX, ProgrammedCircuitItem.config(circuit));
        } finally {
            player.setShiftKeyDown(false);
            player.setItemInHand(InteractionHand.MAIN_HAND, was);
        }
    }
}
