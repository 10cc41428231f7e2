/*
 * Runs two boiler setups as command strings and reads the steam amount out of the block data dump.
 * One fills the boiler by using a water bucket on it before adding coal; the other adds only coal.
 * The second must make zero steam and still leave a block entity in place.
 */
package com.belvatix.machine;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

/** The README's example job: a small coal boiler fed water and coal makes steam. */
class BoilerTest {
    /**
     * Takes the first steam:<digits> in the output, so steam:250 gives 250. If none is found, the
     * test fails with the whole output as its message.
     */
    private static int steam(String data) {
        Matcher m = Pattern.compile("steam:(\\d+)").matcher(data);
        assertTrue(m.find(), data);
        return Integer.parseInt(m.group(1));
    }

    @Test
    void coalAndWaterMakeSteam() {
        String out = run("setblock 100 64 0 belvatix:small_coal_boiler", "give minecraft:water_bucket", "use 100 64 0 up",
                "item replace block 100 64 0 container.0 with minecraft:coal 8", "tick step 400", "data get block 100 64 0");
        assertTrue(steam(out) > 0, out);
        // The player now holds an empty bucket, showing the water went into the boiler.
        assertTrue(out.contains("held now: 1 minecraft:bucket"), out);
    }

    @Test
    void withoutWaterNoSteamIsMade() {
        String out = run("setblock 104 64 0 belvatix:small_coal_boiler",
                "item replace block 104 64 0 container.0 with minecraft:coal 8", "tick step 400", "data get block 104 64 0");
        assertTrue(steam(out) == 0, out);
        assertTrue(TestHost.level().getBlockEntity(new net.minecraft.core.BlockPos(104, 64, 0)) != null);
    }
}
