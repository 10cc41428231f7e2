package com.belvatix.megastructure;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.Built;
import com.belvatix.fluid.FluidKind;
import com.belvatix.multiblock.MultiblockPattern;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Megastructures at work: the SV-powered singularity compressor, kept stable with strange matter, crushes a batch of
 * coal blocks into diamonds around the seed it keeps;
 * the antimatter reactor annihilates antimatter with hydrogen into its dynamo hatch; the swarm launch site sends a
 * collector module up and the swarm receiver draws its energy into a dynamo hatch.
 */
class MegastructureTest {
    /** Console lines that step the creative source at "x y z" from LV up to {@code steps} tiers higher. */
    private static List<String> tierUp(String source, int steps) {
        return new ArrayList<>(Collections.nCopies(steps, "use " + source + " up"));
    }

    @Test
    void singularityCompressorCrushesCoalBlocksIntoDiamonds() {
        MultiblockPattern shell = MegaBlocks.SINGULARITY_COMPRESSOR_PATTERN.get();
        int x = 1670;
        Built.build(shell, x, "3 0 6", "belvatix:sv_energy_hatch", "3 0 7", "belvatix:creative_energy_source",
                "2 0 0", "belvatix:input_bus", "4 0 0", "belvatix:output_bus", "1 0 0", "belvatix:input_hatch");
        Built.fill(Built.at(shell, x, 1, 0, 0), FluidKind.STRANGE_MATTER, 2000);
        List<String> lines = tierUp(Built.at(shell, x, 3, 0, 7), 9);
        lines.addAll(List.of("item replace block " + Built.at(shell, x, 2, 0, 0) + " container.0 with belvatix:singularity_seed 1",
                "item replace block " + Built.at(shell, x, 2, 0, 0) + " container.1 with minecraft:coal_block 16",
                "tick step 1250", "data get block " + Built.at(shell, x, 4, 0, 0), "data get block " + Built.at(shell, x, 2, 0, 0)));
        String out = run(lines.toArray(String[]::new));
        assertTrue(out.contains("{Items:[{id:\"minecraft:diamond\",count:2}"), out);
        assertTrue(out.contains("{Items:[{id:\"belvatix:singularity_seed\"}, {}"), out);
    }

    @Test
    void antimatterReactorFillsItsDynamo() {
        MultiblockPattern shell = MegaBlocks.ANTIMATTER_REACTOR_PATTERN.get();
        int x = 1680;
        Built.build(shell, x, "1 0 0", "belvatix:input_hatch", "3 0 0", "belvatix:input_hatch", "2 0 4", "belvatix:uv_dynamo_hatch");
        Built.fill(Built.at(shell, x, 1, 0, 0), FluidKind.ANTIMATTER, 10);
        Built.fill(Built.at(shell, x, 3, 0, 0), FluidKind.HYDROGEN, 10);
        String out = run("tick step 5", "data get block " + Built.at(shell, x, 2, 0, 4), "data get block " + Built.at(shell, x, 1, 0, 0));
        assertTrue(out.contains("energy:33554432}"), out);
        assertTrue(out.contains("fluid:\"belvatix:antimatter\",amount:9}"), out);
    }

    @Test
    void launchedModuleFeedsTheSwarmReceiver() {
        MultiblockPattern site = MegaBlocks.SWARM_LAUNCH_SITE_PATTERN.get();
        MultiblockPattern receiver = MegaBlocks.SWARM_RECEIVER_PATTERN.get();
        Built.build(site, 1690, "0 0 4", "belvatix:uhv_energy_hatch", "0 0 5", "belvatix:creative_energy_source",
                "1 0 0", "belvatix:input_bus", "3 0 0", "belvatix:input_hatch");
        Built.fill(Built.at(site, 1690, 3, 0, 0), FluidKind.METALLIC_HYDROGEN_PROPELLANT, 4000);
        List<String> lines = tierUp(Built.at(site, 1690, 0, 0, 5), 8);
        lines.addAll(List.of("item replace block " + Built.at(site, 1690, 1, 0, 0) + " container.0 with belvatix:stellar_collector_module 1",
                "tick step 210", "data get block " + Built.at(site, 1690, 1, 0, 0)));
        String out = run(lines.toArray(String[]::new));
        assertTrue(out.contains("has the following block data: {Items:[{}, {}, {}, {}]"), out);
        Built.build(receiver, 1697, "2 0 4", "belvatix:uv_dynamo_hatch");
        out = run("tick step 5", "data get block " + Built.at(receiver, 1697, 2, 0, 4));
        assertTrue(out.matches("(?s).*energy:[1-9][0-9]*}.*"), out);
    }
}
