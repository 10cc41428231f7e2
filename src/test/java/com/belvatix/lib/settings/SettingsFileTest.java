/*
 * Binds the workshop settings to a file in a JUnit temp directory and loads them at startup. A
 * missing file is written with its defaults as commented lines. Editing it and loading again sets
 * new values, with an out-of-range depth clamped to 512. A file that fails to parse leaves the
 * default radius of 2, and another file whose name starts the same way appears beside it.
 */
package com.belvatix.lib.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.workshop.WorkshopSettings;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A settings file is written with its defaults, and an edit on disk is read back, range-checked. */
class SettingsFileTest {
    @Test
    void writesDefaultsThenReadsEditsBack(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("belvatix-workshop.toml");
        SettingsFile settings = WorkshopSettings.SETTINGS.bind(file, null, List.of(), null);
        settings.load(Restart.Moment.STARTUP);
        String written = Files.readString(file);
        assertTrue(written.contains("[backfiller]"), written);
        // Defaults are written commented out, so uncommenting a line is how an edit overrides a
        // value.
        assertTrue(written.contains("#radius = 2"), written);

        // Each replace turns a commented default into a live value: radius 5 within range, depth
        // 9999 above the maximum, extraBlocks a one-item list.
        Files.writeString(file, written.replace("#radius = 2", "radius = 5")
                .replace("#depth = 128", "depth = 9999")
                .replace("#extraBlocks = []", "extraBlocks = [\"minecraft:gravel\"]"));
        settings.load(Restart.Moment.STARTUP);
        assertEquals(5, WorkshopSettings.BACKFILLER_RADIUS.get());
        // Out of range: clamped to the setting's maximum.
        assertEquals(512, WorkshopSettings.BACKFILLER_DEPTH.get());
        assertEquals(List.of("minecraft:gravel"), WorkshopSettings.BACKFILLER_EXTRA_BLOCKS.get());
    }

    @Test
    void brokenFileKeepsDefaultsAndIsSetAside(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("belvatix-workshop.toml");
        // "radius = = 3" is not valid TOML, so this load fails to parse.
        Files.writeString(file, "[backfiller]\nradius = = 3\n");
        SettingsFile settings = WorkshopSettings.SETTINGS.bind(file, null, List.of(), null);
        settings.load(Restart.Moment.STARTUP);
        assertEquals(2, WorkshopSettings.BACKFILLER_RADIUS.get());
        try (var listing = Files.list(dir)) {
            // Any file other than the original whose name starts with belvatix-workshop counts as
            // the set-aside copy.
            assertTrue(listing.anyMatch(p -> !p.equals(file) && p.getFileName().toString().startsWith("belvatix-workshop")));
        }
    }
}
