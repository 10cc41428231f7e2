/*
 * Fills a 5x5 stone wall, gives the player a fully charged drill and presses the area-mode key for
 * one tick so the drill's mode becomes 1. It then breaks the centre block and counts the stone
 * left. A second test reaches the same mode by a crouched scroll.
 */
package com.belvatix.qol;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;
import com.belvatix.client.qol.AreaModeClient;
import com.belvatix.item.ElectricToolItem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Area mining: the area-mode key switches a drill to 3x3, and one break takes the square around the block. */
class AreaMiningTest {
    @Test
    void drillInThreeByThreeTakesTheSquare() {
        TestHost.console();
        // The wall spans x 1560 to 1564 and y 80 to 84 at z 240; flag 2 sends the change to
        // clients without a neighbour update.
        for (int x = 1560; x <= 1564; x++)
            for (int y = 80; y <= 84; y++) TestHost.level().setBlock(new BlockPos(x, y, 240), Blocks.STONE.defaultBlockState(), 2);
        ItemStack drill = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse("belvatix:lv_drill")));
        ElectricToolItem tool = (ElectricToolItem) drill.getItem();
        // The tool is charged to capacity so it has energy to break the whole square.
        tool.setEnergy(drill, tool.capacity);
        TestHost.player().setItemInHand(InteractionHand.MAIN_HAND, drill);
        // The client sees the same held drill, as the host syncs it.
        net.minecraft.client.Minecraft.getInstance().player.setItemInHand(InteractionHand.MAIN_HAND, drill.copy());
        // The key is held down across exactly one tick so the client handler sees one press, then
        // released so it cannot toggle again.
        AreaModeClient.KEY.setDown(true);
        run("tick step 1");
        AreaModeClient.KEY.setDown(false);
        assertEquals(1, AreaMining.mode(drill));
        // The player looks south at the wall, so the square lies in x and y.
        TestHost.player().setPos(1562.5, 80, 238.5);
        // destroyBlock returns true only if the centre block at (1562, 82) was actually broken.
        assertTrue(TestHost.player().gameMode.destroyBlock(new BlockPos(1562, 82, 240)));
        run("tick step 2");
        TestHost.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        net.minecraft.client.Minecraft.getInstance().player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        int stone = 0;
        for (int x = 1560; x <= 1564; x++)
            for (int y = 80; y <= 84; y++) if (TestHost.level().getBlockState(new BlockPos(x, y, 240)).is(Blocks.STONE)) stone++;
        // The 3x3 around the centre covers x 1561 to 1563 and y 81 to 83, so 25 − 9 = 16 stone
        // must remain.
        assertEquals(25 - 9, stone);
    }

    @Test
    void crouchScrollInTheWorldStepsTheMode() {
        String out = run("give belvatix:lv_drill", "scroll 200 120 -1 shift");
        ItemStack drill = TestHost.player().getMainHandItem();
        // The stack reference taken beforehand still carries its mode after the inventory is
        // cleared.
        TestHost.player().getInventory().clearContent();
        assertEquals(1, AreaMining.mode(drill), out);
    }
}
