/*
 * Checks that the knapping choice screen opens when a block is used with rocks in both hands, and
 * that picking a choice arms it and closes the screen. The first test works in two passes: a
 * number key picks the second choice, then a sneaking use reopens the screen and a right click
 * picks the first. It finds where to click by scanning the screen for the tooltip of the first
 * choice's result. The second test arms the hammerstone recipe, lets it use up two rocks, then
 * expects a plain use to open the screen. Each test undoes its held items, screen and block in its
 * finally block.
 */
package com.belvatix.client.knapping;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;
import com.belvatix.knapping.Knapping;
import com.belvatix.nature.NatureBlocks;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Using rocks held in both hands opens the knapping screen; the 2 key, or a right click on a card, arms that choice; once the
 * armed rocks are used up, a plain use opens it again. */
class KnappingScreenTest {
    @Test
    void numberKeyAndRightClickPickAChoice() {
        var player = TestHost.player();
        Minecraft mc = Minecraft.getInstance();
        // Copies of both held stacks, so that the finally block can put back whatever the player
        // held before.
        ItemStack main = player.getMainHandItem().copy(), off = player.getOffhandItem().copy();
        try {
            run("setblock 1700 64 0 minecraft:stone");
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(NatureBlocks.ROCK.get(), 3));
            player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(NatureBlocks.ROCK.get(), 1));
            // Clears any armed choice, so the use below starts with nothing armed.
            Knapping.choose(player, Optional.empty());
            var choices = Knapping.choices(player, KnappingClient.recipes());
            // At least two choices are needed because the key press below arms index 1; the list
            // is printed on failure.
            assertTrue(choices.size() >= 2, choices.toString());

            // The host's output is passed as the assertion message, so a failure shows what the
            // commands printed.
            String out = run("use 1700 64 0 up", "screen");
            assertInstanceOf(KnappingScreen.class, mc.gui.screen(), out);
            mc.gui.keyPressed(new KeyEvent(31, 0, 0)); // the 2 key
            assertEquals(choices.get(1).id().identifier(), Knapping.armed(player).id());
            assertNull(mc.gui.screen());

            // Sneaking opens the screen again; a right click on the first card arms it.
            out = run("use 1700 64 0 up sneak");
            assertInstanceOf(KnappingScreen.class, mc.gui.screen(), out);
            // The display name of the first choice's result, which is matched against the first
            // line of the hover tooltip.
            String first = choices.get(0).value().result().create().getHoverName().getString();
            int[] at = null;
            // A coarse scan in 4 pixel steps: 120 columns by 75 rows, at most 9000 draws, and both
            // loops stop at the first hit because they test at == null.
            for (int x = 0; x < 480 && at == null; x += 4) {
                for (int y = 0; y < 300 && at == null; y += 4) {
                    GuiGraphicsExtractor drawn = mc.gui.draw(x, y);
                    // Drawing with the mouse at x, y fills the tooltip for whatever sits under it,
                    // so a matching first line marks a point on the first card.
                    if (!drawn.tooltip.isEmpty() && drawn.tooltip.get(0).equals(first)) at = new int[] {x, y};
                }
            }
            assertTrue(at != null, "no card for " + first);
            mc.gui.mouseClicked(new MouseButtonEvent(at[0], at[1], 3));
            assertEquals(choices.get(0).id().identifier(), Knapping.armed(player).id());
            assertNull(mc.gui.screen());
        } finally {
            // Closes any screen that is still open after a failed assertion, so later tests start
            // without one.
            if (mc.gui.screen() != null) mc.gui.screen().onClose();
            // Clears the armed choice so it does not carry over into other tests.
            Knapping.choose(player, Optional.empty());
            player.setItemInHand(InteractionHand.MAIN_HAND, main);
            player.setItemInHand(InteractionHand.OFF_HAND, off);
            run("setblock 1700 64 0 minecraft:air");
        }
    }

    @Test
    void aPlainUseOpensTheScreenAgainOnceTheArmedRocksAreUsedUp() {
        var player = TestHost.player();
        Minecraft mc = Minecraft.getInstance();
        try {
            run("setblock 30040 64 0 minecraft:stone", "give minecraft:air");
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(NatureBlocks.ROCK.get(), 1));
            player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(NatureBlocks.ROCK.get(), 1));
            // Arms the hammerstone recipe by id before the use, so this use knaps at once and does
            // not open the screen.
            Knapping.choose(player, Optional.of(Identifier.parse("belvatix:knapping/hammerstone")));
            // The 40 ticks give the armed knapping time to use up the one rock in each hand.
            run("use 30040 64 0 up", "tick step 40");
            // Refilled hands with the choice still set in code; the assertion below needs the
            // screen rather than another knap, so the used-up choice must no longer apply.
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(NatureBlocks.ROCK.get(), 1));
            player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(NatureBlocks.ROCK.get(), 1));
            String out = run("use 30040 64 0 up");
            assertInstanceOf(KnappingScreen.class, mc.gui.screen(), out);
        } finally {
            if (mc.gui.screen() != null) mc.gui.screen().onClose();
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        }
    }
}
