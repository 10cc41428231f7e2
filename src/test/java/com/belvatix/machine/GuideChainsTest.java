package com.belvatix.machine;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.KeptPockets;
import com.belvatix.TestHost;
import com.belvatix.fluid.FluidKind;
import com.belvatix.fluid.ModFluids;
import com.belvatix.multiblock.Multiblocks;
import com.belvatix.multiblock.Structures;
import com.belvatix.qol.CraftingStationMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * The guide's chains, each machine pushing what it makes out of its back into the next: a basic circuit from planks,
 * coal dust and tin; rubber sheets from resin; sulfuric acid from a sulphur crust and electrolysed water; a plastic
 * plate from saplings and sulfur dust; diesel from oil burning in
 * a combustion generator; the hearth's bricks, charcoal and steel.
 */
@ExtendWith(KeptPockets.class)
class GuideChainsTest {
    /** Pours fluid into the block at (x, y, z) as a pipe would. */
    private static void pour(int x, int y, int z, FluidKind kind, int amount) {
        var tank = TestHost.level().getCapability(Capabilities.Fluid.BLOCK, new BlockPos(x, y, z), Direction.UP);
        try (Transaction tx = Transaction.openRoot()) {
            assertEquals(amount, tank.insert(FluidResource.of(ModFluids.get(kind)), amount, tx));
            tx.commit();
        }
    }

    @Test
    void boardsResistorsAndSolderMakeBasicCircuits() {
        // The two assemblers and the fluid extractor each face away from the circuit assembler they feed.
        run("setblock 45030 64 0 belvatix:creative_energy_source", "setblock 45032 64 0 belvatix:creative_energy_source",
                "setblock 45031 65 1 belvatix:creative_energy_source", "setblock 45031 64 1 belvatix:lv_circuit_assembler[facing=north]",
                "setblock 45031 64 0 belvatix:lv_assembler[facing=north]", "setblock 45030 64 1 belvatix:lv_assembler[facing=west]",
                "setblock 45032 64 1 belvatix:lv_fluid_extractor[facing=east]",
                "item replace block 45031 64 0 container.0 with minecraft:oak_planks 1",
                "item replace block 45031 64 0 container.1 with belvatix:copper_plate 1",
                "item replace block 45030 64 1 container.0 with belvatix:coal_dust 1",
                "item replace block 45030 64 1 container.1 with belvatix:copper_cable 2",
                "item replace block 45032 64 1 container.0 with belvatix:tin_ingot 1",
                "item replace block 45031 64 1 container.2 with belvatix:tin_cable 2",
                "item replace block 45031 64 1 container.3 with minecraft:redstone 1");
        String out = run("tick step 450", "data get block 45031 64 1");
        // 2 boards and 4 resistors came in; one board, 2 resistors and 72 of the 144 mB of solder made 2 circuits.
        assertTrue(out.contains("Items:[{id:\"belvatix:resistor\",count:2}, {id:\"belvatix:circuit_board\"}, {}, {}, {}, {}, "
                + "{id:\"belvatix:basic_circuit\",count:2}]"), out);
        assertTrue(out.contains("input_fluid:\"belvatix:soldering_alloy\",input_amount:72"), out);
    }

    @Test
    void resinSmeltsIntoASheetAndCastsIntoThree() {
        String out = run("setblock 45043 64 0 belvatix:creative_energy_source", "setblock 45044 64 0 belvatix:lv_electric_furnace",
                "setblock 45040 64 1 belvatix:creative_energy_source", "setblock 45041 64 1 belvatix:lv_fluid_extractor[facing=north]",
                "setblock 45041 64 2 belvatix:lv_fluid_solidifier[facing=north]", "setblock 45040 64 2 belvatix:creative_energy_source",
                "item replace block 45044 64 0 container.0 with belvatix:sticky_resin 1",
                "item replace block 45041 64 1 container.0 with belvatix:sticky_resin 1", "tick step 300",
                "data get block 45044 64 0", "data get block 45041 64 2");
        assertTrue(out.contains("Items:[{}, {id:\"belvatix:rubber_sheet\"}, {}]"), out);
        assertTrue(out.contains("{id:\"belvatix:rubber_sheet\",count:3}"), out);
    }

