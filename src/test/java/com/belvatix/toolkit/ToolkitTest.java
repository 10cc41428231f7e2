/*
 * Tests the toolkit items. The charged helper makes a stack, fills its energy if it is a battery
 * item, and puts it in the main hand. Each test then uses that stack through commands or a direct
 * use call and checks the world, the item's mode or its energy. The hands are emptied again before
 * assertions where the test filled them.
 */
package com.belvatix.toolkit;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;
import com.belvatix.item.BatteryItem;
import com.belvatix.item.ElectricToolItem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/**
 * The toolkit: the beam cutter burns the blocks along the player's aim; sneak-use puts a drill in precision mode, whose
 * breaks cost three times the energy; the pocket toolkit in the off hand sharpens like a file.
 */
class ToolkitTest {
    /**
     * Any stack, charged or not, ends up in the main hand and is returned; the hammer test relies
     * on this too.
     */
    static ItemStack charged(String id) {
        TestHost.console();
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(id)));
        if (stack.getItem() instanceof BatteryItem battery) battery.setEnergy(stack, battery.capacity);
        TestHost.player().setItemInHand(InteractionHand.MAIN_HAND, stack);
        return stack;
    }

    @Test
    void beamCutterBurnsAlongTheAim() {
        charged("belvatix:beam_cutter");
        // Used from below, the player stands at 1585 71 140 and looks south along y 72.
        String out = run("setblock 1585 72 141 minecraft:stone", "setblock 1585 72 142 minecraft:stone",
                "setblock 1585 72 143 minecraft:cobblestone", "use 1585 72 140 down");
        TestHost.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // All three blocks along the beam must be air after one use.
        for (int z = 141; z <= 143; z++) assertTrue(TestHost.level().getBlockState(new BlockPos(1585, 72, z)).isAir(), out);
    }

    @Test
    void beamCutterSneakUseSwitchesTheBeam() {
        ItemStack cutter = charged("belvatix:beam_cutter");
        String out = run("setblock 5030 64 0 minecraft:stone", "use 5030 64 0 up sneak");
        TestHost.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // One sneak-use must leave the cutter on the second Beam constant.
        assertEquals(ToolkitBalance.Beam.values()[1], BeamCutterItem.mode(cutter), out);
    }

    @Test
    void precisionDrillPaysThreeTimes() {
        ItemStack drill = charged("belvatix:lv_drill");
        ElectricToolItem tool = (ElectricToolItem) drill.getItem();
        // The sneak-use is made on a different block, so the break on the next lines is the first
        // one made in precision mode.
        String out = run("setblock 1586 64 110 minecraft:stone", "use 1586 63 130 up sneak");
        assertTrue(out.contains("Precision mode on") && PrecisionMode.on(drill), out);
        assertTrue(TestHost.player().gameMode.destroyBlock(new BlockPos(1586, 64, 110)));
        TestHost.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // One precision break must remove SURCHARGE times euPerBlock from a full drill, not just
        // euPerBlock.
        assertEquals(tool.capacity - PrecisionMode.SURCHARGE * tool.euPerBlock, tool.energy(drill));
    }

    @Test
    void pocketToolkitSharpensLikeAFile() {
        ItemStack hammer = charged("belvatix:iron_hammer");
        hammer.setDamageValue(100);
        // charged also puts the toolkit into the main hand; the next line replaces it with the
        // hammer, so the order of these two lines matters.
        TestHost.player().setItemInHand(InteractionHand.OFF_HAND, charged("belvatix:pocket_toolkit"));
        TestHost.player().setItemInHand(InteractionHand.MAIN_HAND, hammer);
        // The toolkit's use is started from the off hand and held for 40 ticks before stopping.
        TestHost.player().getOffhandItem().getItem().use(TestHost.level(), TestHost.player(), InteractionHand.OFF_HAND);
        run("tick step 40");
        TestHost.player().stopUsingItem();
        TestHost.player().setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        TestHost.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        assertTrue(hammer.getDamageValue() < 100, "damage " + hammer.getDamageValue());
    }
}
