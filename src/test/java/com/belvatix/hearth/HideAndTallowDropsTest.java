package com.belvatix.hearth;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.belvatix.TestHost;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** A cow killed by the player drops rawhide in place of leather, and a pig tallow besides its pork. */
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
            if (e != TestHost.player() && e.getX() >= 8100 && e.getX() < 8200) e.discard();
        TestHost.player().getInventory().clearContent();
        TestHost.player().setPos(was.x, was.y, was.z);
    }

    @Test
    void slainCowAndPigDropHideAndTallow() {
        String out = run("setblock 8100 63 0 minecraft:stone", "tp 8100.5 64 0.5", "summon minecraft:cow 8100.5 64 0.5", "summon minecraft:pig 8100.5 64 0.5");
        for (int blow = 0; blow < 5; blow++) out += run("attack minecraft:cow", "attack minecraft:pig");
        out += run("tick step 2");
        assertEquals(1, TestHost.count("belvatix:rawhide"), out);
        assertEquals(0, TestHost.count("minecraft:leather"), out);
        assertEquals(1, TestHost.count("minecraft:porkchop"), out);
        assertEquals(2, TestHost.count("belvatix:tallow"), out);
    }
}
