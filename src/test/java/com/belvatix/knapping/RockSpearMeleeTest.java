/*
 * Summons a cow in the x range 8200 to 8300 and attacks it with a rock spear. It checks the health
 * reported in the output and the spear's wear. The before-and-after hook clears the inventory and
 * discards every non-player entity in that x range, so cows left from earlier runs don't take the
 * attack.
 */
package com.belvatix.knapping;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** A thrust of the rock spear adds its melee damage to the player's own and wears the spear by one. */
class RockSpearMeleeTest {
    @BeforeEach
    @AfterEach
    void emptyPockets() {
        TestHost.player().getInventory().clearContent();
        for (Entity e : TestHost.level().getAllEntities())
            if (e != TestHost.player() && e.getX() >= 8200 && e.getX() < 8300) e.discard();
    }

    @Test
    void spearThrustHurtsACowAndWearsTheSpear() {
        String out = run("summon minecraft:cow 8200.5 64 0.5", "give belvatix:rock_spear", "attack minecraft:cow");
        double fist = TestHost.player().getAttribute(Attributes.ATTACK_DAMAGE).getValue();
        // The cow starts at 10 health. The expected rest is 10 minus the player's attack damage
        // attribute minus MELEE_BASELINE, cast to float to match the printed text. For example, 3
        // and 2 would give "its health: 5.0".
        assertTrue(out.contains("its health: " + (float) (10 - fist - RockSpearItem.MELEE_BASELINE)), out);
        assertEquals(1, TestHost.player().getMainHandItem().getDamageValue(), out);
    }
}
