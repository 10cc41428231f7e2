package com.belvatix.toolkit;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Leaves broken with the pruning loppers drop a sapling besides their own drops. */
class LoppersBreakTest {
    @AfterEach
    void emptyPockets() {
        TestHost.player().getInventory().clearContent();
        // break turns the player to the block; face south again, level.
        TestHost.player().setXRot(0);
        TestHost.player().setYRot(0);
    }

    @Test
    void loppersCutASapling() {
        String out = run("setblock 3050 64 0 belvatix:rubber_leaves", "give belvatix:pruning_loppers", "break 3050 64 0");
        assertTrue(TestHost.level().getEntitiesOfClass(ItemEntity.class, new AABB(new BlockPos(3050, 64, 0)).inflate(1)).stream()
                .anyMatch(drop -> drop.getItem().getItem().toString().equals("belvatix:rubber_sapling")), out);
    }
}
