/*
 * Builds a drone centre linked to a thermal boiler, then opens the centre's panel with an empty
 * hand and checks the boiler is listed and that its Unlink button clears the link. The player's
 * held item is saved first and restored in finally, and any open screen is closed there, so later
 * tests start with the same hand and no screen.
 */
package com.belvatix.drone;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;
import com.belvatix.client.drone.DronePanelScreen;

import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Using the drone centre opens its panel, which lists the linked machine; its Unlink button drops the link. */
class DronePanelTest {
    /**
     * Looks the item up by its registry id, so a test can hold mod items without the player's
     * inventory.
     */
    private static ItemStack item(String id) {
        return new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(id)));
    }

    @Test
    void panelListsAndUnlinks() {
        var player = TestHost.player();
        // Copied so the original stack can be put back after the test replaces the main hand
        // several times.
        ItemStack held = player.getMainHandItem().copy();
        Minecraft mc = Minecraft.getInstance();
        try {
            run("setblock 1420 63 8 minecraft:stone", "setblock 1422 64 8 belvatix:thermal_boiler");
            player.setItemInHand(InteractionHand.MAIN_HAND, item("belvatix:drone_centre"));
            // Using the top of the stone places the centre one block up, at 1420 64 8, which is
            // where later uses aim.
            run("use 1420 63 8 up");
            player.setItemInHand(InteractionHand.MAIN_HAND, item("belvatix:monitor_link_card"));
            // The sneaking use binds the card to the boiler; the plain use on the centre then
            // links the boiler to it.
            run("use 1422 64 8 up sneak", "use 1420 64 8 up");
            // The hand is emptied so the next use opens the panel instead of acting with a held
            // item.
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            String out = run("use 1420 64 8 up", "screen");
            var panel = assertInstanceOf(DronePanelScreen.class, mc.gui.screen(), out);
            // The panel line is the boiler's translated name, two spaces, then its coordinates
            // starting with x 1422.
            assertTrue(out.contains(Component.translatable("block.belvatix.thermal_boiler").getString() + "  1422"), out);

            String unlink = Component.translatable("gui.belvatix.drone_centre.unlink").getString();
            // The button is found by its translated label, so the test follows the current
            // language instead of a widget index.
            Button button = panel.children().stream().filter(w -> w instanceof Button b && b.getMessage().getString().equals(unlink))
                    .map(w -> (Button) w).findFirst().orElseThrow();
            // Clicking 2 pixels inside the button's top-left corner makes the click land on it.
            panel.mouseClicked(new MouseButtonEvent(button.getX() + 2, button.getY() + 2, 1), false);
            // An empty list shows the single link was removed from the block entity.
            assertEquals(List.of(), TestHost.<DroneCentreBlockEntity>blockEntity(1420, 64, 8).links());
        } finally {
            if (mc.gui.screen() != null) mc.gui.screen().onClose();
            player.setItemInHand(InteractionHand.MAIN_HAND, held);
        }
    }
}
