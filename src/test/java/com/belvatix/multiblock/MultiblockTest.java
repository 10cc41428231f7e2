/*
 * Builds multiblocks through Structures with the controller facing north and reads their state
 * from the controller block entity. The implosion compressor must form after ticks, unform when
 * one casing becomes air, name the gap on a crouched use, and form again once the casing is back.
 * The coke oven is built by the structure builder from the inventory. Every test runs with the
 * player's inventory set aside before and given back after.
 */
package com.belvatix.multiblock;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;

import net.minecraft.world.level.block.entity.BlockEntity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * A multiblock forms when built to its pattern, unforms when a casing goes, and a crouch-click names what is wrong;
 * the structure builder builds one from the player's blocks.
 */
class MultiblockTest {
    @BeforeEach
    void emptyPockets() {
        Structures.emptyPockets();
    }

    @AfterEach
    void refillPockets() {
        Structures.refillPockets();
    }

    /**
     * Both tests put the controller at z 0. The cast throws if the block there has no multiblock
     * controller entity.
     */
    private static boolean formed(int x, int y) {
        BlockEntity controller = TestHost.blockEntity(x, y, 0);
        return ((MultiblockControllerEntity) controller).structure().isFormed();
    }

    @Test
    void formsUnformsAndReportsTheGap() {
        Structures.build(Multiblocks.IMPLOSION_COMPRESSOR, 1200, 70, 0, null);
        run("tick step 30");
        assertTrue(formed(1200, 70));
        run("setblock 1201 71 1 minecraft:air", "tick step 25");
        assertFalse(formed(1200, 70));
        String out = run("use 1200 70 0 north sneak");
        assertTrue(out.contains("[chat] At 1201, 71, 1: expected Plated Steel Casing, found Air"), out);
        run("setblock 1201 71 1 belvatix:solid_steel_casing", "tick step 25");
        assertTrue(formed(1200, 70));
    }

    @Test
    void structureBuilderBuildsFromTheInventory() {
        // Air as the casing leaves only the controller standing, so the builder has to place every
        // other block.
        Structures.build(Multiblocks.COKE_OVEN, 1290, 70, 0, "minecraft:air");
        String out = run("give belvatix:coke_oven_bricks 30", "give belvatix:structure_builder", "use 1290 70 0 north sneak",
                "tick step 25");
        assertTrue(out.contains("[overlay] Structure complete: placed "), out);
        assertTrue(formed(1290, 70));
        // Thirty bricks were given and five are left, so the oven took twenty-five.
        assertEquals(5, TestHost.count("belvatix:coke_oven_bricks"));
    }
}
