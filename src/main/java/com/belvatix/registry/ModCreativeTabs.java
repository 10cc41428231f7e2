/*
 * Registers three creative mode tabs (main, materials and ores) through one deferred register and
 * fills each with holders read from ModItems and the other item registers. Each tab's displayItems
 * lambda runs only when the game builds tab contents, so every get() call there needs its item
 * already registered. The order of the accept calls is the order shown on screen. withTabsBefore
 * chains the tabs: main follows the vanilla spawn egg tab, materials follows main, and ores
 * follows materials, each by the previous tab's key. The icons are suppliers for the same reason:
 * they are resolved only when drawn.
 */
package com.belvatix.registry;

import com.belvatix.chem.AdvancedChemItems;
import com.belvatix.chem.ChemistryItems;
import com.belvatix.decor.DecorBlocks;
import com.belvatix.energy.VoltageTier;
import com.belvatix.hazard.ChemicalHazards;
import com.belvatix.item.BatteryItem;
import com.belvatix.machine.ElectricBalance;
import com.belvatix.material.Form;
import com.belvatix.material.Materials;
import com.belvatix.material.OreStone;
import com.belvatix.nature.NatureBlocks;
import com.belvatix.nature.WildFlora;
import com.belvatix.space.SpaceBlocks;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Creative mode tabs. */
public final class ModCreativeTabs {
    /**
     * Holds only static registrations, so no instance is ever needed.
     */
    private ModCreativeTabs() {}

