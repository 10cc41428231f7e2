package com.belvatix.nature;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;
import com.belvatix.qol.CraftingStationMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * By hand: a loose rock is picked up into the inventory, a ripe berry bush is picked back to age 1, and bone meal
 * spreads an indicator flower over the grass round it; frostmoss crafts into a purple dye, and an extractor draws two.
 */
class NatureTest {
    @Test
    void looseRockIsPickedUp() {
        int before = TestHost.count("belvatix:rock");
        String out = run("setblock 486 64 0 belvatix:loose_rock", "give minecraft:air", "use 486 64 0 up");
        assertEquals(before + 1, TestHost.count("belvatix:rock"), out);
        assertTrue(TestHost.level().getBlockState(new BlockPos(486, 64, 0)).isAir(), out);
    }

    @Test
    void ripeBushIsPicked() {
        String out = run("setblock 488 64 0 belvatix:sunberry_bush[age=3]", "give minecraft:air", "use 488 64 0 up");
        assertEquals(1, TestHost.level().getBlockState(new BlockPos(488, 64, 0)).getValue(BerryBushBlock.AGE), out);
    }

    @Test
    void boneMealSpreadsAnIndicatorFlower() {
        List<String> lines = new ArrayList<>();
        for (int x = 405; x <= 411; x++) for (int z = 10; z <= 16; z++) lines.add("setblock " + x + " 63 " + z + " minecraft:grass_block");
        // Each use tries 8 random spots, a third of them at the flower's height: four uses all but surely spread it.
        lines.addAll(List.of("setblock 408 64 13 belvatix:rustbloom", "give minecraft:bone_meal 4", "use 408 64 13 up",
                "use 408 64 13 up", "use 408 64 13 up", "use 408 64 13 up"));
        String out = run(lines.toArray(String[]::new));
        int flowers = 0;
        for (int x = 405; x <= 411; x++) {
            for (int z = 10; z <= 16; z++) {
                if (TestHost.level().getBlockState(new BlockPos(x, 64, z)).getBlock() instanceof IndicatorFlowerBlock) flowers++;
            }
        }
        assertTrue(flowers > 1, out);
    }

    @Test
    void extractorDrawsPurpleDyeFromFrostmoss() {
        String out = run("setblock 50020 64 0 belvatix:creative_energy_source", "setblock 50021 64 0 belvatix:lv_extractor",
                "item replace block 50021 64 0 container.0 with belvatix:frostmoss", "tick step 320", "data get block 50021 64 0");
        assertTrue(out.contains("{id:\"minecraft:purple_dye\",count:2}"), out);
    }

    @Test
    void frostmossCraftsIntoPurpleDye() {
        String out = run("setblock 70060 64 0 belvatix:crafting_station",
                "item replace block 70060 64 0 container.1 with belvatix:frostmoss", "give minecraft:air", "use 70060 64 0 up");
        ItemStack result = TestHost.player().containerMenu.getSlot(CraftingStationMenu.RESULT).getItem();
        TestHost.player().closeContainer();
        assertEquals("1 minecraft:purple_dye", result.getCount() + " " + BuiltInRegistries.ITEM.getKey(result.getItem()), out);
    }
}
