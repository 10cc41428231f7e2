/*
 * Builds a five-block reactor cube one setblock at a time, places a uranium fuel rod by hand in
 * the middle channel, ticks, and reads formation, heat and output from the controller block
 * entity. A use on the control rod above must raise its insertion by one step. A further use on
 * the channel takes the fuel rod back into the emptied inventory.
 */
package com.belvatix.nuclear;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;
import com.belvatix.blockentity.ControlRodBlockEntity;
import com.belvatix.blockentity.FissionReactorBlockEntity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** A built fission reactor with a maintenance port burns a rod put into a fuel channel by hand; a control rod steps in. */
class FissionReactorTest {
    @BeforeEach
    @AfterEach
    void emptyPockets() {
        TestHost.player().getInventory().clearContent();
    }

    /** The 5x5x5 reactor with its controller at (x+2, 61, 0) facing north, fuel channels in the core's middle layer. */
    static void build(int x, String roof) {
        for (int y = 60; y <= 64; y++) {
            for (int z = 0; z <= 4; z++) {
                for (int dx = 0; dx <= 4; dx++) {
                    // A column is on the edge when dx or z is 0 or 4. The floor at 60, the roof at
                    // 64 and every edge are casing; inside, layer 62 is fuel channels and layers
                    // 61 and 63 are air.
                    boolean edge = dx == 0 || dx == 4 || z == 0 || z == 4;
                    String block = y == 60 || y == 64 || edge ? "belvatix:reactor_casing"
                            : y == 62 ? "belvatix:fuel_channel" : "minecraft:air";
                    // The inner roof takes the given block, so each inner fuel channel has one of
                    // them two blocks above it.
                    if (y == 64 && !edge) block = roof;
                    if (y == 60 && dx == 2 && z == 2) block = "belvatix:maintenance_port";
                    // The controller sits in the middle of the north wall at dx 2, z 0, one block
                    // above the floor.
                    if (y == 61 && dx == 2 && z == 0) block = "belvatix:fission_reactor[facing=north]";
                    run("setblock " + (x + dx) + " " + y + " " + z + " " + block);
                }
            }
        }
    }

    @Test
    void rodBurnsAndControlRodSteps() {
        build(1340, "belvatix:control_rod");
        // The rod goes into the channel at (x+2, 62, 2), the centre of the core.
        run("give belvatix:uranium_fuel_rod", "use 1342 62 2 up", "tick step 20");
        FissionReactorBlockEntity reactor = TestHost.blockEntity(1342, 61, 0);
        assertTrue(reactor.structure().isFormed());
        assertTrue(reactor.heat() > 0 && reactor.generated() > 0, "heat " + reactor.heat());
        ControlRodBlockEntity rod = TestHost.blockEntity(1342, 64, 2);
        int before = rod.insertion();
        // The hand is emptied before the control rod is used, and its insertion must then rise by
        // exactly STEP.
        String out = run("give minecraft:air", "use 1342 64 2 up");
        assertTrue(rod.insertion() == before + ControlRodBlockEntity.STEP, out);
        // A second use on the channel with an empty hand brings the fuel rod back, so exactly one
        // is counted.
        run("use 1342 62 2 up");
        assertTrue(TestHost.count("belvatix:uranium_fuel_rod") == 1);
    }
}