    @Test
    void sulphurCrustAndElectrolysedWaterMakeSulfuricAcid() {
        String out = run("setblock 65000 63 0 minecraft:netherrack", "setblock 65000 64 0 belvatix:sulphur_crust",
                "give minecraft:iron_pickaxe", "break 65000 64 0");
        assertTrue(out.contains("Drops: 1 belvatix:sulfur_dust"), out);
        // The reactor holds the dust while the electrolyzer pushes its hydrogen in with the oxygen: at 1000 mB of each
        // only hydrogen peroxide (HV) matches, and at 3000 mB of oxygen the acid does.
        run("setblock 65001 65 2 belvatix:creative_energy_source", "setblock 65001 64 2 belvatix:lv_electrolyzer[facing=north]",
                "setblock 65001 65 3 belvatix:creative_energy_source", "setblock 65001 64 3 belvatix:lv_chemical_reactor[facing=north]",
                "item replace block 65001 64 3 container.0 with belvatix:sulfur_dust 1");
        for (int i = 0; i < 3; i++) run("give minecraft:water_bucket", "use 65001 64 2 up");
        out = run("tick step 9400", "data get block 65001 64 3");
        assertTrue(out.contains("input_fluid:\"belvatix:hydrogen\",input_amount:6000,output_a_fluid:\"belvatix:sulfuric_acid\",output_a_amount:1000"), out);
    }

    @Test
    void saplingsAndSulfurBecomeAPlasticPlate() {
        // Extractor -> distillery -> ethylene reactor -> polyethylene reactor -> solidifier, north to south; the acid
        // reactor feeds the ethylene reactor from the east.
        for (int z = 20; z <= 24; z++) run("setblock 45199 64 " + z + " belvatix:creative_energy_source");
        run("setblock 45200 64 20 belvatix:lv_fluid_extractor[facing=north]", "setblock 45200 64 21 belvatix:lv_distillery[facing=north]",
                "setblock 45200 64 22 belvatix:lv_chemical_reactor[facing=north]", "setblock 45200 64 23 belvatix:lv_chemical_reactor[facing=north]",
                "setblock 45200 64 24 belvatix:lv_fluid_solidifier[facing=north]", "setblock 45201 64 22 belvatix:lv_chemical_reactor[facing=east]",
                "setblock 45201 65 22 belvatix:creative_energy_source", "setblock 45203 64 20 belvatix:lv_unpackager",
                "setblock 45202 64 20 belvatix:creative_energy_source",
                "item replace block 45201 64 22 container.0 with belvatix:sulfur_dust 1",
                "item replace block 45203 64 20 container.0 with belvatix:sulfur_dust 1");
        pour(45201, 64, 22, FluidKind.OXYGEN, 3000);
        pour(45200, 64, 23, FluidKind.OXYGEN, 1000);
        String out = run("tick step 220", "data get block 45200 64 22", "data get block 45203 64 20");
        assertTrue(out.contains("input_fluid:\"belvatix:sulfuric_acid\",input_amount:1000"), out);
        assertTrue(out.contains("{id:\"belvatix:small_sulfur_dust\",count:4}"), out);

        out = run("item replace block 45200 64 20 container.0 with minecraft:oak_sapling 20", "tick step 1500",
                "data get block 45200 64 22", "data get block 45200 64 24");
        // 2000 mB of biomass distilled into 1000 mB of ethanol, which took 250 mB of the acid; the 1000 mB of
        // polyethylene made of its ethylene cast 6 plates.
        assertTrue(out.contains("input_fluid:\"belvatix:sulfuric_acid\",input_amount:750"), out);
        assertTrue(out.contains("{id:\"belvatix:plastic_plate\",count:6}"), out);
    }

