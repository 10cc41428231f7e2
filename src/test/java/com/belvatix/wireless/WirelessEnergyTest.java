package com.belvatix.wireless;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.KeptPockets;
import com.belvatix.TestHost;
import com.belvatix.blockentity.BatteryBufferBlockEntity;
import com.belvatix.energy.VoltageTier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * A wireless transmitter the player placed banks EU in the player's grid, and a receiver the same player placed far
 * away draws it into a battery buffer; a receiver with no owner draws nothing.
 */
@ExtendWith(KeptPockets.class)
class WirelessEnergyTest {
    @Test
    void transmitterBanksWhatSameOwnersReceiverDraws() {
        String key = WirelessGrid.ownerOf(TestHost.player());
        WirelessGrid.get(TestHost.level().getServer()).take(key, Long.MAX_VALUE);
        // The creative source steps from LV to UV in seven clicks; the placed receiver faces north.
        String out = run("setblock 1050 64 0 belvatix:creative_energy_source", "use 1050 64 0 up", "use 1050 64 0 up",
                "use 1050 64 0 up", "use 1050 64 0 up", "use 1050 64 0 up", "use 1050 64 0 up", "use 1050 64 0 up",
                "setblock 1051 63 0 minecraft:stone", "give belvatix:uv_wireless_transmitter", "use 1051 63 0 up",
                "setblock 1056 63 0 minecraft:stone", "give belvatix:uv_wireless_receiver", "use 1056 63 0 up",
                "setblock 1056 64 -1 belvatix:uv_battery_buffer[facing=north]",
                "item replace block 1056 64 -1 container.0 with belvatix:uv_battery",
                "setblock 1058 64 0 belvatix:uv_wireless_receiver",
                "setblock 1058 64 -1 belvatix:uv_battery_buffer[facing=north]",
                "item replace block 1058 64 -1 container.0 with belvatix:uv_battery", "tick step 20",
                "setblock 1050 64 0 minecraft:air", "setblock 1056 64 0 minecraft:air");
        WirelessEnergyBlockEntity transmitter = TestHost.blockEntity(1051, 64, 0);
        assertEquals(key, transmitter.owner(), out);
        BatteryBufferBlockEntity owned = TestHost.blockEntity(1056, 64, -1);
        BatteryBufferBlockEntity unowned = TestHost.blockEntity(1058, 64, -1);
        assertTrue(owned.storedEnergy() >= 15L * VoltageTier.UV.voltage, out + " drew " + owned.storedEnergy());
        assertEquals(0, unowned.storedEnergy());
    }
}
