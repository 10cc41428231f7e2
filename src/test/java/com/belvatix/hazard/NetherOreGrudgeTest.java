/*
 * Places iridium ore beside the player at x 8300 and summons two zombified piglins, 10 and 40
 * blocks east. It breaks the ore and compares the two piglins' entity data. Before each test the
 * player's position is saved and the inventory emptied. After it, every non-player entity with x
 * from 8300 up to 8400 is discarded, and the saved position and a level, south-facing look are
 * restored, since break turns the player.
 */
package com.belvatix.hazard;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Breaking an ore in netherrack turns the zombified piglins within range on the player; one farther off stays calm. */
class NetherOreGrudgeTest {
    /**
     * Position before the test, restored in putBack after the test teleports the player.
     */
    private Vec3 was;

    @BeforeEach
    void emptyPockets() {
        was = TestHost.player().position();
        TestHost.player().getInventory().clearContent();
    }

    @AfterEach
    void putBack() {
        for (Entity e : TestHost.level().getAllEntities())
            if (e != TestHost.player() && e.getX() >= 8300 && e.getX() < 8400) e.discard();
        TestHost.player().getInventory().clearContent();
        TestHost.player().setPos(was.x, was.y, was.z);
        TestHost.player().setXRot(0);
        TestHost.player().setYRot(0);
    }

    @Test
    void breakingANetherOreAngersNearbyPiglins() {
        String out = run("tp 8300.5 64 0.5", "setblock 8301 64 0 belvatix:iridium_ore",
                "summon minecraft:zombified_piglin 8310.5 64 0.5", "summon minecraft:zombified_piglin 8340.5 64 0.5");
        // Each summon prints "(entity N)"; the first match is the near piglin and the second the
        // far one.
        Matcher summoned = Pattern.compile("\\(entity (\\d+)\\)").matcher(out);
        // If a summon printed no id, the empty string is used and the data command for it will not
        // match.
        String near = summoned.find() ? summoned.group(1) : "", far = summoned.find() ? summoned.group(1) : "";
        out = run("break 8301 64 0", "data get entity " + near, "data get entity " + far);
        String player = TestHost.player().getUUID().toString();
        // The near piglin's AngerTime is present with any value.
        assertTrue(out.contains("8310.5, 64.0, 0.5 has the following entity data: {Health:20.0d,AngerTime:"), out);
        // The anger is aimed at this player's UUID.
        assertTrue(out.contains("AngryAt:\"" + player + "\"}"), out);
        // The far piglin has AngerTime 0 and no AngryAt, so it stayed calm.
        assertTrue(out.contains("8340.5, 64.0, 0.5 has the following entity data: {Health:20.0d,AngerTime:0}"), out);
    }
}
