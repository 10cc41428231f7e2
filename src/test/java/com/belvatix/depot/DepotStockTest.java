/*
 * Tags a steel crate holding 20 tin ingots and fits a readout cover on top of a macerator. The
 * test then drives the cover's settings screen by clicking buttons found by their translated
 * labels, then filters the readout to tin ingots by using one on it. The reading must end at
 * DEPOT_STOCK, and the signal must be 15 because 20 ingots is fewer than the count of 64.
 */
package com.belvatix.depot;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.belvatix.TestHost;
import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.client.CoverSettingsScreen;
import com.belvatix.remote.ReadoutCover;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** A readout cover set to depot stock, filtered to tin ingots, gives 15 while the tagged crates hold fewer than its count. */
class DepotStockTest {
    /**
     * Builds a single item stack from a string id.
     */
    private static ItemStack stack(String id) {
        return new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(id)));
    }

    /**
     * Clicks one pixel inside the button's corner, through the current screen, so the click goes
     * through the screen's own mouse handling.
     */
    private static void click(Button button) {
        Minecraft.getInstance().gui.screen().mouseClicked(new MouseButtonEvent(button.getX() + 1, button.getY() + 1, 1), false);
    }

    /**
     * Finds the first button whose label matches the translation of the key. If no button matches,
     * orElseThrow fails the test.
     */
    private static Button button(String key) {
        String text = Component.translatable(key).getString();
        return Minecraft.getInstance().gui.screen().children().stream()
                .filter(w -> w instanceof Button b && b.getMessage().getString().equals(text)).map(w -> (Button) w).findFirst().orElseThrow();
    }

    @Test
    void stockReadoutSignalsBelowItsCount() {
        var player = TestHost.player();
        ItemStack held = player.getMainHandItem().copy();
        Minecraft mc = Minecraft.getInstance();
        try {
            run("setblock 1446 64 4 belvatix:steel_crate", "item replace block 1446 64 4 container.0 with belvatix:tin_ingot 20",
                    "setblock 1450 64 4 belvatix:lv_macerator");
            player.setItemInHand(InteractionHand.MAIN_HAND, stack("belvatix:lv_depot_tag_cover"));
            run("use 1446 64 4 up");
            player.setItemInHand(InteractionHand.MAIN_HAND, stack("belvatix:readout_cover"));
            run("use 1450 64 4 up");

            // Crouch with an empty hand: the cover's settings; step the reading to depot stock.
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            // A sneaking use with an empty hand opens the cover's settings screen instead of
            // acting on the machine.
            run("use 1450 64 4 up sneak");
            assertInstanceOf(CoverSettingsScreen.class, mc.gui.screen());
            // Each click on the button showing the current reading steps it once. For example, if
            // DEPOT_STOCK has ordinal 3, the buttons for readings 0, 1 and 2 are clicked in turn.
            for (int i = 0; i < ReadoutCover.Reading.DEPOT_STOCK.ordinal(); i++)
                click(button(ReadoutCover.Reading.values()[i].key()));
            click(button("gui.done"));
            // Again: now with the stock rows; the count is the last box.
            run("use 1450 64 4 up sneak");
            // After the reopen, the stock rows are present, and the edit boxes are collected in
            // screen order.
            var boxes = mc.gui.screen().children().stream().filter(w -> w instanceof EditBox).map(w -> (EditBox) w).toList();
            // Setting 64 in the last box sets the count that the stock is compared with.
            boxes.getLast().setValue("64");
            click(button("gui.done"));
            // Right-click the readout with a tin ingot: its filter.
            player.setItemInHand(InteractionHand.MAIN_HAND, stack("belvatix:tin_ingot"));
            // Using the readout while holding a tin ingot sets it as the stock filter, so only tin
            // ingots are counted.
            run("use 1450 64 4 up");

            MachineBlockEntity machine = TestHost.blockEntity(1450, 64, 4);
            var cover = machine.cover(Direction.UP);
            assertEquals(ReadoutCover.Reading.DEPOT_STOCK, ReadoutCover.reading(cover));
            // The crate holds 20 tin ingots, fewer than 64, so the readout gives the full 15.
            assertEquals(15, ReadoutCover.signal((ServerLevel) machine.getLevel(), machine, cover));
        } finally {
            // Closing any screen left open keeps a half-finished settings screen from reaching
            // later tests.
            if (mc.gui.screen() != null) mc.gui.screen().onClose();
            player.setItemInHand(InteractionHand.MAIN_HAND, held);
            ((net.minecraft.world.Container) TestHost.blockEntity(1446, 64, 4)).clearContent();
            run("setblock 1446 64 4 minecraft:air");
        }
    }
}
