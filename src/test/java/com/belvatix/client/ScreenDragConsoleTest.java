/*
 * Tests mouse drags through the console's drag command. One drags an index entry onto a type
 * filter's ghost slot and reads the block's saved data. The other reads where the codex map would
 * add a waypoint under a fixed point, drags the map 50 pixels right, and reads the same point
 * again.
 */
package com.belvatix.client;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Dragging with the mouse: an index entry onto a filter ghost sets it; the codex map pans under the pointer. */
class ScreenDragConsoleTest {
    /**
     * Captures the x and z of the offered waypoint; y is matched but not captured.
     */
    private static final Pattern ADD_AT = Pattern.compile("Add a waypoint at (-?\\d+), -?\\d+, (-?\\d+)");

    @AfterEach
    void closeUp() {
        run("close", "setblock 9070 64 0 minecraft:air", "tp 0 64 0");
    }

    @Test
    void indexEntryDraggedOntoAFilterGhost() {
        run("setblock 9070 64 0 belvatix:type_filter", "use 9070 64 0 up", "drag 30 22 141 98", "close");
        String out = run("data get block 9070 64 0");
        // The saved data holds a filters list whose entry has a belvatix id only if the drop onto
        // the ghost set it.
        assertTrue(out.contains("filters:[{id:\"belvatix:"), out);
    }

    @Test
    void mapPansByTheDrag() {
        Matcher before = ADD_AT.matcher(run("key codex_map", "click 213 120 right", "screen"));
        Matcher after = ADD_AT.matcher(run("close", "key codex_map", "drag 213 120 263 120", "click 213 120 right", "screen"));
        assertTrue(before.find() && after.find());
        // Dragging right by 50 pixels moves the world under the pointer, so the x under 213,120
        // drops by 50, for example 100 before and 50 after. That is one block per pixel at this
        // zoom, with z unchanged.
        assertEquals(Integer.parseInt(before.group(1)) - 50, Integer.parseInt(after.group(1)));
        assertEquals(before.group(2), after.group(2));
    }
}
