package com.belvatix.block;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.belvatix.TestHost;
import com.belvatix.blockentity.ForgingAnvilBlockEntity;
import com.belvatix.blockentity.HandStationBlockEntity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Work done by hand on a block: a hammer beats an ingot into a plate on the anvil; a sifting table is worked by clicks. */
class HandWorkTest {
    /** The one player is shared by every test: start and leave with empty pockets. */
    @BeforeEach
    @AfterEach
    void emptyPockets() {
        TestHost.player().getInventory().clearContent();
    }

    /** How many of an item lie dropped on or just above the block. */
    private static int dropped(String itemId, int x, int y, int z) {
        int n = 0;
        for (ItemEntity drop : TestHost.level().getEntitiesOfClass(ItemEntity.class, new AABB(x - 1, y, z - 1, x + 2, y + 4, z + 2))) {
            if (BuiltInRegistries.ITEM.getKey(drop.getItem().getItem()).toString().equals(itemId)) n += drop.getItem().getCount();
        }
        return n;
    }

    @Test
    void hammerStrikesAnIngotIntoAPlate() {
        run("setblock 520 64 0 belvatix:forging_anvil", "give belvatix:tin_ingot 2", "use 520 64 0 up",
                "give belvatix:iron_hammer");
        ForgingAnvilBlockEntity anvil = TestHost.blockEntity(520, 64, 0);
        int laid = anvil.piece().getCount();
        for (int strike = 0; strike < 5; strike++) run("use 520 64 0 up");
        assertEquals(0, dropped("belvatix:tin_plate", 520, 64, 0));
        String out = run("use 520 64 0 up");
        assertEquals(1, dropped("belvatix:tin_plate", 520, 64, 0), out);
        assertEquals(laid - 1, anvil.piece().getCount());
    }

    @Test
    void siftingTableIsWorkedByHand() {
        run("setblock 540 64 0 belvatix:sifting_table", "give belvatix:crushed_tin_ore 1", "use 540 64 0 up");
        TestHost.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        String out = run("use 540 64 0 up", "use 540 64 0 up", "use 540 64 0 up");
        assertEquals(2, dropped("belvatix:tiny_tin_dust", 540, 64, 0), out);
    }

    @Test
    void juicerStartsOverWhenAnInsertChangesTheRecipe() {
        run("setblock 131000 64 0 belvatix:juicer", "give minecraft:wheat_seeds 1", "use 131000 64 0 up",
                "use 131000 64 0 up", "use 131000 64 0 up", "give minecraft:apple 1", "use 131000 64 0 up");
        // The apple makes apple juice the match in place of seed oil, so its steps count from the first.
        String out = run("use 131000 64 0 up");
        HandStationBlockEntity juicer = TestHost.blockEntity(131000, 64, 0);
        assertEquals(1, juicer.progress(), out);
        assertEquals(0, juicer.tank().amount(), out);
    }

    @Test
    void handCrankTurnsTheSiftingTable() {
        run("setblock 5000 64 0 belvatix:hand_crank", "setblock 5001 64 0 belvatix:sifting_table",
                "give belvatix:crushed_tin_ore 2", "use 5001 64 0 up");
        String out = run("use 5000 64 0 up", "use 5000 64 0 up", "use 5000 64 0 up", "tick step 60");
        // The player beside the table picks up what it drops.
        assertEquals(4, dropped("belvatix:tiny_tin_dust", 5001, 64, 0) + TestHost.count("belvatix:tiny_tin_dust"), out);
    }
}
