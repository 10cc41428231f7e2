package com.belvatix.client;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.KeptPockets;
import com.belvatix.TestHost;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** What the player is told matches what the code does: the 3 x 3 under a fisher, a file too soft, a right click. */
@ExtendWith(KeptPockets.class)
class HelpTextsTest {
    @Test
    void fisherFileAndKnappingTellWhatTheyDo() {
        TestHost.player().getInventory().clearContent();
        try {
            // A fisher over dry ground counts the water under it.
            String out = run("setblock 25100 64 0 belvatix:lv_fisher", "setblock 25101 64 0 belvatix:creative_energy_source",
                    "tick step 400", "give minecraft:air", "use 25100 64 0 up");
            assertTrue(out.contains("[overlay] Needs 5 water sources in the 3 x 3 under it"), out);

            // A bronze file in the off hand cannot sharpen a worn steel hammer: the file is the soft one.
            out = run("setblock 25102 64 0 minecraft:stone", "give belvatix:bronze_file", "swap", "give belvatix:steel_hammer",
                    "break 25102 64 0", "use");
            assertTrue(out.contains("[overlay] This file is too soft for this tool"), out);

            // Rocks in both hands open the knapping screen, which picks with a right click.
            run("give minecraft:air", "swap", "give belvatix:rock 3", "swap", "give belvatix:rock 1",
                    "setblock 25102 64 0 minecraft:stone");
            out = run("use 25102 64 0 up", "screen");
            assertTrue(out.contains("Pick what to knap: right-click a card"), out);
        } finally {
            if (Minecraft.getInstance().gui.screen() != null) Minecraft.getInstance().gui.screen().onClose();
            TestHost.player().setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
            run("setblock 25100 64 0 minecraft:air", "setblock 25101 64 0 minecraft:air", "setblock 25102 64 0 minecraft:air");
        }
    }
}
