package com.belvatix.worldgen;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The mod's command runs from the console and names the vein and its centre; a typo is refused and the console goes on. */
class VeinFinderTest {
    @Test
    void veinsNearestRunsAndTyposAreRefused() {
        String out = run("belvatix veins nearest coal", "belvatix vains nearest tin");
        assertTrue(out.contains("Error: Unknown or incomplete command: belvatix vains nearest tin"), out);
        assertTrue(out.lines().findFirst().orElse("").matches("Nearest Coal Vein: centre at -?\\d+, -?\\d+, -?\\d+ \\(\\d+ blocks away\\)"), out);
    }

    @Test
    void aCloserCentreTwoRingsOutWins() {
        // The first coal hit, at 119929 52 264, lies 335 blocks off, in ring 5; a centre in ring 7 is nearer.
        String out = run("tp @s 120189 64 476", "belvatix veins nearest coal", "tp @s 0 64 0");
        assertTrue(out.contains("Nearest Coal Vein: centre at 120219, 29, 791 (316 blocks away)"), out);
    }
}