    @Test
    void oilDistilsIntoDieselThatBurns() {
        Structures.build(Multiblocks.DISTILLATION_TOWER, 45100, 64, 0, null);
        // Heavy and light fuel leave through the hatches of layers 2 and 3 into a pipe to the reactor, which pushes
        // diesel into the generator behind it.
        run("setblock 45101 64 2 belvatix:mv_energy_hatch", "setblock 45099 64 2 belvatix:input_hatch",
                "setblock 45099 64 1 belvatix:self_servicing_maintenance_port", "setblock 45100 65 2 belvatix:output_hatch[facing=south]",
                "setblock 45100 66 2 belvatix:output_hatch[facing=south]", "setblock 45100 67 2 belvatix:output_hatch[facing=north]",
                "setblock 45100 68 2 belvatix:output_hatch[facing=north]", "setblock 45101 64 3 belvatix:creative_energy_source",
                "use 45101 64 3 up", "setblock 45100 65 3 belvatix:bronze_fluid_pipe", "setblock 45100 66 3 belvatix:bronze_fluid_pipe",
                "setblock 45100 65 4 belvatix:lv_chemical_reactor[facing=north]", "setblock 45101 65 4 belvatix:creative_energy_source",
                "setblock 45100 65 5 belvatix:lv_combustion_generator", "tick step 25");
        pour(45099, 64, 2, FluidKind.OIL, 2000);
        String out = run("tick step 60", "data get block 45100 67 2", "data get block 45100 68 2");
        assertTrue(out.contains("fluid:\"belvatix:naphtha\",amount:400"), out);
        assertTrue(out.contains("fluid:\"belvatix:refinery_gas\",amount:700"), out);
        out = run("tick step 120", "data get block 45100 65 4", "data get block 45100 65 5");
        // 600 mB of light and 300 of heavy fuel came in: one run took 500 and 100.
        assertTrue(out.contains("input_fluid:\"belvatix:heavy_fuel\",input_amount:200,input_b_fluid:\"belvatix:light_fuel\",input_b_amount:100"), out);
        assertTrue(out.contains("fuel_fluid:\"belvatix:diesel\""), out);
    }

    @Test
    void hearthBricksCharcoalAndSteel() {
        run("setblock 45000 64 9 belvatix:crafting_station", "item replace block 45000 64 9 container.0 with minecraft:clay_ball",
                "item replace block 45000 64 9 container.1 with minecraft:clay_ball", "item replace block 45000 64 9 container.2 with minecraft:clay_ball",
                "item replace block 45000 64 9 container.3 with minecraft:sand", "item replace block 45000 64 9 container.5 with minecraft:sand",
                "use 45000 64 9 up");
        var result = TestHost.player().containerMenu.getSlot(CraftingStationMenu.RESULT).getItem();
        TestHost.player().closeContainer();
        assertEquals("3 belvatix:unfired_coke_oven_brick", result.getCount() + " " + BuiltInRegistries.ITEM.getKey(result.getItem()));

        Structures.build(Multiblocks.COKE_OVEN, 45010, 64, 0, null);
        Structures.build(Multiblocks.PRIMITIVE_BLAST_FURNACE, 45020, 64, 0, null);
        run("setblock 45001 64 9 belvatix:creative_energy_source", "setblock 45002 64 9 belvatix:lv_electric_furnace",
                "item replace block 45002 64 9 container.0 with belvatix:unfired_coke_oven_brick 3", "tick step 25",
                "item replace block 45010 64 0 container.0 with minecraft:oak_log 1",
                "item replace block 45020 64 0 container.0 with minecraft:iron_ingot 1",
                "item replace block 45020 64 0 container.1 with minecraft:charcoal 2");
        String out = run("tick step 1780", "data get block 45002 64 9", "data get block 45010 64 0", "data get block 45020 64 0");
        assertTrue(out.contains("{id:\"belvatix:coke_oven_brick\",count:3}"), out);
        assertTrue(out.contains("Items:[{}, {}, {id:\"minecraft:charcoal\"}, {}]"), out);
        // Two charcoal take 90 s.
        assertTrue(out.contains("progress:1780,max_progress:1800"), out);
        out = run("tick step 30", "data get block 45020 64 0");
        assertTrue(out.contains("Items:[{}, {}, {id:\"belvatix:steel_ingot\"}, {id:\"belvatix:ash\"}]"), out);
    }
}
