/*
 * Checks that TechyApi finds a placed machine by position and reports on it, and that it rejects a
 * plain block.
 */
package com.belvatix.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;

import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;

/** An addon looks up a placed machine through TechyApi and reads what it is and does. */
class TechyApiTest {
    @Test
    void placedMachineIsFoundThroughTheApi() {
        // The stone two blocks away is the non-machine case for the last assertion.
        TestHost.run("setblock 2040 64 0 belvatix:small_coal_boiler", "setblock 2042 64 0 minecraft:stone");
        TechyMachine machine = TechyApi.machine(TestHost.level(), new BlockPos(2040, 64, 0), null);
        assertNotNull(machine);
        assertEquals("belvatix:small_coal_boiler", machine.blockId().toString());
        // A freshly placed boiler reports that it is not working, yet still has a non-empty
        // status.
        assertFalse(machine.working());
        assertFalse(machine.status().isEmpty());
        assertFalse(TechyApi.isTechyMachine(TestHost.level(), new BlockPos(2042, 64, 0)));
    }
}
