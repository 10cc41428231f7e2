/*
 * Lays test ground straight into the level with fill, places features through console lines, and
 * checks the result with count over the same boxes. Each test uses its own distant coordinates so
 * the boxes never overlap. The loose rock test also picks up a placed rock with an empty inventory
 * and checks that the main hand then holds a rock item.
 */
package com.belvatix.nature;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;

/**
 * The nature features placed from the console: strata bands replace stone, tar seeps and gas vents mark the fluid
 * deposits below, indicator flowers grow over an ore vein, bone meal spreads an indicator flower, and the wild blocks'
 * patches and beds (loose rocks on grass, clay under river water) are laid where the guide says.
 */
class NatureFeaturesTest {
    /**
     * Sets one state in the inclusive box x0..x1, z0..z1, y0..y1, so 1520..1535 covers 16 columns.
     * Flag 2 sends the change to clients without notifying neighbouring blocks.
     */
    static void fill(int x0, int x1, int z0, int z1, int y0, int y1, BlockState state) {
        for (int x = x0; x <= x1; x++)
            for (int z = z0; z <= z1; z++)
                for (int y = y0; y <= y1; y++) TestHost.level().setBlock(new BlockPos(x, y, z), state, 2);
    }

    /**
     * Counts the positions in the same inclusive box whose block registry id equals id. For
     * example, one 17 by 17 layer can count at most 289.
     */
    static int count(int x0, int x1, int z0, int z1, int y0, int y1, String id) {
        int n = 0;
        for (int x = x0; x <= x1; x++)
            for (int z = z0; z <= z1; z++)
                for (int y = y0; y <= y1; y++)
                    if (BuiltInRegistries.BLOCK.getKey(TestHost.level().getBlockState(new BlockPos(x, y, z)).getBlock()).toString().equals(id)) n++;
        return n;
    }

    @Test
    void strataBandsReplaceStone() {
        // A 16 by 16 block of stone from 40 to 63 lies under the placement point, so the strata
        // feature has stone to replace.
        fill(1520, 1535, 304, 319, 40, 63, Blocks.STONE.defaultBlockState());
        String out = run("place feature belvatix:strata 1528 64 312");
        assertTrue(out.contains("Placed feature belvatix:strata"), out);
        assertTrue(count(1520, 1535, 304, 319, 40, 63, "belvatix:limestone") > 0, out);
    }

    @Test
    void seepsAndVentsMarkTheDeposits() {
        // Chunk (96, 10) lies over heavy oil, (96, 18) over natural gas.
        fill(1536, 1551, 160, 175, 63, 63, Blocks.GRASS_BLOCK.defaultBlockState());
        // This is grass at y 63 over the two chunks named above: 1536/16 = 96 on x, and 160/16 =
        // 10 and 288/16 = 18 on z. Each feature is placed near its chunk's middle.
        fill(1536, 1551, 288, 303, 63, 63, Blocks.GRASS_BLOCK.defaultBlockState());
        String out = run("place feature belvatix:fluid_seeps 1544 64 168", "place feature belvatix:fluid_seeps 1544 64 296");
        assertTrue(count(1536, 1551, 160, 175, 63, 63, "belvatix:tar_seep") > 0, out);
        assertTrue(count(1536, 1551, 288, 303, 63, 63, "belvatix:gas_vent") > 0, out);
    }

    @Test
    void indicatorFlowersGrowOverTheirVein() {
        // Chunk (94, 16) holds a magnetite vein, which raises rustbloom.
        fill(1500, 1522, 251, 273, 63, 63, Blocks.GRASS_BLOCK.defaultBlockState());
        // Chunk (94, 16) spans x 1504..1519 and z 256..271. The grass box from 1500 to 1522 and
        // 251 to 273 also covers ground past its edges.
        String out = run("place feature belvatix:indicator_flowers 1512 64 264");
        assertTrue(out.contains("Placed feature belvatix:indicator_flowers"), out);
        // Flowers stand on the grass, so they are counted one layer up, at y 64.
        assertTrue(count(1500, 1522, 251, 273, 64, 64, "belvatix:rustbloom") > 0, out);
    }

    @Test
    void boneMealSpreadsAnIndicatorFlower() {
        fill(1590, 1596, 100, 106, 63, 63, Blocks.GRASS_BLOCK.defaultBlockState());
        run("setblock 1593 64 103 belvatix:gilt_crown");
        TestHost.player().setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND,
                new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.BONE_MEAL, 16));
        String out = run("use 1593 64 103 up", "use 1593 64 103 up", "use 1593 64 103 up", "use 1593 64 103 up");
        // The hand is emptied before the check, so a failure leaves no bone meal held for other
        // tests.
        TestHost.player().setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, net.minecraft.world.item.ItemStack.EMPTY);
        // More than one gilt crown means at least one new flower grew besides the one placed.
        assertTrue(count(1590, 1596, 100, 106, 64, 64, "belvatix:gilt_crown") > 1, out);
    }

    @Test
    void looseRocksLieOnGrassAndClayUnderWater() {
        // Grass at 63 with three layers of air above leaves the surface at 64 as the only place
        // for rocks. The check on 65 and 66 then shows nothing stacks, even after three placements
        // on one spot.
        fill(81000, 81016, 0, 16, 63, 63, Blocks.GRASS_BLOCK.defaultBlockState());
        fill(81000, 81016, 0, 16, 64, 66, Blocks.AIR.defaultBlockState());
        String out = run("place feature belvatix:loose_rock 81008 64 8", "place feature belvatix:loose_rock 81008 64 8",
                "place feature belvatix:loose_rock 81008 64 8");
        assertTrue(count(81000, 81016, 0, 16, 64, 64, "belvatix:loose_rock") > 0, out);
        assertTrue(count(81000, 81016, 0, 16, 65, 66, "belvatix:loose_rock") == 0, out);
        BlockPos rock = null;
        // Keeps the last loose rock found on the surface layer. The earlier count already proved
        // at least one exists, so rock is set.
        for (BlockPos p : BlockPos.betweenClosed(81000, 64, 0, 81016, 64, 16))
            if (TestHost.level().getBlockState(p).is(NatureBlocks.LOOSE_ROCK.get())) rock = p.immutable();
        // With an empty inventory and slot 0 selected, a picked-up rock goes to the main hand,
        // where the check looks.
        TestHost.player().getInventory().clearContent();
        TestHost.player().getInventory().setSelectedSlot(0);
        out = run("use " + rock.getX() + " 64 " + rock.getZ() + " up");
        assertTrue(TestHost.player().getMainHandItem().is(NatureBlocks.ROCK.get()), out);
        TestHost.player().getInventory().clearContent();

        // Sand at 62 under one layer of water at 63 forms 17 by 17 columns, and the clay feature
        // is placed in the water at the middle.
        fill(81020, 81036, 0, 16, 62, 62, Blocks.SAND.defaultBlockState());
        fill(81020, 81036, 0, 16, 63, 63, Blocks.WATER.defaultBlockState());
        out = run("place feature belvatix:red_clay 81028 63 8");
        // Exactly 13 clay blocks end up at the sand layer while all 17 * 17 = 289 water blocks
        // remain.
        assertTrue(count(81020, 81036, 0, 16, 62, 62, "belvatix:red_clay") == 13, out);
        assertTrue(count(81020, 81036, 0, 16, 63, 63, "minecraft:water") == 17 * 17, out);
    }
}
