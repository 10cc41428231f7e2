package com.belvatix.lib.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;

import java.nio.file.Files;
import java.nio.file.Path;
import net.neoforged.fml.loading.FMLPaths;
import org.junit.jupiter.api.Test;

/** The integrations settings file: written at start, and a mode set in it is read back after the disk poll. */
class IntegrationsTest {
    /** The disk poll reads a change once it has stood still for half a second. */
    private static void poll() throws InterruptedException {
        TestHost.run("tick step 20");
        Thread.sleep(600);
        TestHost.run("tick step 20");
    }

    @Test
    void modeSetInTheFileIsReadBack() throws Exception {
        TestHost.console();
        Path file = FMLPaths.CONFIGDIR.get().resolve("belvatix/integrations.toml");
        String was = Files.readString(file);
        assertTrue(was.contains("probe"), was);
        assertTrue(Integrations.preferBuiltIn("belvatix_test_2000"));
        try {
            Files.writeString(file, was + "\notherFeatures = [\"belvatix_test_2000=OFF\"]\n");
            poll();
            assertEquals(Integrations.Mode.OFF, Integrations.mode("belvatix_test_2000"));
            assertFalse(Integrations.preferBuiltIn("belvatix_test_2000"));
        } finally {
            Files.writeString(file, was);
            poll();
        }
    }
}
