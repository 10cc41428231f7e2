/*
 * Checks each generator type: coal combustion, a steam turbine fed by a coal boiler, a solar panel
 * by day and night, lava geothermal, and a hand-cranked rotary dynamo. Each sends EU over one tin
 * cable into a macerator or an LV battery buffer made by the helper, and the assertion reads the
 * machine's output or the buffer's stored energy. The extension named on the class wraps every
 * test.
 */
package com.belvatix.energy;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.KeptPockets;
import com.belvatix.TestHost;
import com.belvatix.blockentity.BatteryBufferBlockEntity;
import com.belvatix.blockentity.ElectricMachineBlockEntity;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** Each generator makes EU from its own fuel and sends it over a cable into a machine or a battery buffer. */
@ExtendWith(KeptPockets.class)
class GeneratorTest {
    /** Places an LV battery buffer facing east, with an empty LV battery, and returns it. */
    private static BatteryBufferBlockEntity buffer(int x, int y, int z) {
        // Facing east, the buffer's front points away from the cable on its west side, so that
        // side takes EU in.
        run("setblock " + x + " " + y + " " + z + " belvatix:lv_battery_buffer[facing=east]",
                "item replace block " + x + " " + y + " " + z + " container.0 with belvatix:lv_battery");
        // The block entity is returned so the caller can read its stored energy after ticking.
        return TestHost.blockEntity(x, y, z);
    }

    @Test
    void combustionGeneratorBurnsCoalForMacerator() {
        String out = run("setblock 1022 64 0 belvatix:lv_combustion_generator", "setblock 1023 64 0 belvatix:tin_cable",
                "setblock 1024 64 0 belvatix:lv_macerator", "item replace block 1022 64 0 container.0 with minecraft:coal 4",
                "item replace block 1024 64 0 container.0 with belvatix:tin_ingot 2", "tick step 400");
        ElectricMachineBlockEntity macerator = TestHost.blockEntity(1024, 64, 0);
        // Two ingots in and two out shows the coal alone powered both operations.
        assertEquals(2, macerator.getItem(ElectricMachineBlockEntity.OUTPUT).getCount(), out);
    }

    @Test
    void steamTurbineRunsOnBoilerSteam() {
        // The water bucket fills the boiler, and sixteen coal keep it burning for the long run.
        String out = run("setblock 1022 64 5 belvatix:small_coal_boiler", "give minecraft:water_bucket", "use 1022 64 5 up",
                "item replace block 1022 64 5 container.0 with minecraft:coal 16", "setblock 1023 64 5 belvatix:steam_turbine",
                "setblock 1024 64 5 belvatix:tin_cable");
        BatteryBufferBlockEntity bank = buffer(1025, 64, 5);
        // The 1200 ticks give the boiler time to make steam for the turbine and the buffer time to
        // fill.
        out += run("tick step 1200");
        assertTrue(bank.storedEnergy() > 1000, out + " stored " + bank.storedEnergy());
    }

    @Test
    void solarPanelEarnsByDayAndLessByNight() {
        // The world's time is saved so it can be set back after the test.
        long dayTime = TestHost.level().getDayTime();
        run("setblock 1022 64 10 belvatix:lv_solar_panel", "setblock 1023 64 10 belvatix:tin_cable", "time set 6000",
                "weather clear");
        BatteryBufferBlockEntity bank = buffer(1024, 64, 10);
        run("tick step 200");
        long day = bank.storedEnergy();
        run("time set 18000", "tick step 200");
        // The night yield is the charge added after the day reading.
        long night = bank.storedEnergy() - day;
        // The time is reset before the assertions, so a failure does not leave the world at night.
        run("time set " + dayTime);
        assertTrue(day > 1000, "by day " + day);
        // Night must still produce some EU, but less than half the day's.
        assertTrue(night > 0 && night < day / 2, "by night " + night);
    }

    @Test
    void geothermalGeneratorBurnsLava() {
        String out = run("setblock 1030 64 0 belvatix:lv_geothermal_generator", "give minecraft:lava_bucket",
                "use 1030 64 0 up", "setblock 1031 64 0 belvatix:tin_cable");
        BatteryBufferBlockEntity bank = buffer(1032, 64, 0);
        out += run("tick step 200");
        // The host reports the empty bucket left in hand, proving the lava went into the
        // generator.
        assertTrue(out.contains("held now: 1 minecraft:bucket"), out);
        // At least 150 packets of 32 EU less 1 EU cable loss each, 4650 EU.
        assertTrue(bank.storedEnergy() >= 150 * 31, out + " stored " + bank.storedEnergy());
    }

    @Test
    void rotaryDynamoTurnsCrankRotationIntoEu() {
        run("setblock 1030 64 5 belvatix:hand_crank", "setblock 1031 64 5 belvatix:rotary_dynamo[facing=east]",
                "setblock 1032 64 5 belvatix:tin_cable");
        BatteryBufferBlockEntity bank = buffer(1033, 64, 5);
        run("tick step 40");
        // With the crank untouched the dynamo makes nothing, so the later charge comes from the
        // turns.
        assertEquals(0, bank.storedEnergy());
        // Three turns drive it 60 ticks at 8 rp, which is 6 EU a tick: 11 packets of 32, less 1 EU cable loss each.
        run("use 1030 64 5 up", "use 1030 64 5 up", "use 1030 64 5 up", "tick step 80");
        assertEquals(11 * 31, bank.storedEnergy());
    }
}
