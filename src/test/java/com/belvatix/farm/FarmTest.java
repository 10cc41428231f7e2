package com.belvatix.farm;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;
import com.belvatix.bio.BioBlocks;
import com.belvatix.multiblock.MultiblockPattern;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;

import org.junit.jupiter.api.Test;

/** Formed and powered, the algae farm and greenhouse turn water into algae, crops and logs; the mob farm rolls loot. */
class FarmTest {
    /**
     * Builds a pattern facing north with its controller at (x, 64, 0), its back row (left to right) an energy hatch
     * of {@code tier} fed by a creative energy source set to it, {@code middle} (an input hatch gets two buckets of
     * water) and an output bus; returns the positions of the middle block and the output bus as "x y z".
     */
    private static String[] build(MultiblockPattern pattern, int x, String tier, int tierUses, String middle) {
        TestHost.console();
        BlockPos controller = new BlockPos(x, 64, 0);
        List<String> lines = new ArrayList<>();
        for (int py = 0; py < pattern.height(); py++)
            for (int pz = 0; pz < pattern.depth(); pz++)
                for (int px = 0; px < pattern.width(); px++)
                    lines.add("setblock " + at(pattern.toWorld(controller, Direction.NORTH, px, py, pz)) + " minecraft:air");
        for (MultiblockPattern.Placement spot : pattern.placements()) {
            Block block = pattern.blockFor(spot.symbol());
            lines.add("setblock " + at(pattern.toWorld(controller, Direction.NORTH, spot.x(), spot.y(), spot.z())) + " "
                    + BuiltInRegistries.BLOCK.getKey(block) + (spot.symbol() == MultiblockPattern.CONTROLLER ? "[facing=north]" : ""));
        }
        String energy = at(pattern.toWorld(controller, Direction.NORTH, 0, 0, 2));
        String water = at(pattern.toWorld(controller, Direction.NORTH, 1, 0, 2));
        String output = at(pattern.toWorld(controller, Direction.NORTH, 2, 0, 2));
        String source = at(pattern.toWorld(controller, Direction.NORTH, 0, 0, 3));
        lines.addAll(List.of("setblock " + energy + " belvatix:" + tier + "_energy_hatch",
                "setblock " + water + " belvatix:" + middle, "setblock " + output + " belvatix:output_bus",
                "setblock " + source + " belvatix:creative_energy_source"));
        for (int i = 0; i < tierUses; i++) lines.add("use " + source + " up");
        if (middle.equals("input_hatch")) for (int i = 0; i < 2; i++) lines.addAll(List.of("give minecraft:water_bucket", "use " + water + " up"));
        run(lines.toArray(String[]::new));
        return new String[]{water, output};
    }

    private static String at(BlockPos pos) {
        return pos.getX() + " " + pos.getY() + " " + pos.getZ();
    }

    @Test
    void algaeFarmMakesAlgae() {
        String output = build(BioBlocks.ALGAE_FARM_PATTERN.get(), 300, "hv", 2, "input_hatch")[1];
        String out = run("tick step 450", "data get block " + output);
        assertTrue(out.contains("id:\"belvatix:algae\""), out);
    }

    /** Builds a greenhouse at (x, 64, 0) with {@code planted} in an input bus beside the soil, runs it; returns the buses. */
    private static String greenhouse(int x, String planted) {
        String output = build(FarmBlocks.GREENHOUSE_PATTERN.get(), x, "mv", 1, "input_hatch")[1];
        String bus = at(FarmBlocks.GREENHOUSE_PATTERN.get().toWorld(new BlockPos(x, 64, 0), Direction.NORTH, 0, 0, 1));
        return run("setblock " + bus + " belvatix:input_bus", "item replace block " + bus + " container.0 with " + planted + " 1",
                "tick step 450", "data get block " + output, "data get block " + bus);
    }

    @Test
    void greenhouseGrowsItsSeed() {
        String out = greenhouse(310, "minecraft:wheat_seeds");
        assertTrue(out.contains("id:\"minecraft:wheat\""), out);
        assertTrue(out.contains("id:\"minecraft:wheat_seeds\""), out);
    }

    @Test
    void greenhouseGrowsASaplingIntoLogs() {
        String out = greenhouse(320, "belvatix:rubber_sapling");
        assertTrue(out.contains("id:\"belvatix:rubber_log\""), out);
    }

    @Test
    void mobFarmRollsItsEggsLoot() {
        String[] at = build(FarmBlocks.MOB_FARM_PATTERN.get(), 330, "hv", 2, "input_bus");
        String out = run("item replace block " + at[0] + " container.0 with minecraft:zombie_spawn_egg 1", "tick step 250",
                "data get block " + at[1], "data get block " + at[0]);
        assertTrue(out.contains("id:\"minecraft:rotten_flesh\""), out);
        assertTrue(out.contains("id:\"minecraft:zombie_spawn_egg\""), out);
    }
}
