/*
 * An implosion compressor is built with an LV energy hatch, buses, a maintenance port and a
 * creative source, and its port's problems are set from the test. A run with every problem open
 * makes no diamond. One wrench use on the port closes only the loose-pipes problem, and the
 * compressor then works. A second test saves the controller's maintenance override to a tag,
 * replaces the block, and checks the new block entity reads the override back.
 */
package com.belvatix.maintenance;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;
import com.belvatix.blockentity.MaintenancePortBlockEntity;
import com.belvatix.blockentity.MultiblockProcessingBlockEntity;
import com.belvatix.multiblock.Multiblocks;
import com.belvatix.multiblock.Structures;

import net.minecraft.nbt.CompoundTag;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** With every maintenance problem open an implosion compressor stops; a wrench fixes the loose pipes and it runs again. */
class MaintenanceTest {
    @BeforeEach
    void emptyPockets() {
        Structures.emptyPockets();
    }

    @AfterEach
    void refillPockets() {
        Structures.refillPockets();
    }

    @Test
    void wrenchFixesLoosePipes() {
        // Thirty ticks after placing the parts let the compressor form before its problems are
        // set.
        Structures.build(Multiblocks.IMPLOSION_COMPRESSOR, 1280, 64, 0, null);
        run("setblock 1281 64 2 belvatix:lv_energy_hatch", "setblock 1280 64 2 belvatix:input_bus",
                "setblock 1279 64 2 belvatix:output_bus", "setblock 1280 65 2 belvatix:maintenance_port",
                "setblock 1281 64 3 belvatix:creative_energy_source", "tick step 30");
        MaintenancePortBlockEntity port = TestHost.blockEntity(1280, 65, 2);
        // Setting -1 opens every maintenance problem at once, as the class comment describes.
        port.setProblems(-1);
        // Four coal dust with one TNT are the compressor's inputs; while problems remain open, no
        // diamond may reach the output bus.
        String out = run("item replace block 1280 64 2 container.0 with belvatix:coal_dust 4",
                "item replace block 1280 64 2 container.1 with minecraft:tnt", "tick step 100", "data get block 1279 64 2");
        assertFalse(out.contains("minecraft:diamond"), out);
        // The wrench is used on the port's south face; afterwards exactly one problem is gone, and
        // it is loose pipes.
        out = run("give belvatix:iron_wrench", "use 1280 65 2 south", "tick step 100", "data get block 1279 64 2");
        assertEquals(MaintenanceProblem.values().length - 1, port.problemCount());
        assertFalse(port.openProblems().contains(MaintenanceProblem.LOOSE_PIPES));
        assertTrue(out.contains("id:\"minecraft:diamond\""), out);
    }

    @Test
    void overrideSurvivesSaveAndLoad() {
        Structures.build(Multiblocks.IMPLOSION_COMPRESSOR, 132001, 64, 0, null);
        run("setblock 132001 65 2 belvatix:maintenance_port", "tick step 30");
        MultiblockProcessingBlockEntity machine = TestHost.blockEntity(132001, 64, 0);
        // Precondition: the structure must be formed and have maintenance on, or switching the
        // override off would prove nothing.
        assertTrue(machine.isFormed() && machine.maintenanceEnabled());
        machine.setMaintenanceOverride(false);
        var registries = TestHost.level().registryAccess();
        CompoundTag tag = machine.saveCustomOnly(registries);
        // Replacing the controller with air and then a fresh compressor drops the old block
        // entity, so the new one begins from defaults.
        run("setblock 132001 64 0 minecraft:air", "setblock 132001 64 0 belvatix:implosion_compressor[facing=north]");
        MultiblockProcessingBlockEntity loaded = TestHost.blockEntity(132001, 64, 0);
        // Loading the saved tag into the fresh entity is the only way the override can return, so
        // the assertion below tests the save and load round trip.
        loaded.loadCustomOnly(tag, registries);
        assertFalse(loaded.maintenanceEnabled());
    }
}
