package com.belvatix.worldgen;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The mod's command runs from the console; a typo is refused and the console goes on. */
class VeinFinderTest {
    @Test
    void veinsNearestRunsAndTyposAreRefused() {
        String out = run("belvatix veins nearest coal", "belvatix vains nearest tin");
        assertTrue(out.contains("Error: Unknown or incomplete command: belvatix vains nearest tin"), out);
        assertFalse(out.lines().findFirst().orElse("").startsWith("Error"), out);
    }
}