    /**
     * Every tab below is registered under the belvatix namespace, and none of them exists until
     * this register is added to the mod event bus.
     */
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "belvatix");

    /**
     * The main tab lists progression items from primitive gear through the voltage tiers to fusion
     * and multiblocks, and moving an accept call moves that item in the tab. The icon supplier
     * defers reading FORGE_HAMMER until the tab is drawn, since the item need not exist yet when
     * this builder lambda is created.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN = TABS.register("main",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.belvatix"))
                    .withTabsBefore(CreativeModeTabs.SPAWN_EGGS)
                    .icon(() -> ModItems.FORGE_HAMMER.get().getDefaultInstance())
                    .displayItems((params, output) -> {
                        // The guide book comes first, ahead of every primitive-age item.
                        output.accept(ModItems.GUIDE_BOOK.get());
                        // primitive age
                        output.accept(ModItems.FORGE_HAMMER.get());
                        output.accept(ModItems.MORTAR.get());
                        // the tool set, every head per tool
                        ModItems.TOOLS.values().forEach(forms ->
                                forms.values().forEach(h -> output.accept(h.get())));
                        // The bronze hull and small coal boiler lead the steam section, ahead of
                        // the listed boiler line.
                        output.accept(ModItems.BRONZE_HULL.get());
                        output.accept(ModItems.SMALL_COAL_BOILER.get());
                        // the boiler line, coke oven and primitive blast furnace
                        for (var it : java.util.List.<net.neoforged.neoforge.registries.DeferredItem<? extends net.minecraft.world.item.Item>>of(
                                ModItems.HIGH_PRESSURE_COAL_BOILER,
                                ModItems.LAVA_BOILER,
                                ModItems.SOLAR_BOILER,
                                ModItems.STEAM_ALLOY_SMELTER,
                                ModItems.HIGH_PRESSURE_STEAM_ALLOY_SMELTER,
                                ModItems.COKE_OVEN,
                                ModItems.COKE_OVEN_BRICKS,
                                ModItems.PRIMITIVE_BLAST_FURNACE,
                                ModItems.FIREBRICKS,
                                ModItems.PRIMITIVE_PUMP,
                                ModItems.TREATED_PLANKS,
                                ModItems.CHARCOAL_PILE_IGNITER,
                                ModItems.BRITTLE_CHARCOAL,
                                ModItems.STEAM_GRINDER,
                                ModItems.STEAM_OVEN,
                                ModItems.COAL_COKE,
                                ModItems.COAL_COKE_BLOCK,
                                // oven bricks, firebricks and ash
                                ModItems.UNFIRED_COKE_OVEN_BRICK,
                                ModItems.COKE_OVEN_BRICK,
                                ModItems.FIRE_CLAY,
                                ModItems.FIREBRICK,
                                ModItems.ASH,
                                ModItems.DARK_ASH,
                                ModItems.CREOSOTE_BUCKET)) output.accept(it.get());
                        // every high-pressure steam machine
                        ModItems.HIGH_PRESSURE_STEAM_MACHINES.values().forEach(it -> output.accept(it.get()));
                        // For these map-backed groups the tab order is the map's iteration order,
                        // so changing the map's type or insertion order changes the tab order.
                        ModItems.EARLY_TOOLS.values().forEach(it -> output.accept(it.get()));
                        ModItems.STEAM_MACHINES.values().forEach(it -> output.accept(it.get()));
                        // every pipe, the item pipe, the wire cutter
                        ModItems.PIPES.values().forEach(it -> output.accept(it.get()));
                        // The item pipe is a single holder outside PIPES, so it is accepted
                        // separately after every pipe from that map.
                        output.accept(ModItems.ITEM_PIPE.get());
                        output.accept(ModItems.WIRE_CUTTER.get());
                        // every cable
                        ModItems.CABLES.values().forEach(it -> output.accept(it.get()));
                        // the LV tier
                        output.accept(ModItems.LV_MOTOR.get());
                        output.accept(ModItems.BASIC_CIRCUIT.get());
                        output.accept(ModItems.LV_HULL.get());
                        output.accept(ModItems.STEAM_TURBINE.get());
                        output.accept(ModItems.ELECTRIC_PUMP.get());
                        output.accept(ModItems.AIR_SCRUBBER.get());
                        // This list is typed as exactly DeferredItem<BlockItem>, so every entry
                        // must be declared with that type to compile, unlike the wildcard-typed
                        // lists elsewhere in this lambda.
                        for (var it : java.util.List.<net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.BlockItem>>of(
                                ModItems.LARGE_CHEMICAL_REACTOR, ModItems.INERT_CASING, ModItems.PYROLYSE_OVEN,
                                ModItems.PROCESSING_ARRAY, ModItems.ROBUST_CASING, ModItems.MULTI_SMELTER))
                            output.accept(it.get());
                        output.accept(ModItems.POLLUTION_SCANNER.get());
                        output.accept(ModItems.ORE_SCANNER.get());
                        // every upgrade tier
                        ModItems.UPGRADES.values().forEach(it -> output.accept(it.get()));
                        // the solar tiers
                        ModItems.SOLAR_PANELS.values().forEach(it -> output.accept(it.get()));
                        // every turbine rotor
                        ModItems.ROTORS.values().forEach(it -> output.accept(it.get()));
                        // The same exact BlockItem typing applies to this list and to the fusion
                        // list below.
                        for (var it : java.util.List.<net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.BlockItem>>of(
                                ModItems.LARGE_COMBUSTION_ENGINE, ModItems.ENGINE_CASING,
                                ModItems.LAPOTRONIC_STORAGE, ModItems.SUBSTATION_CASING))
                            output.accept(it.get());
                        // every capacitor tier
                        ModItems.CAPACITORS.values().forEach(it -> output.accept(it.get()));
                        // battery-powered gear
                        for (var gear : List.<DeferredItem<? extends BatteryItem>>of(
                                ModItems.LV_DRILL, ModItems.HV_DRILL, ModItems.LV_CHAINSAW,
                                ModItems.MINING_LASER, ModItems.JETPACK))
                            output.accept(gear.get());
                        // ELECTRIC_ARMOR is a nested map, so both levels are walked and every
                        // inner value is added.
                        ModItems.ELECTRIC_ARMOR.values().forEach(pieces ->
                                pieces.values().forEach(it -> output.accept(it.get())));
                        ModItems.HAZMAT.values().forEach(it -> output.accept(it.get()));
                        // These four registers are emitted whole through getEntries, so any item
                        // added to them appears in this tab without a change here.
                        SpaceBlocks.ITEMS.getEntries().forEach(it -> output.accept(it.get()));
                        NatureBlocks.ITEMS.getEntries().forEach(it -> output.accept(it.get()));
                        WildFlora.ITEMS.getEntries().forEach(it -> output.accept(it.get()));
                        DecorBlocks.ITEMS.getEntries().forEach(it -> output.accept(it.get()));
                        output.accept(ChemicalHazards.RESPIRATOR.get());
                        // Both chemistry registers are likewise added whole, after the respirator.
                        ChemistryItems.ITEMS.getEntries().forEach(it -> output.accept(it.get()));
                        AdvancedChemItems.ITEMS.getEntries().forEach(it -> output.accept(it.get()));
                        // LV machines
                        ModItems.ELECTRIC_MACHINES.get(VoltageTier.LV).values().forEach(it -> output.accept(it.get()));
                        output.accept(ModItems.LV_BATTERY.get());
                        // BATTERY_BUFFERS.get and ELECTRIC_MACHINES.get are not null-checked, so
                        // each tier named in this lambda must have an entry in both maps or
                        // building the tab throws.
                        output.accept(ModItems.BATTERY_BUFFERS.get(VoltageTier.LV).get());
                        // the MV tier
                        output.accept(ModItems.MV_MOTOR.get());
                        output.accept(ModItems.GOOD_CIRCUIT.get());
                        output.accept(ModItems.MV_HULL.get());
                        output.accept(ModItems.MV_TRANSFORMER.get());
                        ModItems.ELECTRIC_MACHINES.get(VoltageTier.MV).values().forEach(it -> output.accept(it.get()));
                        output.accept(ModItems.MV_BATTERY.get());
                        output.accept(ModItems.BATTERY_BUFFERS.get(VoltageTier.MV).get());
                        // the HV tier parts
                        output.accept(ModItems.HV_MOTOR.get());
                        output.accept(ModItems.ADVANCED_CIRCUIT.get());
                        output.accept(ModItems.PROGRAMMED_CIRCUIT.get());
                        // Wildcard typing lets block items and plain items share one list here.
                        for (var it : List.<DeferredItem<? extends Item>>of(
                                ModItems.DATA_STICK, ModItems.CLEANROOM, ModItems.PLASCRETE,
                                ModItems.ITEM_WALL_PORT, ModItems.FLUID_WALL_PORT, ModItems.DRAW_HATCH,
                                ModItems.FILTER_CASING, ModItems.ASSEMBLY_LINE, ModItems.ASSEMBLY_LINE_CASING,
                                ModItems.ASSEMBLY_LINE_UNIT))
                            output.accept(it.get());
                        output.accept(ModItems.SCREWDRIVER.get());
                        output.accept(ModItems.CROWBAR.get());
                        ModItems.COVERS.values().forEach(it -> output.accept(it.get()));
                        // the rubber line
                        for (var it : List.<DeferredItem<? extends Item>>of(
                                ModItems.RUBBER_LOG, ModItems.RUBBER_LEAVES, ModItems.RUBBER_SAPLING,
                                ModItems.TREETAP, ModItems.STICKY_RESIN, ModItems.RUBBER_SHEET,
                                ModItems.PLASTIC_PLATE, ModItems.PLASTIC_CIRCUIT_BOARD))
                            output.accept(it.get());
                        output.accept(ModItems.RESISTOR.get());
                        output.accept(ModItems.CIRCUIT_BOARD.get());
                        output.accept(ModItems.SULFUR_DUST.get());
                        output.accept(ModItems.COAL_DUST.get());
                        output.accept(ModItems.STEEL_TANK.get());
                        for (var storage : List.<DeferredItem<? extends BlockItem>>of(
                                ModItems.SUPER_TANK, ModItems.QUANTUM_TANK,
                                ModItems.SUPER_CHEST, ModItems.QUANTUM_CHEST))
                            output.accept(storage.get());
                        output.accept(ModItems.HV_HULL.get());
                        output.accept(ModItems.HV_TRANSFORMER.get());
                        ModItems.ELECTRIC_MACHINES.get(VoltageTier.HV).values().forEach(it -> output.accept(it.get()));
                        output.accept(ModItems.HV_BATTERY.get());
                        output.accept(ModItems.BATTERY_BUFFERS.get(VoltageTier.HV).get());
                        // the EV tier
                        output.accept(ModItems.EV_MOTOR.get());
                        output.accept(ModItems.ELITE_CIRCUIT.get());
                        output.accept(ModItems.EV_HULL.get());
                        output.accept(ModItems.EV_TRANSFORMER.get());
                        ModItems.ELECTRIC_MACHINES.get(VoltageTier.EV).values().forEach(it -> output.accept(it.get()));
                        output.accept(ModItems.EV_BATTERY.get());
                        output.accept(ModItems.BATTERY_BUFFERS.get(VoltageTier.EV).get());
                        // the IV tier
                        output.accept(ModItems.IV_MOTOR.get());
                        output.accept(ModItems.MASTER_CIRCUIT.get());
                        output.accept(ModItems.IV_HULL.get());
                        output.accept(ModItems.IV_TRANSFORMER.get());
                        ModItems.ELECTRIC_MACHINES.get(VoltageTier.IV).values().forEach(it -> output.accept(it.get()));
                        // The IV tier ends with its battery here; its battery buffer is accepted
                        // only after the higher-tier loop, so in the tab it sits after every tier
                        // above IV.
                        output.accept(ModItems.IV_BATTERY.get());
                        // the tiers above IV
                        for (VoltageTier tier : ElectricBalance.HIGH_TIERS) {
                            // For each tier in HIGH_TIERS, in that collection's order, the tab
                            // shows motor, circuit, hull, transformer, battery, the tier's
                            // electric machines, then its battery buffer; each of these maps needs
                            // every such tier, since no lookup here is null-checked.
                            output.accept(ModItems.HIGH_MOTORS.get(tier).get());
                            output.accept(ModItems.HIGH_CIRCUITS.get(tier).get());
                            output.accept(ModItems.HIGH_HULLS.get(tier).get());
                            output.accept(ModItems.HIGH_TRANSFORMERS.get(tier).get());
                            output.accept(ModItems.HIGH_BATTERIES.get(tier).get());
                            ModItems.ELECTRIC_MACHINES.get(tier).values().forEach(it -> output.accept(it.get()));
                            output.accept(ModItems.BATTERY_BUFFERS.get(tier).get());
                        }
                        // Placed after the loop, this IV buffer follows every higher tier's items.
                        output.accept(ModItems.BATTERY_BUFFERS.get(VoltageTier.IV).get());
                        // fusion
                        output.accept(ModItems.FUSION_REACTOR.get());
                        output.accept(ModItems.FUSION_CASING.get());
                        output.accept(ModItems.FUSION_COIL.get());
                        for (var it : List.<DeferredItem<BlockItem>>of(
                                ModItems.FUSION_REACTOR_MK2, ModItems.FUSION_CASING_MK2,
                                ModItems.FUSION_REACTOR_MK3, ModItems.FUSION_CASING_MK3,
                                ModItems.ADVANCED_FUSION_COIL,
                                ModItems.LARGE_PLASMA_TURBINE, ModItems.PLASMA_TURBINE_CASING))
                            output.accept(it.get());
                        ModItems.COMBUSTION_GENERATORS.values().forEach(it -> output.accept(it.get()));
                        // the processing machines, only where offered at that tier
                        ModItems.PROCESSING_MACHINES.forEach((tier, machines) ->
                                machines.forEach((kind, it) -> {
                                    // PROCESSING_MACHINES maps each tier to a map of machine
                                    // kinds, and a holder is shown only when its kind reports it
                                    // is offered at that tier. For example, a kind whose offered
                                    // returns false for one tier contributes nothing for that tier
                                    // but can still appear under tiers where it returns true.
                                    if (kind.offered(tier)) output.accept(it.get());
                                }));
                        // the blast furnace and its coils
                        output.accept(ModItems.BLAST_FURNACE.get());
                        // The casing and the coils follow the blast furnace in this fixed order.
                        output.accept(ModItems.HEAT_PROOF_CASING.get());
                        output.accept(ModItems.HEATING_COIL.get());
                        output.accept(ModItems.KANTHAL_COIL.get());
                        output.accept(ModItems.NICHROME_COIL.get());
                        output.accept(ModItems.TUNGSTENSTEEL_COIL.get());
                        output.accept(ModItems.NAQUADAH_COIL.get());
                        // multiblock controllers and their casings
                        for (var it : java.util.List.<net.neoforged.neoforge.registries.DeferredItem<? extends net.minecraft.world.item.Item>>of(
                                ModItems.IMPLOSION_COMPRESSOR, ModItems.SOLID_STEEL_CASING,
                                ModItems.VACUUM_FREEZER, ModItems.FROST_PROOF_CASING,
                                ModItems.LARGE_BOILER, ModItems.FIREBOX_CASING, ModItems.BRONZE_BRICK_CASING,
                                ModItems.STEEL_PIPE_CASING,
                                ModItems.LARGE_STEAM_TURBINE, ModItems.TURBINE_CASING,
                                ModItems.LARGE_GAS_TURBINE, ModItems.GAS_TURBINE_CASING,
                                ModItems.GEARBOX_CASING,
                                ModItems.OIL_SCANNER, ModItems.OIL_BUCKET, ModItems.OIL_DRILLING_RIG,
                                ModItems.STEEL_FRAME, ModItems.DISTILLATION_TOWER, ModItems.DISTILLATION_CASING))
                            output.accept(it.get());
                        // the hatches
                        ModItems.HATCHES.values().forEach(h -> output.accept(h.get()));
                    }).build());

    /** The materials tab: each material's storage block and form items. */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MATERIALS = TABS.register("materials",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.belvatix.materials"))
                    .withTabsBefore(MAIN.getKey())
                    .icon(() -> ModItems.MATERIAL_ITEMS.get(Materials.TIN).get(Form.INGOT).get()
                            .getDefaultInstance())
                    .displayItems((params, output) -> {
                        // The materials tab groups by material: for each entry of Materials.ALL in
                        // its order, the storage block comes first, then that material's items in
                        // Form declaration order, before the next material starts. Its icon reads
                        // the tin ingot directly, so tin must keep an ingot entry.
                        for (var m : Materials.ALL) {
                            var storage = ModItems.STORAGE_BLOCK_ITEMS.get(m);
                            // Materials without a storage block give null here and are skipped.
                            if (storage != null) output.accept(storage.get());
                            for (var f : Form.values()) {
                                // The outer MATERIAL_ITEMS lookup is not null-checked, so every
                                // material in ALL needs an inner map; a form missing from that map
                                // gives null and is skipped on the next line.
                                var it = ModItems.MATERIAL_ITEMS.get(m).get(f);
                                if (it != null) output.accept(it.get());
                            }
                        }
                    }).build());

    /** The ores tab: stone variants, every ore block and the ore samples. */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> ORES = TABS.register("ores",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.belvatix.ores"))
                    .withTabsBefore(MATERIALS.getKey())
                    .icon(() -> ModItems.ORE_ITEMS.get(Materials.TIN).get().getDefaultInstance())
                    .displayItems((params, output) -> {
                        // Every stone variant comes first, walking both levels of the nested
                        // STONES map.
                        ModItems.STONES.values().forEach(vars ->
                                vars.values().forEach(it -> output.accept(it.get())));
                        // Ores are grouped by material, then by OreStone declaration order, so a
                        // material with ores in three stone types shows three adjacent blocks.
                        for (var m : Materials.ALL)
                            for (var stone : OreStone.values()) {
                                // getOrDefault with an empty map means a stone with no ore map
                                // yields null instead of throwing. The null check below then skips
                                // it, as it does a material missing from that stone's map.
                                var ore = ModItems.ORE_BLOCK_ITEMS
                                        .getOrDefault(stone, java.util.Map.of()).get(m);
                                if (ore != null) output.accept(ore.get());
                            }
                        // the ore samples
                        ModItems.ORE_SAMPLES.values().forEach(it -> output.accept(it.get()));
                    }).build());
}
