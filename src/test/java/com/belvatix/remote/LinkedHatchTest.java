package com.belvatix.remote;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.KeptPockets;
import com.belvatix.TestHost;
import com.belvatix.energy.VoltageTier;
import com.belvatix.wireless.WirelessGrid;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * A linked dynamo hatch on an active transformer banks EU in its placer's wireless grid, and a linked energy hatch the
 * same player placed elsewhere draws it, with no cable between them.
 */
@ExtendWith(KeptPockets.class)
class LinkedHatchTest {
    @Test
    void dynamoHatchFeedsEnergyHatchThroughOwnersGrid() {
        String key = WirelessGrid.ownerOf(TestHost.player());
        WirelessGrid.get(TestHost.level().getServer()).take(key, Long.MAX_VALUE);
        String out = run("setblock 1066 63 0 minecraft:stone", "give belvatix:uv_linked_energy_hatch", "use 1066 63 0 up",
                "tick step 20");
        LinkedEnergyHatchBlockEntity energyHatch = TestHost.blockEntity(1066, 64, 0);
        assertEquals(key, energyHatch.owner(), out);
        assertEquals(0, energyHatch.energy(), out);

        // A substation cube with the coil inside; a UV energy hatch fed by a creative source set to UV, and the
        // linked dynamo hatch placed by the player on the far side.
        List<String> lines = new ArrayList<>();
        for (int x = 1060; x <= 1062; x++) {
            for (int y = 80; y <= 82; y++) {
                for (int z = 0; z <= 2; z++) lines.add("setblock " + x + " " + y + " " + z + " belvatix:substation_casing");
            }
        }
        lines.addAll(List.of("setblock 1061 81 1 belvatix:active_transformer_coil",
                "setblock 1061 81 0 belvatix:active_transformer[facing=north]",
                "setblock 1060 81 1 belvatix:uv_energy_hatch[facing=west]", "setblock 1062 81 1 minecraft:air",
                "setblock 1063 81 1 minecraft:stone", "give belvatix:uv_linked_dynamo_hatch", "use 1063 81 1 west",
                "setblock 1059 81 1 belvatix:creative_energy_source"));
        for (int i = 0; i < 7; i++) lines.add("use 1059 81 1 up");
        lines.addAll(List.of("tick step 40", "setblock 1059 81 1 minecraft:air"));
        out = run(lines.toArray(String[]::new));
        LinkedDynamoHatchBlockEntity dynamoHatch = TestHost.blockEntity(1062, 81, 1);
        assertEquals(key, dynamoHatch.owner(), out);
        assertTrue(energyHatch.energy() >= 30L * VoltageTier.UV.voltage, out + " drew " + energyHatch.energy());
        // Taken away again, so it draws on the player's grid in no other test.
        run("setblock 1066 64 0 minecraft:air");
    }
}
