/*
 * Lays a 3 by 3 field of launch pad blocks, then replaces its corner at 444 64 14 with stone, and
 * uses a rocket item on the centre. The test expects the refusal message and no RocketEntity in a
 * box around the pad.
 */
package com.belvatix.rocket;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** A rocket is refused on a launch pad that misses one block of its 3 x 3. */
class LaunchPadTest {
    @Test
    void rocketIsRefusedOnAnIncompletePad() {
        List<String> lines = new ArrayList<>();
        for (int x = 444; x <= 446; x++) for (int z = 14; z <= 16; z++) lines.add("setblock " + x + " 64 " + z + " belvatix:launch_pad");
        // This stone is placed after the loop, so it overwrites one pad block and leaves eight of
        // the nine.
        lines.addAll(List.of("setblock 444 64 14 minecraft:stone", "give belvatix:tier_1_rocket", "use 445 64 15 up"));
        String out = run(lines.toArray(String[]::new));
        assertTrue(out.contains("Place the rocket on a launch pad"), out);
        assertTrue(TestHost.level().getEntitiesOfClass(RocketEntity.class, new AABB(443, 64, 13, 448, 68, 18)).isEmpty(), out);
    }
}
