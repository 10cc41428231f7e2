package com.belvatix.block;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;
import com.belvatix.blockentity.ForgingAnvilBlockEntity;
import com.belvatix.blockentity.TrashCanBlockEntity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Sneaking clicks with an item in hand reach the blocks that wait for them: the anvil and the trash can. */
class SneakingUseTest {
    /** The one player is shared by every test: start and leave with empty pockets. */
    @BeforeEach
    @AfterEach
    void emptyPockets() {
        TestHost.player().getInventory().clearContent();
    }

    @Test
    void sneakingHammerMakesADoubleIngot() {
        run("setblock 5010 64 0 belvatix:forging_anvil", "give belvatix:steel_ingot 2", "use 5010 64 0 up",
                "give belvatix:iron_hammer");
        String out = run("use 5010 64 0 up sneak", "use 5010 64 0 up sneak", "use 5010 64 0 up sneak",
                "use 5010 64 0 up sneak");
        ForgingAnvilBlockEntity anvil = TestHost.blockEntity(5010, 64, 0);
        assertTrue(anvil.piece().isEmpty(), out);
    }

    @Test
    void sneakingBucketSetsTheCansFluidFilter() {
        String out = run("setblock 5012 64 0 belvatix:trash_can", "give minecraft:lava_bucket", "use 5012 64 0 up sneak");
        assertTrue(out.contains("Fluid filter: Lava"), out);
        out = run("give minecraft:water_bucket", "use 5012 64 0 up");
        TrashCanBlockEntity can = TestHost.blockEntity(5012, 64, 0);
        assertEquals(0, can.mbVoided(), out);
    }
}
