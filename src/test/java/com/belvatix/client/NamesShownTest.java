/*
 * Checks that screens, the HUD, overlay and chat messages, and recipe pages show names in English.
 * Each test drives the game with console commands, looks for expected English strings in the
 * returned dump, then runs noKeys. noKeys fails if a raw block, item or fluid translation key from
 * either namespace appears. Pockets are emptied before each test. Afterwards any screen is closed,
 * the look target is reset and x 25110 to 25124 is cleared to air.
 */
package com.belvatix.client;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.KeptPockets;
import com.belvatix.TestHost;

import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** Screens, the HUD, messages and recipe pages name blocks, items and fluids in English, never by their keys. */
@ExtendWith(KeptPockets.class)
class NamesShownTest {
    /**
     * Matches a key prefix such as item.belvatix. from a word start; the trailing dot means the
     * plain word item followed by a space does not count.
     */
    private static final Pattern KEY = Pattern.compile("\\b(block|item|fluid)\\.(belvatix|minecraft)\\.");

    private static void noKeys(String out) {
        assertFalse(KEY.matcher(out).find(), out);
    }

    @BeforeEach
    void emptyPockets() {
        TestHost.player().getInventory().clearContent();
    }

    @AfterEach
    void clear() {
        if (Minecraft.getInstance().gui.screen() != null) Minecraft.getInstance().gui.screen().onClose();
        run("look none");
        for (int x = 25110; x <= 25124; x++) run("setblock " + x + " 64 0 minecraft:air");
    }

    @Test
    void machineScreenTitleAndHudFluidLines() {
        String out = run("setblock 25110 64 0 belvatix:lv_lathe", "use 25110 64 0 up", "screen", "close");
        assertTrue(out.contains("\n  LV Lathe\n"), out);
        out = run("setblock 25112 64 0 belvatix:small_coal_boiler", "give minecraft:water_bucket", "use 25112 64 0 up",
                "item replace block 25112 64 0 container.0 with minecraft:coal 8", "tick step 400", "look 25112 64 0", "screen");
        assertTrue(out.contains("\n  Small Coal Boiler\n"), out);
        // The amounts may be any digits, but both tanks must show a capacity of 16000 mB, with
        // Water just before Steam; (?s) lets .* run across newlines.
        assertTrue(out.matches("(?s).*\n  Water: \\d+ / 16000 mB\n  Steam: \\d+ / 16000 mB\n.*"), out);
        noKeys(out);
    }

    @Test
    void messagesNameWhatTheyTellOf() {
        String out = run("setblock 25114 64 0 belvatix:fermentation_barrel", "give minecraft:water_bucket", "use 25114 64 0 up",
                "give belvatix:tree_bark 1", "use 25114 64 0 up", "give minecraft:air", "use 25114 64 0 up");
        assertTrue(out.contains("[overlay] Fermenting 1,000 mB of Water into Tannin"), out);
        out = run("setblock 25116 64 0 belvatix:forging_anvil", "give belvatix:tin_ingot 2", "use 25116 64 0 up",
                "give belvatix:iron_hammer", "use 25116 64 0 up", "use 25116 64 0 up", "use 25116 64 0 up",
                "use 25116 64 0 up", "use 25116 64 0 up", "use 25116 64 0 up");
        // Two tin ingots are placed, then the hammer is used six times; the plate is reported by
        // the end of those uses.
        assertTrue(out.contains("[overlay] Forged 1 Tin Plate"), out);
        out = run("setblock 25120 64 0 belvatix:electric_blast_furnace", "give minecraft:air", "use 25120 64 0 up sneak");
        assertTrue(out.contains("[chat] Electric Blast Smelter: "), out);
        // The structure message must name both the expected and the found block in English.
        assertTrue(out.contains(": expected Refractory Casing, found Air"), out);
        noKeys(out);
    }

    @Test
    void recipePageAndKnappingCards() {
        String out = run("jei belvatix:treated_planks", "screen", "close");
        assertTrue(out.contains("Recipes for Treated Planks"), out);
        // A recipe row prints item and fluid amounts with English names, including the mB figure
        // for the fluid.
        assertTrue(out.contains("| 1 Oak Planks | 1 Jungle Planks, 100 mB Creosote"), out);
        out = run("jei belvatix:tin_ore", "screen", "close");
        assertTrue(out.contains("1 Deepslate Tin Ore | 1 Granite Tin Ore"), out);
        noKeys(out);
        out = run("setblock 25124 64 0 minecraft:stone", "give belvatix:rock 3", "swap", "give belvatix:rock 1",
                "use 25124 64 0 up", "screen");
        // After the swap, 3 rocks are in the off hand and 1 in the main hand. The knapping card
        // prints name, action and rock count each on its own line.
        assertTrue(out.contains("\n  Rock\n  Pick\n  3 rocks\n"), out);
        noKeys(out);
        run("close", "give minecraft:air", "swap");
    }
}
