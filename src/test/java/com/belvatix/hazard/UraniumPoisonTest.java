package com.belvatix.hazard;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.KeptPockets;
import com.belvatix.TestHost;

import net.minecraft.world.effect.MobEffects;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** Uranium is radioactive as the guide's safety page says: carried, it poisons as well as weakens. */
@ExtendWith(KeptPockets.class)
class UraniumPoisonTest {
    /** Put down, the uranium's effects wear off, and the player is healed for the tests after. */
    @AfterEach
    void wornOff() {
        TestHost.player().getInventory().clearContent();
        run("tick step 80");
        TestHost.player().setHealth(TestHost.player().getMaxHealth());
    }

    @Test
    void carriedUraniumPoisons() {
        String out = run("tp @s 35020 64 0", "give belvatix:uranium_ingot", "tick step 40", "data get entity @s");
        assertTrue(TestHost.player().hasEffect(MobEffects.POISON), out);
    }
}
