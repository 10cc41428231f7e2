/*
 * Builds a powered monitor wall with console lines, links a small coal boiler to it with a link
 * card, and checks the result through the controller block entity and the opened screen. The wall
 * should count its cells and show one panel titled after the boiler, and a click on the alarm
 * button should turn the alarm output on. The player's held item is saved first. The finally block
 * closes any open menu and puts the item back, so later tests on the shared host find the player
 * as before.
 */
package com.belvatix.monitor;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;
import com.belvatix.blockentity.MonitorControllerBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** A powered monitor controller with screens beside it shows the panel of the machine its card links; its screen toggles the alarm output. */
class MonitorWallTest {
    @Test
    void wallShowsTheLinkedMachine() {
        var player = TestHost.player();
        // This is a copy because the hand is replaced twice below and the original stack must come
        // back unchanged.
        ItemStack held = player.getMainHandItem().copy();
        Minecraft mc = Minecraft.getInstance();
        try {
            // The layout is the energy source, a cable, the controller, and two screens to its
            // east, with the boiler set apart at 1436.
            run("setblock 1432 64 2 belvatix:creative_energy_source", "setblock 1432 64 1 belvatix:tin_cable",
                    "setblock 1432 64 0 belvatix:monitor_controller[facing=north]", "setblock 1433 64 0 belvatix:monitor_screen[facing=north]",
                    "setblock 1434 64 0 belvatix:monitor_screen[facing=north]", "setblock 1436 64 0 belvatix:small_coal_boiler");
            player.setItemInHand(InteractionHand.MAIN_HAND,
                    new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse("belvatix:monitor_link_card"))));
            // A crouched use of the card on the boiler links it, and the linked card is then
            // copied into the controller's slot 0.
            run("use 1436 64 0 up sneak");
            MonitorControllerBlockEntity controller = TestHost.blockEntity(1432, 64, 0);
            controller.setItem(0, player.getMainHandItem().copy());
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            run("tick step 40");

            assertTrue(controller.powered());
            // The three cells are the controller and the two screens placed beside it.
            assertEquals(3, controller.wall().cells());
            assertEquals(1, controller.panels().size());
            assertEquals(Component.translatable("block.belvatix.small_coal_boiler").getString(),
                    controller.panels().getFirst().title().getString());

            String out = run("use 1432 64 0 north", "screen");
            String off = Component.translatable("gui.belvatix.monitor_alarm_off").getString();
            assertTrue(out.contains("[" + off + "]"), out);
            var screen = mc.gui.screen();
            // The button is found by its off label, so if that text changes the lookup throws
            // rather than clicking some other widget.
            Button alarm = screen.children().stream().filter(w -> w instanceof Button b && b.getMessage().getString().equals(off))
                    .map(w -> (Button) w).findFirst().orElseThrow();
            assertFalse(controller.alarmOutput());
            // The click lands two pixels inside the button's top-left corner, so the point is
            // within its bounds.
            screen.mouseClicked(new MouseButtonEvent(alarm.getX() + 2, alarm.getY() + 2, 1), false);
            assertTrue(controller.alarmOutput());
        } finally {
            // Only a menu other than the inventory is closed, and one tick passes before the held
            // item is restored.
            if (player.containerMenu != player.inventoryMenu) player.closeContainer();
            run("tick step 1");
            player.setItemInHand(InteractionHand.MAIN_HAND, held);
        }
    }
}
