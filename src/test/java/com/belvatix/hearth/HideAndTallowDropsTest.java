/*
 * Kills a cow, then ten pigs, one at a time at x 9500 and counts the drops after each kill. The
 * cow must give exactly one rawhide, no leather and no tallow. Each pig must add 0 to 2 tallow
 * and, in total, 10 porkchops. Before each test the position is saved and the pockets emptied;
 * after it, every non-player entity with x from 9500 up to 9600 is discarded and the position
 * restored.
 */
package com.belvatix.hearth;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** A cow killed by the player drops rawhide in place of leather and no tallow; a pig 0 to 2 tallow besides its pork. */
class HideAndTallowDropsTest {
    private Vec3 was;

    @BeforeEach
    void emptyPockets() {
        was = TestHost.player().position();
        TestHost.player().getInventory().clearContent();
    }

    @AfterEach
    void putBack() {
        for (Entity e : TestHost.level().getAllEntities())
            if (e != TestHost.player() && e.getX() >= 9500 && e.getX() < 9600) e.discard();
        TestHost.player().getInventory().clearContent();
        TestHost.player().setPos(was.x, was.y, was.z);
    }

    @Test
    void slainCowDropsHideAndPigsTallow() {
        // Stone under the spot gives the player and the animals ground to stand on.
        String out = run("setblock 9500 63 0 minecraft:stone", "tp 9500.5 64 0.5", "summon minecraft:cow 9500.5 64 0.5");
        // Five attacks are made; the counts that follow need the cow to be dead.
        for (int blow = 0; blow < 5; blow++) out += run("attack minecraft:cow");
        // Two ticks pass before any count is read.
        out += run("tick step 2");
        assertEquals(1, TestHost.count("belvatix:rawhide"), out);
        assertEquals(0, TestHost.count("minecraft:leather"), out);
        assertEquals(0, TestHost.count("belvatix:tallow"), out);
        for (int pig = 1; pig <= 10; pig++) {
            // Tallow is counted per pig as the change from this starting value.
            int before = TestHost.count("belvatix:tallow");
            out += run("summon minecraft:pig 9500.5 64 0.5");
            for (int blow = 0; blow < 5; blow++) out += run("attack minecraft:pig");
            out += run("tick step 2");
            int tallow = TestHost.count("belvatix:tallow") - before;
            // For example, a count going from 3 to 5 gives 2 for this pig, which passes; 3 would
            // fail.
            assertTrue(tallow >= 0 && tallow <= 2, tallow + " tallow from pig " + pig + "\n" + out);
        }
        // One porkchop is expected from each of the ten pigs.
        assertEquals(10, TestHost.count("minecraft:porkchop"), out);
        // Ten pigs all giving none is a chance of 1 in 3^10.
        assertTrue(TestHost.count("belvatix:tallow") > 0, out);
    }
}
