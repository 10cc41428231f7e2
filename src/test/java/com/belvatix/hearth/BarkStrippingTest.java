/*
 * Gives a rock hatchet and, for each of 16 positions from x 4050 to 4065, places an oak log, uses
 * the hatchet on its north face and steps one tick. It checks that the first log was stripped. It
 * then counts bark both in the inventory and as item entities near the row. The inventory is
 * emptied before and after.
 */
package com.belvatix.hearth;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The mod's hatchet strips oak logs; now and then a strip knocks tree bark off the face. */
class BarkStrippingTest {
    @BeforeEach
    @AfterEach
    void emptyPockets() {
        TestHost.player().getInventory().clearContent();
    }

    @Test
    void hatchetStripsLogsAndBarkFalls() {
        run("give belvatix:rock_hatchet");
        // Each log is placed, stripped and ticked in turn before the next one.
        for (int x = 4050; x < 4066; x++) run("setblock " + x + " 64 0 minecraft:oak_log", "use " + x + " 64 0 north", "tick step 1");
        assertTrue(BuiltInRegistries.BLOCK.getKey(TestHost.level().getBlockState(new BlockPos(4050, 64, 0)).getBlock()).toString()
                .equals("minecraft:stripped_oak_log"));
        // Bark already in the inventory is counted first.
        int bark = TestHost.count("belvatix:tree_bark");
        // The box spans x 4049 to 4067, y 63 to 66 and z -2 to 1, taking in the row and the north
        // side it was used from.
        for (ItemEntity drop : TestHost.level().getEntitiesOfClass(ItemEntity.class, new AABB(4049, 63, -2, 4067, 66, 1)))
            if (BuiltInRegistries.ITEM.getKey(drop.getItem().getItem()).getPath().equals("tree_bark")) bark += drop.getItem().getCount();
        // Bark only falls on some strips, so the check asks for at least one across all 16.
        assertTrue(bark > 0, "no bark from 16 strips");
    }
}
