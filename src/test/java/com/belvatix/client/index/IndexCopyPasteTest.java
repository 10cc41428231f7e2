package com.belvatix.client.index;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Ctrl+C over a recipe card copies its id, told on the action bar; Ctrl+V pastes it into the index's search box. */
class IndexCopyPasteTest {
    @BeforeEach
    @AfterEach
    void emptyPockets() {
        run("close", "setblock 9060 64 0 minecraft:air", "tp 0 64 0");
        TestHost.player().getInventory().clearContent();
    }

    @Test
    void copiedRecipeIdPastesIntoTheSearch() {
        run("setblock 9060 64 0 belvatix:crafting_station", "give minecraft:oak_planks", "use 9060 64 0 up",
                "hover 141 205", "key index_recipes", "hover 185 100");
        String out = run("key index_copy_id");
        assertTrue(out.contains("[overlay] Copied belvatix:oak_planks_by_saw"), out);
        out = run("close", "use 9060 64 0 up", "click 330 210", "key v ctrl", "screen");
        assertTrue(out.contains("belvatix:oak_planks_by_saw"), out);
        // The search keeps its text between screens: erase it.
        for (int i = 0; i < 30; i++) run("key backspace");
        out = run("screen");
        assertFalse(out.contains("belvatix:oak_planks_by_saw"), out);
    }
}
