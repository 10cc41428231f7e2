package com.belvatix.hearth;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Hearth blocks at work: an evaporating pan filled by bucket dries in the sun, a pumped bellows blows, and a baited
 * fish trap sunk in water makes a catch, a tapping spout hung on a rubber log taps its resin (an empty hand takes what
 * they hold), and a skep by a beehive takes a swarm that fills it from the flowers round it.
 */
class HearthTest {
    @Test
    void panFilledWithABucketDriesUnderTheNoonSun() {
        String out = run("time set noon", "weather clear", "setblock 440 64 0 belvatix:evaporating_pan",
                "give minecraft:water_bucket", "use 440 64 0 up", "tick step 300", "data get block 440 64 0");
        // A mB every 3 sunny ticks.
        assertTrue(out.contains("{id:\"minecraft:water\",amount:900}"), out);
        assertTrue(out.contains("held now: 1 minecraft:bucket"), out);
    }

    @Test
    void pumpedBellowsBlowsForASecond() {
        String out = run("setblock 442 64 0 belvatix:bellows", "give minecraft:air", "use 442 64 0 up",
                "data get block 442 64 0", "tick step 10", "data get block 442 64 0");
        assertTrue(out.contains("blast:20,") && out.contains("blast:10,"), out);
    }

    @Test
    void baitedSunkenTrapMakesACatch() {
        List<String> lines = new ArrayList<>();
        for (int x = 470; x <= 474; x++) for (int z = -2; z <= 2; z++) lines.add("setblock " + x + " 64 " + z + " minecraft:water");
        lines.addAll(List.of("setblock 472 64 0 belvatix:wicker_fish_trap[waterlogged=true]", "give minecraft:wheat_seeds 4",
                "use 472 64 0 up", "tick step 1220", "data get block 472 64 0"));
        String out = run(lines.toArray(String[]::new));
        // Baited, it hauls every 1200 ticks and eats one seed a catch.
        assertTrue(out.contains("{id:\"minecraft:wheat_seeds\",count:3}, {id:"), out);
        out = run("give minecraft:air", "use 472 64 0 up", "data get block 472 64 0");
        assertTrue(out.contains("count:3}, {}, {}, {}, {}]"), out);
    }

    @Test
    void spoutOnARubberLogTapsItsResin() {
        String out = run("setblock 480 64 0 belvatix:rubber_log[resin=true]", "give belvatix:tapping_spout",
                "use 480 64 0 east", "tick step 20", "data get block 481 64 0");
        assertTrue(out.contains("{id:\"belvatix:sticky_resin\""), out);
        int before = TestHost.count("belvatix:sticky_resin");
        out = run("give minecraft:air", "use 481 64 0 up");
        assertTrue(TestHost.count("belvatix:sticky_resin") > before, out);
    }

    @Test
    void skepBesideAHiveFillsWithHoney() {
        List<String> lines = new ArrayList<>();
        for (int x = 482; x <= 488; x++) lines.add("setblock " + x + " 64 6 minecraft:poppy");
        lines.addAll(List.of("setblock 488 64 7 minecraft:poppy", "setblock 485 64 10 minecraft:beehive",
                "setblock 485 64 8 belvatix:skep", "weather clear"));
        // Bees work by day only: three mornings of 6000 ticks.
        for (int day = 0; day < 3; day++) lines.addAll(List.of("time set 1000", "tick step 6000"));
        lines.addAll(List.of("give minecraft:glass_bottle", "use 485 64 8 up"));
        String out = run(lines.toArray(String[]::new));
        assertTrue(out.contains("[honey=0,occupied=true] at 485, 64, 8 (up): SUCCESS; held now: 1 minecraft:honey_bottle"), out);
    }
}
