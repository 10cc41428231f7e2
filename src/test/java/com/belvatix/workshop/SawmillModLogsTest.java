/*
 * For each of three mod log types, a sawmill is powered, filled from a water bucket and given one
 * log, then after 90 ticks its dumped data must hold the expected planks, six of them.
 */
package com.belvatix.workshop;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The sawmill saws the mod's own logs: rubber into jungle planks, the wild and natural woods into their own planks. */
class SawmillModLogsTest {
    @Test
    void sawmillSawsTheModsLogs() {
        String[][] logs = {{"rubber_log", "minecraft:jungle_planks"}, {"sugarwood_log", "belvatix:sugarwood_planks"},
                {"pitchpine_log", "belvatix:pitchpine_planks"}};
        for (int i = 0; i < logs.length; i++) {
            // Sawmills sit two blocks apart, so each one's power source at x - 1 (5570, 5572,
            // 5574) lands beside it and never on an earlier sawmill.
            int x = 5571 + 2 * i;
            String out = run("setblock " + (x - 1) + " 64 12 belvatix:creative_energy_source", "setblock " + x + " 64 12 belvatix:sawmill",
                    "give minecraft:water_bucket", "use " + x + " 64 12 up",
                    "item replace block " + x + " 64 12 container.0 with belvatix:" + logs[i][0] + " 1",
                    "give minecraft:air", "tick step 90", "data get block " + x + " 64 12");
            assertTrue(out.contains("{id:\"" + logs[i][1] + "\",count:6}"), out);
        }
    }
}
