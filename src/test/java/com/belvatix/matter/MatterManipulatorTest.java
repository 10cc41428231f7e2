/*
 * Charges a matter manipulator to full, puts it in the shared player's hand and drives it with
 * console lines: two stone blocks are placed, both corners are used, a crouched use follows, then
 * a use at the paste spot and forty ticks. The test then counts stone near the paste spot and in
 * the inventory.
 */
package com.belvatix.matter;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** The matter manipulator copies a box between two corners and, in paste mode, rebuilds it from the player's blocks. */
class MatterManipulatorTest {
    @Test
    void copiesAndPastesABox() {
        TestHost.console(); // the registries are filled when the host starts
        ItemStack tool = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse("belvatix:matter_manipulator")));
        MatterManipulatorItem item = (MatterManipulatorItem) tool.getItem();
        item.setEnergy(tool, item.capacity);
        TestHost.player().setItemInHand(InteractionHand.MAIN_HAND, tool);
        // Taking the count before the two stone are given lets the last check show the paste used
        // exactly those two, since the copied corners hold two stone and the inventory ends where
        // it began.
        int before = TestHost.count("minecraft:stone");
        TestHost.player().getInventory().add(new ItemStack(Items.STONE, 2));
        String out = run("setblock 1570 64 105 minecraft:stone", "setblock 1571 65 106 minecraft:stone",
                "use 1570 64 105 up", "use 1571 65 106 up", "use 1570 63 120 up sneak", "use 1575 63 110 up", "tick step 40");
        // The hand is emptied before the assertions, so a failed check does not leave the tool
        // held by the player that later tests share.
        TestHost.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        assertTrue(out.contains("Copied ") && out.contains("Built: "), out);
        int stone = 0;
        // The search box runs five blocks on each side from the paste use at 1575 63 110, so the
        // two copied stones are found wherever they land inside it.
        for (int x = 1574; x <= 1578; x++)
            for (int y = 63; y <= 67; y++)
                for (int z = 109; z <= 113; z++)
                    if (TestHost.level().getBlockState(new BlockPos(x, y, z)).is(Blocks.STONE)) stone++;
        assertEquals(2, stone, out);
        assertEquals(before, TestHost.count("minecraft:stone"), out);
    }
}
