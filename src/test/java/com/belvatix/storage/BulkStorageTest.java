package com.belvatix.storage;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.belvatix.TestHost;
import com.belvatix.blockentity.BulkChestBlockEntity;
import com.belvatix.blockentity.TankBlockEntity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** A bulk chest keeps more than a stack of one item and hands it back a stack at a time; a tank keeps buckets of water. */
class BulkStorageTest {
    /** The one player is shared by every test: start and leave with empty pockets. */
    @BeforeEach
    @AfterEach
    void emptyPockets() {
        TestHost.player().getInventory().clearContent();
    }

    @Test
    void superChestKeepsOneItemInBulk() {
        run("setblock 530 64 0 belvatix:super_chest", "give belvatix:lead_ingot 64", "use 530 64 0 up",
                "give belvatix:lead_ingot 10", "use 530 64 0 up", "give belvatix:tin_dust 5", "use 530 64 0 up");
        BulkChestBlockEntity chest = TestHost.blockEntity(530, 64, 0);
        assertEquals(74, chest.contents().amount());

        int before = TestHost.count("belvatix:lead_ingot");
        TestHost.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        run("use 530 64 0 up");
        assertEquals(10, chest.contents().amount());
        assertEquals(before + 64, TestHost.count("belvatix:lead_ingot"));
    }

    @Test
    void steelTankKeepsWater() {
        run("setblock 535 64 0 belvatix:steel_tank", "give minecraft:water_bucket", "use 535 64 0 up",
                "give minecraft:water_bucket", "use 535 64 0 up", "give minecraft:bucket", "use 535 64 0 up");
        TankBlockEntity tank = TestHost.blockEntity(535, 64, 0);
        assertEquals(1000, tank.tank().amount());
    }
}
