package com.belvatix.fe;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.KeptPockets;
import com.belvatix.TestHost;
import com.belvatix.blockentity.BatteryBufferBlockEntity;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** One FE converter turns a generator's EU into FE at its front; a second, switched by a click, turns it back into EU. */
@ExtendWith(KeptPockets.class)
class FeConverterTest {
    @Test
    void euGoesThroughFeAndBack() {
        String out = run("setblock 1040 64 0 belvatix:lv_combustion_generator",
                "setblock 1041 64 0 belvatix:lv_fe_converter[facing=east]",
                "setblock 1042 64 0 belvatix:lv_fe_converter[facing=west]", "use 1042 64 0 up",
                "setblock 1043 64 0 belvatix:tin_cable", "setblock 1044 64 0 belvatix:lv_battery_buffer[facing=east]",
                "item replace block 1044 64 0 container.0 with belvatix:lv_battery",
                "item replace block 1040 64 0 container.0 with minecraft:coal 1", "tick step 200");
        FeConverterBlockEntity first = TestHost.blockEntity(1041, 64, 0);
        FeConverterBlockEntity second = TestHost.blockEntity(1042, 64, 0);
        assertTrue(first.euToFe(), out);
        assertFalse(second.euToFe(), out);
        BatteryBufferBlockEntity bank = TestHost.blockEntity(1044, 64, 0);
        // 200 ticks at 32 EU/t, less 1 EU of cable loss per packet.
        assertEquals(200 * 31, bank.storedEnergy(), out);
    }
}
