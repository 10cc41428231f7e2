/*
 * Tests the tool jobs. These are breaking a whole ore seam with a drill while the seam breaker key
 * is held, counting a seam with the preview off, sharpening a tool with a file used from the off
 * hand, and fitting a new head to a drill in the crafting station. Tests that change shared client
 * state, such as the key or the preview option, put it back afterwards. Tests that put items in
 * the player's hands empty those hands again before their assertions.
 */
package com.belvatix.tool;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;
import com.belvatix.client.seam.SeamBreakerClient;
import com.belvatix.item.ElectricToolItem;
import com.belvatix.qol.CraftingStationMenu;
import com.belvatix.registry.ModDataComponents;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/**
 * The tool jobs: with the seam breaker key held a drill takes the whole ore seam; a file in the off hand sharpens the
 * main-hand tool; crafting a drill with a new head fits it and gives the old head back.
 */
class ToolJobsTest {
    /**
     * Makes a one-item stack from a registry id after calling TestHost.console().
     */
    static ItemStack stack(String id) {
        TestHost.console();
        return new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(id)));
    }

    @Test
    void seamBreakerTakesTheSeam() {
        ItemStack drill = stack("belvatix:lv_drill");
        ((ElectricToolItem) drill.getItem()).setEnergy(drill, ((ElectricToolItem) drill.getItem()).capacity);
        TestHost.player().setItemInHand(InteractionHand.MAIN_HAND, drill);
        // The four ores touch in a chain: 1580,64 to 1581,64, up to 1581,65, then across to
        // 1582,65. The last ore does not touch the broken one.
        run("setblock 1580 64 105 minecraft:iron_ore", "setblock 1581 64 105 minecraft:iron_ore",
                "setblock 1581 65 105 minecraft:iron_ore", "setblock 1582 65 105 minecraft:iron_ore");
        // One tick passes with the key down before the break, and the key is released only after
        // five more ticks.
        SeamBreakerClient.KEY.setDown(true);
        run("tick step 1");
        assertTrue(TestHost.player().gameMode.destroyBlock(new BlockPos(1580, 64, 105)));
        run("tick step 5");
        SeamBreakerClient.KEY.setDown(false);
        run("tick step 1");
        // The hand is emptied before the assertion, so a failing check does not leave the drill
        // held for other tests.
        TestHost.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // Air at the chain's far end, two blocks away from the broken ore, shows that the seam was
        // followed.
        assertTrue(TestHost.level().getBlockState(new BlockPos(1582, 65, 105)).isAir());
    }

    @Test
    void seamBreakerCountsWithThePreviewOff() {
        // The preview setting is changed for this test only; the finally block releases the key,
        // clears the look and the hand, and resets the preview even if the assertion fails.
        SeamBreakerClient.PREVIEW.set(false);
        try {
            String out = run("setblock 105000 64 5 minecraft:iron_ore", "setblock 105001 64 5 minecraft:iron_ore",
                    "give minecraft:iron_pickaxe", "look 105000 64 5", "key seam_breaker hold", "tick step 3", "screen");
            // The screen text must report ": 1 blocks" for the two adjacent ores.
            assertTrue(out.contains(": 1 blocks"), out);
        } finally {
            run("key seam_breaker release", "tick step 1", "look none", "give minecraft:air");
            SeamBreakerClient.PREVIEW.reset();
        }
    }

    @Test
    void fileSharpensTheMainHandTool() {
        ItemStack hammer = stack("belvatix:iron_hammer");
        hammer.setDamageValue(100);
        TestHost.player().setItemInHand(InteractionHand.MAIN_HAND, hammer);
        TestHost.player().setItemInHand(InteractionHand.OFF_HAND, stack("belvatix:iron_file"));
        // The off-hand file's use is started directly, held for 40 ticks, then stopped.
        TestHost.player().getOffhandItem().getItem().use(TestHost.level(), TestHost.player(), InteractionHand.OFF_HAND);
        run("tick step 40");
        TestHost.player().stopUsingItem();
        TestHost.player().setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        TestHost.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        assertTrue(hammer.getDamageValue() < 100, "damage " + hammer.getDamageValue());
        // Sharpening must leave the hammer with a lower maximum durability than a fresh iron
        // hammer.
        assertTrue(hammer.getMaxDamage() < stack("belvatix:iron_hammer").getMaxDamage());
    }

    @Test
    void newHeadIsFittedAndTheOldComesBack() {
        // The drill goes into slot 0 and the titanium head into slot 1, then the station is
        // opened.
        String out = run("setblock 1590 64 112 belvatix:crafting_station",
                "item replace block 1590 64 112 container.0 with belvatix:lv_drill",
                "item replace block 1590 64 112 container.1 with belvatix:titanium_drill_head", "give minecraft:air", "use 1590 64 112 up");
        var menu = TestHost.player().containerMenu;
        ItemStack result = menu.getSlot(CraftingStationMenu.RESULT).getItem();
        // The result drill carries the titanium head in its fitted head component.
        assertEquals("titanium_drill_head", result.get(ModDataComponents.FITTED_HEAD.get()).head(), out);
        menu.clicked(CraftingStationMenu.RESULT, 0, ContainerInput.QUICK_MOVE, TestHost.player());
        TestHost.player().closeContainer();
        out = run("data get block 1590 64 112");
        // After the result is taken, the drill's former steel head is left in the station's
        // container.
        assertTrue(out.contains("{id:\"belvatix:steel_drill_head\"}"), out);
    }
}
