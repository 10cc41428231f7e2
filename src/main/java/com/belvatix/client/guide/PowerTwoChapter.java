/*
 * Builds two in-game guide chapters: one on big power and fuels, and one on conduits and field
 * machines. Each chapter holds a fixed, ordered list of pages. Text pages go through the private
 * page helper, and multiblock pages pair their text with a structure from Multiblocks or
 * MachineMultiblocks. The numbers in the page text come mostly from enum fields, balance helpers
 * and config reads, filled in with String.formatted when the chapter is built, while the icons
 * stay as suppliers that are resolved later. Nothing is cached or shared between calls, so each
 * call returns a new chapter object.
 */
package com.belvatix.client.guide;

import com.belvatix.TechyConfig;
import com.belvatix.blockentity.hatch.FluidHatchBlockEntity;
import com.belvatix.cover.CoverType;
import com.belvatix.energy.CableType;
import com.belvatix.energy.VoltageTier;
import com.belvatix.fluid.FluidKind;
import com.belvatix.fluid.PipeType;
import com.belvatix.logistics.LogisticsKind;
import com.belvatix.machine.BatteryChemistry;
import com.belvatix.machine.ChipFamily;
import com.belvatix.machine.CircuitFamily;
import com.belvatix.machine.CircuitPart;
import com.belvatix.machine.ElectricBalance;
import com.belvatix.machine.FluidGeneratorKind;
import com.belvatix.machine.LargeBoilerKind;
import com.belvatix.machine.PowerBalance;
import com.belvatix.machine.ProcessingMachineKind;
import com.belvatix.machine.TurbineKind;
import com.belvatix.machine.WaferGrade;
import com.belvatix.material.Form;
import com.belvatix.material.Materials;
import com.belvatix.multiblock.HatchKind;
import com.belvatix.multiblock.Multiblocks;
import com.belvatix.pipeline.PipelineKind;
import com.belvatix.registry.MachineMultiblocks;
import com.belvatix.registry.ModItems;
import com.belvatix.registry.PowerRegistry;
import com.belvatix.tool.ToolHead;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.level.ItemLike;

/** Guide chapters on big power, conduits and the field machines. */
public final class PowerTwoChapter {

    /**
     * The class has only static members, so the private constructor keeps anyone from making an
     * instance.
     */
    private PowerTwoChapter() {}

    /**
     * Builds a fresh chapter on every call and caches nothing. Every argument to String.formatted
     * is evaluated right here, when the chapter is built: the enum fields, the PowerBalance and
     * ElectricBalance results, TechyConfig.feRatio(), the Multiblocks field reads,
     * MachineMultiblocks.XL_HEAT_EXCHANGER_PATTERN.get(), FluidGeneratorKind lookups inside text
     * arguments and the two ChargeBlock survey radii. All of these must already be readable when this
     * runs. Only the icon suppliers are left for later.
     */
    public static GuideContent.Chapter bigPower() {
        // Pages appear in the order of this List.of, and List.of throws a NullPointerException if
        // any element is null, so CircuitTierPages.page() must return a page. Format arguments
        // fill placeholders by position: too few throws MissingFormatArgumentException, and extra
        // ones are ignored. "%%" prints one percent sign. "%,d" adds thousands separators from the
        // default locale. For example, the XL page's 400 is 50 x 8 and 32_000 is 400 x 80, printed
        // as 32,000. The wafer and chip texts are built by streaming the enum values in
        // declaration order, skipping grades with a null dopant.
        return new GuideContent.Chapter("Big Power",
                () -> PowerRegistry.LARGE_NAQUADAH_REACTOR_ITEM.get(), List.of(
                new GuideContent.MultiblockPage("Large boilers", Multiblocks.LARGE_TITANIUM_BOILER,
                        ("Steel, Titanium and Tungstensteel Large Boilers work like the Large Bronze Boiler, only bigger:"
                                + " up to %d / %d / %d mB of steam a tick, burning fuel %dx / %dx / %dx as fast.\n\n"
                                + "Firebox casings along the bottom, the tier's wall casings above, pipe casings through"
                                + " the middle. Feed water and fuel through hatches and buses; steam comes out of an"
                                + " output hatch.").formatted(
                                LargeBoilerKind.STEEL.maxSteamPerTick(), LargeBoilerKind.TITANIUM.maxSteamPerTick(),
                                LargeBoilerKind.TUNGSTENSTEEL.maxSteamPerTick(),
                                LargeBoilerKind.STEEL.scale, LargeBoilerKind.TITANIUM.scale,
                                LargeBoilerKind.TUNGSTENSTEEL.scale)),
                new GuideContent.MultiblockPage("Large Heat Exchanger", Multiblocks.LARGE_HEAT_EXCHANGER,
                        ("Turns hot fluids and water into steam for turbines. Lava: up to %d mB a tick, each mB"
                                + " making %d mB of steam, leaving Pahoehoe Lava behind. Helium plasma: up to %d mB a"
                                + " tick, each mB making %d mB of steam. A fission reactor's Hot Coolant: up to %d mB a"
                                + " tick, %d mB of steam each, and it comes back out as Coolant for the reactor.\n\n"
                                + "Hot fluid and water go in through input hatches, steam out of the top, the cooled"
                                + " fluid out of the bottom.").formatted(50, 80, 2, 8000, 256, 64)),
                new GuideContent.MultiblockPage("XL Heat Exchanger", MachineMultiblocks.XL_HEAT_EXCHANGER_PATTERN.get(),
                        ("The Large Heat Exchanger's big sibling, for the IV era: the same hot fluids and the same"
                                + " steam per mB, but up to %dx as much hot fluid a tick (lava: %d mB a tick,"
                                + " making %,d mB of steam). A screwdriver switches its plasma path to superheated"
                                + " steam, like the Large one.\n\n"
                                + "XL Exchanger Casings round a 3 x 3 core of Tungstensteel Pipe Casings. Steam leaves"
                                + " through output hatches above the bottom layer, the cooled fluid through those in the"
                                + " bottom layer; Four- and Nine-Tank Output Hatches work too, and it needs big ones to"
                                + " keep up.")
                                .formatted(8, 400, 32_000)),
                page("High-pressure turbines",
                        ("A Large Titanium or Tungstensteel Boiler switched to superheated steam (a screwdriver on its"
                                + " controller) makes half as many mB, each worth twice the EU; so does a Large Heat"
                                + " Exchanger's plasma path, switched the same way. Only the high-pressure"
                                + " turbines run on it, at 1 mB per EU.\n\n"
                                + "Large High-Pressure Steam Turbine (titanium casings): up to %d EU/t."
                                + " Large Supercritical Steam Turbine (tungstensteel): %d EU/t."
                                + " The Titanium and Tungstensteel Gas Turbines do the same for fuels. Each takes a"
                                + " rotor like the Large Steam Turbine.").formatted(
                                TurbineKind.HIGH_PRESSURE_STEAM.maxEuPerTick,
                                TurbineKind.SUPERCRITICAL_STEAM.maxEuPerTick),
                        () -> PowerRegistry.TURBINE_TIER_ITEMS.get(2).get(),
                        () -> PowerRegistry.TURBINE_TIER_ITEMS.get(4).get()),
                page("Rotor Holders",
                        ("Large Steam, Gas and Plasma Turbines take their rotor in a Rotor Holder: build one into the"
                                + " turbine in place of a casing and right-click it with a Turbine Rotor. The turbine"
                                + " spins and wears it there, and a crowbar takes it out. Hoppers and pipes can feed it"
                                + " a new rotor.\n\n"
                                + "A rotor fitted straight into the controller, as older turbines have, still works."),
                        () -> PowerRegistry.ROTOR_HOLDER_ITEM.get()),
                new GuideContent.MultiblockPage("Extreme Combustion Engine", Multiblocks.EXTREME_COMBUSTION_ENGINE,
                        ("A bigger Large Combustion Engine: it burns liquid fuels for up to %d EU/t through a dynamo"
                                + " hatch.\n\n"
                                + "Oxygen in an input hatch triples its output; Liquid Oxygen (oxygen from a Vacuum"
                                + " Freezer) makes it %dx. Diesel and gasoline are its best fuels.")
                                .formatted(TurbineKind.EXTREME_COMBUSTION.maxEuPerTick, 4)),
                page("Naquadah fuel",
                        ("Naquadah dust in sulfuric acid gives Naquadah Solution; a centrifuge splits it into"
                                + " Naquadah Fuel (90%%) and Naquadria (10%%). Both steps need EV power.\n\n"
                                + "Naquadah Reactors (IV to UV) burn fuel at %d EU per mB and naquadria at %d, sending"
                                + " 1 amp at their tier.")
                                .formatted(20000, 80000),
                        () -> PowerRegistry.FLUID_GENERATOR_ITEMS
                                .get(FluidGeneratorKind.NAQUADAH_REACTOR).get(VoltageTier.IV).get()),
                page("Fuel Cells",
                        ("Fuel Cells (LV, MV, HV) turn hydrogen and methane straight into EU, with no burning and no"
                                + " pollution: %d%% of the EU a Combustion Generator gets from them. Pipe or pump the"
                                + " gas into the cell; it sends 1 amp at its tier into cables.\n\n"
                                + "The Large Fuel Cell (EV multiblock) gets %d%% of that again, up to %,d EU a tick.")
                                .formatted(175, 125, 4096),
                        () -> PowerRegistry.FLUID_GENERATOR_ITEMS
                                .get(FluidGeneratorKind.FUEL_CELL).get(VoltageTier.LV).get(),
                        () -> PowerRegistry.LARGE_FUEL_CELL_ITEM.get()),
                new GuideContent.MultiblockPage("Large Fuel Cell", Multiblocks.LARGE_FUEL_CELL,
                        ("Hydrogen or methane from its Input Hatches, into Dynamo Hatches: %d%% of a single Fuel"
                                + " Cell's EU, up to %,d EU a tick.")
                                .formatted(125, 4096)),
                page("Large Rocket Engine",
                        ("The Large Rocket Engine (IV multiblock) burns rocket fuel into up to %,d EU a tick: rocket"
                                + " kerosene %,d EU per mB, hydrazine %,d, naquadah rocket fuel %,d, enriched rocket"
                                + " fuel %,d and plasma propellant %,d.\n\n"
                                + "It breathes through the 8 Air Intakes round its controller: each one with open air in"
                                + " front of it gives an eighth of the full power. It pollutes while it burns; a Muffler"
                                + " Hatch in its casing helps.").formatted(
                                32768,
                                PowerBalance.rocketFuelEu(FluidKind.ROCKET_KEROSENE),
                                PowerBalance.rocketFuelEu(FluidKind.HYDRAZINE),
                                PowerBalance.rocketFuelEu(FluidKind.NAQUADAH_ROCKET_FUEL),
                                PowerBalance.rocketFuelEu(FluidKind.ENRICHED_ROCKET_FUEL),
                                PowerBalance.rocketFuelEu(FluidKind.PLASMA_PROPELLANT)),
                        () -> PowerRegistry.LARGE_ROCKET_ENGINE_ITEM.get(),
                        () -> PowerRegistry.AIR_INTAKE_ITEM.get()),
                new GuideContent.MultiblockPage("Large Semi-Fluid Burner", Multiblocks.LARGE_SEMI_FLUID_BURNER,
                        ("The thick fuels (oil, creosote, heavy fuel, biomass) from its Input Hatches, into Dynamo"
                                + " Hatches: %d%% of a Semi-Fluid Generator's EU, up to %,d EU a tick. It smokes like"
                                + " eight HV generators; a Muffler Hatch in its casing cuts that down.")
                                .formatted(125, 4096)),
                new GuideContent.MultiblockPage("Large Rocket Engine", Multiblocks.LARGE_ROCKET_ENGINE,
                        ("Rocket fuel from its Input Hatches, into Dynamo Hatches: up to %,d EU a tick, an eighth of"
                                + " it for each Air Intake with open air in front.")
                                .formatted(32768)),
                new GuideContent.MultiblockPage("Large Naquadah Reactor", Multiblocks.LARGE_NAQUADAH_REACTOR,
                        ("Burns naquadah fuel at %d%% of a single reactor's value, up to %d EU/t through dynamo"
                                + " hatches.\n\n"
                                + "It must be cooled: every %d EU uses 1 mB of Coolant (water and lapis in a Chemical"
                                + " Reactor) and gives back Hot Coolant. A Vacuum Freezer cools it again. Without"
                                + " coolant it stops.")
                                .formatted(150, 131072, 2048)),
                new GuideContent.MultiblockPage("Active Transformer", Multiblocks.ACTIVE_TRANSFORMER,
                        ("Moves all the power that comes in through its energy hatches out through its dynamo hatches,"
                                + " at any tiers and with no loss. Use it to join a big generator to a base, or to step"
                                + " many amps up or down at once.\n\n"
                                + "A 3 x 3 x 3 cube of Substation Casings round one Active Transformer Coil; swap"
                                + " casings for as many energy and dynamo hatches as you like.")),
                page("Solar, batteries and buffers",
                        ("EV and IV Solar Panels: up to %d and %d EU/t in full sun, and a trickle of %d and %d at"
                                + " night. Solar Covers on top of a machine: 2 / 8 / 32 EU/t (LV / MV / HV).\n\n"
                                + "Energy Orb (EV), Lapotron Crystal (IV) and Energy Cluster (LuV) hold four"
                                + " batteries' worth of their tier. LV, MV and HV Battery Hulls (cable and battery alloy"
                                + " on the Assembler) take a filling of dust in an Item Canner: sodium holds %d%% of the"
                                + " standard battery, lithium %d%%, cadmium %d%%. The 9- and 16-slot Battery Buffers"
                                + " take in 4 / 8 amps and send 2 / 4 out of the front.").formatted(
                                512, 2048,
                                ElectricBalance.solarNight(512),
                                ElectricBalance.solarNight(2048),
                                BatteryChemistry.SODIUM.capacityPercent, BatteryChemistry.LITHIUM.capacityPercent,
                                BatteryChemistry.CADMIUM.capacityPercent),
                        () -> PowerRegistry.SOLAR_PANEL_ITEMS.get(VoltageTier.EV).get(),
                        () -> PowerRegistry.LAPOTRON_CRYSTAL.get()),
                page("Cable gauges and bare wire",
                        ("Every cable comes as 1x, 2x, 4x, 8x and 16x: that many amps at its voltage. 2 of a gauge"
                                + " craft into the next.\n\n"
                                + "Bare wire (no rubber) carries the same, loses twice as much per block, and shocks"
                                + " anyone standing on it while it is live (the config can turn that off). Different"
                                + " metals never connect, even side by side.\n\n"
                                + "Diodes (LV to CV) pass power one way and hold it to 1, 2, 4, 8 or 16 amps (a"
                                + " screwdriver changes it); more than their tier's voltage blows them up."
                                + " Power Monitor: 4 amps, and shows the EU/t going through."),
                        () -> ModItems.CABLES.get(CableType.COPPER).get(),
                        () -> PowerRegistry.DIODE_ITEMS.get(VoltageTier.HV).get(),
                        () -> PowerRegistry.POWER_MONITOR_ITEM.get()),
                page("Processor lines",
                        ("SMD parts (resistors, transistors, capacitors, diodes, inductors) come 16 at a time from"
                                + " the Assembler: fine wire and foil cast in polyethylene. Newer boards: Phenolic"
                                + " (wood pulp, resin, copper foil), Epoxy, Fiber-Reinforced (with glass fibre) and"
                                + " Multilayer.\n\n"
                                + "Each processor line makes the tier circuits you know, more per run: Logic (MV, HV)"
                                + " on phenolic boards with ILC chips; Nanoscale (EV, IV) with Nanoscale CPUs; Qubit"
                                + " (IV, LuV) with Qubit CPUs; Crystalline (LuV, ZPM) with Crystalline CPUs grown in an"
                                + " Autoclave and laser-engraved. From Nanoscale up they need a Cleanroom. The old"
                                + " recipes still work."),
                        () -> PowerRegistry.circuitPart(CircuitPart.SMD_TRANSISTOR),
                        () -> PowerRegistry.circuitPart(CircuitPart.NANO_CPU_CHIP),
                        () -> PowerRegistry.circuitPart(CircuitPart.CRYSTAL_CPU)),
                page("UU Matter",
                        ("A Mass Fabricator turns EU into UU Matter: %d EU per mB, or %d for each mB of Matter"
                                + " Catalyst piped into it. A Catalyst Extractor presses Scrap into the catalyst (a"
                                + " Salvage Crate gives nine times as much).\n\n"
                                + "Scan an item onto a Data Orb in a Scanner, put the orb in a Replicator and pipe UU"
                                + " Matter in: it makes copies, each costing the item's UU price (about a material's"
                                + " atomic mass per ingot's worth; a gear four times that) and %d EU per mB. Enchanted"
                                + " or named items, ore stages and the UU machines themselves cannot be copied.")
                                .formatted(100000, 20000, 2048),
                        () -> PowerRegistry.MASS_FABRICATORS.get(VoltageTier.LV).get(),
                        () -> ModItems.PROCESSING_MACHINES.get(VoltageTier.LV)
                                .get(ProcessingMachineKind.CATALYST_EXTRACTOR).get(),
                        () -> PowerRegistry.DATA_ORB.get(),
                        () -> PowerRegistry.REPLICATORS.get(VoltageTier.LV).get()),
                page("Spray Cans",
                        ("An Empty Spray Can (tin plates round a tin ring) filled with a dye paints the cable or pipe"
                                + " you use it on; in a space holding several, only the one under your crosshair (the"
                                + " others keep their own colours, and one added later starts unpainted). A band of"
                                + " the colour shows round it. A painted conduit taken out"
                                + " keeps its colour as an item, and placed again it is still that colour. A painted"
                                + " conduit only joins unpainted ones and ones of its own colour, so two lines of the"
                                + " same cable or pipe can run side by side without mixing.\n\n"
                                + "A Solvent Spray Can (an empty can filled with ethanol in a Canner)"
                                + " takes the paint off. Each can sprays %d times.").formatted(256),
                        () -> PowerRegistry.SPRAY_CANS.get(DyeColor.RED).get(),
                        () -> PowerRegistry.SOLVENT_SPRAY_CAN.get()),
                page("Power Converters",
                        ("A Power Converter joins EU to FE, the energy most other mods use, at %d FE per EU (a server"
                                + " setting). Its front is the FE side; its back and sides are EU. Right-click it to"
                                + " switch the direction.\n\n"
                                + "EU to FE: it takes 2 amps of its tier from cables and gives FE out of its front,"
                                + " pushing it into the machine there or letting it pull. FE to EU: FE going into its"
                                + " front comes out as 2 amps of its tier on the other faces. Converters come from"
                                + " LV to NV; fed too high a voltage, one explodes. It sends 2 amps, so use 2x cable"
                                + " or better: a 1 A cable (tin, copper) burns.\n\n"
                                + "Battery Banks also give FE out of their front to an FE machine placed there (a server"
                                + " setting).").formatted(TechyConfig.feRatio()),
                        () -> PowerRegistry.FE_CONVERTERS.get(VoltageTier.LV).get(),
                        () -> PowerRegistry.FE_CONVERTERS.get(VoltageTier.HV).get()),
                page("Chips and wafers",
                        ("Doped boules grow in the Electric Blast Furnace from 8 silicon dust and 1 dopant dust: %s."
                                + " A Cutting Machine slices a boule into 16 wafers. A Laser Engraver etches a wafer"
                                + " with a lens (kept) into chip wafers: silicon gives 1, and the doped wafers %s (ILC,"
                                + " RAM, NAND and CPU wafers too). A Cutting Machine cuts a chip wafer into 8 chips.\n\n"
                                + "Before SMDs come discrete parts from an LV Assembler: Vacuum Tubes (glass, copper"
                                + " wire and a steel bolt; also by hand), Transistors, Capacitors, Signal Diodes and"
                                + " Inductors, with the Resistor. After them, Advanced SMDs of finer metals in PTFE"
                                + " (EV, cleanroom).\n\n"
                                + "Each newer lens engraves its own chip: %s. Power chips go into transformers, Power"
                                + " Ports and fusion reactors: Ultra-Low from EV, Low at IV, Power at LuV, High-Power"
                                + " from ZPM to UHV and Ultra-High above.").formatted(
                                Arrays.stream(WaferGrade.values()).filter(g -> g.dopant != null)
                                        .map(g -> g.displayName + " (" + g.heat + " K)")
                                        .collect(Collectors.joining(", ")),
                                Arrays.stream(WaferGrade.values()).filter(g -> g.dopant != null)
                                        .map(g -> g.displayName.toLowerCase(Locale.ROOT) + " " + g.yield)
                                        .collect(Collectors.joining(", ")),
                                Arrays.stream(ChipFamily.values())
                                        .map(f -> f.lens.replace('_', ' ') + ": " + f.chipName()
                                                + (f.minGrade.dopant == null ? ""
                                                    : " (" + f.minGrade.displayName.toLowerCase(Locale.ROOT)
                                                            + " wafer or better)"))
                                        .collect(Collectors.joining("; "))),
                        () -> PowerRegistry.DOPED_WAFERS.get(WaferGrade.NAQUADAH).get(),
                        () -> PowerRegistry.CHIPS.get(ChipFamily.POWER).get(),
                        () -> PowerRegistry.CHIPS.get(ChipFamily.SOC).get()),
                page("Circuit families",
                        ("Every circuit counts as its tier: recipes that want a tier's circuit take any circuit of"
                                + " that tier, the standard one or a family's.\n\n"
                                + "Each family has a Module, an Array and a Nexus, one tier apart, made on a Circuit"
                                + " Assembler of the family's first tier. A Module is 4 a craft from the family's"
                                + " board, chips and parts; an Array takes two circuits of the tier below (2 a craft);"
                                + " a Nexus takes two Arrays (1 a craft). So a newer family makes a tier's circuit"
                                + " cheaper, once you have its parts and machine.\n\n"
                                + "%s. From Nanolattice on they need a Cleanroom.").formatted(
                                Arrays.stream(CircuitFamily.values())
                                        .map(f -> f.displayName + " " + f.tier(0).name() + "-" + f.tier(2).name())
                                        .collect(Collectors.joining(", "))),
                        () -> PowerRegistry.FAMILY_CIRCUITS.get(0).get(),
                        () -> PowerRegistry.FAMILY_CIRCUITS.get(10).get(),
                        () -> PowerRegistry.FAMILY_CIRCUITS.get(20).get()),
                CircuitTierPages.page(),
                page("Resonant Eyes and Stars",
                        "The top emitters, sensors and field generators focus through something better than a Nether"
                                + " Star, made in an Autoclave:\n\n"
                                + "Resonant Eye: an Eye of Ender in 1000 mB of Ender Air (HV). It goes into IV emitters"
                                + " and sensors.\n\n"
                                + "Resonant Star: a Nether Star in 4000 mB of Ender Air (IV). It goes into LuV and ZPM"
                                + " emitters, sensors and field generators.\n\n"
                                + "Graviton Star: a Resonant Star in 1000 mB of Naquadria (LuV). It goes into UV and"
                                + " higher emitters, sensors and field generators.",
                        () -> PowerRegistry.RESONANT_EYE.get(),
                        () -> PowerRegistry.RESONANT_STAR.get(),
                        () -> PowerRegistry.GRAVITON_STAR.get()),
                page("Composite plates",
                        "Carbon: four coal dust make Carbon Strands (or a Wiremill draws two from graphite dust); two"
                                + " strands are woven into Carbon Weave, which a Compressor presses into a Carbon"
                                + " Composite Plate. Carbonweave armour is made of them.\n\n"
                                + "Alloy: a row each of iron, bronze and tin plates make two Layered Alloy Ingots; a"
                                + " Compressor presses one into a Reinforced Alloy Plate. They go into Aegis armour,"
                                + " Fusion Casings and Hardened Tungsten Steel Casings.\n\n"
                                + "Iridium: four iridium plates and four Reinforced Alloy Plates round a diamond make"
                                + " an Iridium-Clad Plate (by hand or on an EV Assembler), for Aegis armour and Mk II"
                                + " Fusion Casings.",
                        () -> PowerRegistry.COMPOSITES.get(2).get(),
                        () -> PowerRegistry.COMPOSITES.get(4).get(),
                        () -> PowerRegistry.COMPOSITES.get(5).get()),
                page("More magnets",
                        "The Polarizer also magnetizes nickel and cobalt rods (100 and 150 ticks, 16 EU/t) and"
                                + " gadolinium rods (200 ticks, 120 EU/t).\n\n"
                                + "Magnet motors take any magnet of their grade: weak for LV (iron or nickel), medium"
                                + " for MV (steel or cobalt), strong from HV to IV (neodymium, gadolinium or"
                                + " samarium).",
                        () -> PowerRegistry.MAGNETIC_RODS.get(0).get(),
                        () -> PowerRegistry.MAGNETIC_RODS.get(1).get(),
                        () -> PowerRegistry.MAGNETIC_RODS.get(2).get()),
                page("Wax, sheaths, tape and coins",
                        "Paraffin Wax: a Centrifuge takes it out of heavy fuel (4 from 1000 mB). Right-click a"
                                + " machine with it (or with beeswax: any wax) to coat it: water and rain can no longer"
                                + " harm that machine. It also makes candles.\n\n"
                                + "Sheaths: thin shells of tin, steel or stainless steel, 2 from a plate in a Forming"
                                + " Press (Programmed Circuit 1) or 1 with a hammer. Tin Cans and Fluid Cells are made"
                                + " of tin sheaths, Oxygen Tanks of steel ones and Fuel Rod Casings of stainless steel"
                                + " ones.\n\n"
                                + "Duct Tape (rubber, paper and resin): right-click a Maintenance Port to fix every open"
                                + " problem at once; it is used up.\n\n"
                                + "Coins: a Forming Press (Programmed Circuit 1) mints 4 from a plate of copper, silver,"
                                + " gold, platinum, osmium or naquadah. Eight of one coin craft into one of the next and"
                                + " back. Old chests hold a few.",
                        () -> PowerRegistry.PARAFFIN_WAX.get(),
                        () -> PowerRegistry.DUCT_TAPE.get(),
                        () -> PowerRegistry.COINS.get(2).get()),
                page("Organic chemistry",
                        ("Methanol: carbon dioxide and hydrogen in a Chemical Reactor. It burns (%d EU/mB), turns"
                                + " hydrochloric acid into chloromethane, and over silver dust becomes formaldehyde.\n\n"
                                + "Phenol and formaldehyde make Phenolic Resin: with wood pulp and copper foil, 4 "
                                + "Phenolic Circuit Boards. Ethanol and oxygen make Acetic Acid; over calcite it gives"
                                + " Acetone (and carbon dioxide). Acetone fills Solvent Spray Cans, and two parts phenol"
                                + " to one of acetone make Bisphenol A, which with epichlorohydrin gives twice the"
                                + " epoxy.\n\n"
                                + "A Fluid Extractor squeezes Seed Oil out of seeds; with a little methanol it becomes"
                                + " Biodiesel (%d EU/mB) and Glycerol. Glycerol in nitric acid is Glyceryl Trinitrate:"
                                + " a dash in diesel makes Boosted Diesel (%d EU/mB), and with sand and paper it makes"
                                + " TNT. Toluene in nitric acid over sulfur makes TNT too.").formatted(
                                FluidKind.METHANOL.fuelValue, FluidKind.BIODIESEL.fuelValue,
                                FluidKind.BOOSTED_DIESEL.fuelValue),
                        PowerRegistry.FLUID_CELL,
                        () -> Items.TNT),
                page("Auto crafting and programmable redstone",
                        ("Auto Crafting Table (MV): fill its 3 x 3 template with ghost items (click with an item;"
                                + " empty-handed to clear) and it shows what that recipe makes. With exactly those"
                                + " items in its buffer (by hand, or piped in through any side) it crafts once every"
                                + " half second for %d EU, into its two output slots, with anything the recipe leaves"
                                + " behind (empty buckets and the like), and pushes the results out of its front.\n\n"
                                + "Programmable Redstone (LV): one job at a time, picked in its GUI, with inputs on its"
                                + " left, right and back and its signal out of its front. Timer: a short pulse every"
                                + " so many ticks (a signal at its back holds it). Pulser: a pulse of set length each"
                                + " time its back switches on. Counter: counts its back switching on and pulses at"
                                + " the set number. AND, OR and XOR of its left and right, and NOT of its back.").formatted(
                                256),
                        PowerRegistry.AUTO_CRAFTING_TABLE_ITEM,
                        PowerRegistry.PROGRAMMABLE_REDSTONE_ITEM),
                page("Logistics blocks",
                        ("Small buffers that do one job with items, filled through any side but the front. Their"
                                + " filters are ghost slots in the GUI: click one with an item to set it,"
                                + " empty-handed to clear it; nothing is used up. The Tag button makes filters match"
                                + " any item sharing a common tag (a copper ingot then matches every ingot).\n\n"
                                + "Type Filter (LV, %d a second): lets in only what matches (inverted: only what does"
                                + " not) and passes it out of its front. Sorter (MV, %d a second): one filter for each"
                                + " side (D, U, N, S, W, E); each item goes out of the side it matches, anything else"
                                + " out of the front. Regulator (MV, up to %d a second): keeps the inventory at its"
                                + " front stocked with each filter's item, as many as the filter's count (click with"
                                + " a stack of that size). Retriever (HV, %d a second): pulls its filters' items from"
                                + " the inventory behind it, or from everything an item pipe behind it reaches,"
                                + " and pushes them out of its front. Super Buffer (HV): three rows, %d a second out"
                                + " of its front.").formatted(LogisticsKind.TYPE_FILTER.itemsPerSecond(),
                                LogisticsKind.SORTER.itemsPerSecond(), LogisticsKind.REGULATOR.itemsPerSecond(),
                                LogisticsKind.RETRIEVER.itemsPerSecond(), LogisticsKind.SUPER_BUFFER.itemsPerSecond()),
                        PowerRegistry.LOGISTICS_ITEMS.get(LogisticsKind.SORTER),
                        PowerRegistry.LOGISTICS_ITEMS.get(LogisticsKind.RETRIEVER)),
                page("Pipe hazards",
                        ("A pipe takes whatever fluid you send it, and pays if it is the wrong pipe. Its tooltip"
                                + " and the look-at panel say what it cannot take.\n\n"
                                + "Hot fluids (lava, hot coolant, superheated steam) melt plastic pipes, and plasma"
                                + " melts anything but tungstensteel and naquadah: every few seconds of flow one of"
                                + " the network's pipes gives way and a little of the fluid spills out. A wooden pipe"
                                + " catches fire instead. Acids (sulfuric, hydrofluoric and nitric acid, chlorine)"
                                + " corrode bronze, plain steel and wood: one of the pipes is eaten a step at a time"
                                + " and breaks after %d steps. Gases leak out of bronze and wooden pipes"
                                + " (steam aside): the network loses %d mB a tick for each such pipe, and each puff"
                                + " carries the gas's dangers (toxic, choking...) to whoever breathes it, unless a"
                                + " respirator or hazmat suit keeps it out.\n\n"
                                + "The server can switch pipe hazards off: then the wrong pipe simply refuses the"
                                + " fluid, and nothing leaks.\n\n"
                                + "Cryogenic fluids (liquid air, oxygen and helium) make bronze, steel, PVC and wooden"
                                + " pipes brittle: now and then one cracks and the cold boils off. Stainless steel,"
                                + " titanium, tungstensteel, PTFE and naquadah pipes are cryo-proof. The Naquadah"
                                + " Fluid Pipe (%d mB a tick) carries anything, plasma included, and every"
                                + " pipe comes tiny too, a quarter of the normal size.\n\n"
                                + "Whatever the pipe, touching one that carries something hot (steam, lava, molten metal,"
                                + " plasma) burns, and one carrying liquid air, oxygen or helium freezes."
                                + " A full Hazmat or sealed suit protects; creative players are never hurt, and the"
                                + " server can switch this off too.").formatted(30,
                                2, PipeType.NAQUADAH.mbPerTick),
                        () -> ModItems.PIPES.get(PipeType.BRONZE).get(),
                        () -> ModItems.PIPES.get(PipeType.PVC).get()),
                page("Chunk Loader, Magnet and Boots",
                        ("Chunk Loader (HV): keeps the 3 x 3 chunks round it loaded, so machines there run with"
                                + " nobody near, while it gets %d EU every tick. It counts against whoever placed"
                                + " it: the server can switch loaders off or limit how many each player runs (the"
                                + " look-at panel says why one is idle).\n\n"
                                + "Electric Magnet (MV): sneak-use to switch it on; anywhere in your inventory it then"
                                + " pulls loose items within %d blocks to you, %d EU a stack. Items still settling"
                                + " after a drop, and items other mods mark as not to be moved, stay put.\n\n"
                                + "Electric Boots (MV): the entry pair of electric armour. Worn, they take fall damage"
                                + " on their charge (%d EU a point of health) and, with the jump boost on (sneak-use"
                                + " switches it), spring each jump higher for %d EU; sneaking jumps are ordinary.")
                                .formatted(64, 8, 16, 64, 32),
                        PowerRegistry.CHUNK_LOADER_ITEM,
                        PowerRegistry.ELECTRIC_MAGNET,
                        PowerRegistry.ELECTRIC_BOOTS),
                page("Rocket Engines and Plasma Generators",
                        ("Two single-block generators for the late fuels, each sending 1 amp at its tier. The"
                                + " Rocket Engine (EV, IV, LuV) burns the rocket fuels, from kerosene to plasma"
                                + " propellant, for %d%% of what the Large Rocket Engine gets from them, and pollutes."
                                + " The Plasma Generator (IV, LuV, ZPM) takes the fusion plasmas for %d%% of what a"
                                + " Large Plasma Turbine gets. Both fill from pipes like any fluid generator.").formatted(
                                80, 50),
                        () -> PowerRegistry.FLUID_GENERATOR_ITEMS
                                .get(FluidGeneratorKind.ROCKET_ENGINE).get(VoltageTier.EV).get(),
                        () -> PowerRegistry.FLUID_GENERATOR_ITEMS
                                .get(FluidGeneratorKind.PLASMA_GENERATOR).get(VoltageTier.IV).get()),
                new GuideContent.MultiblockPage("Thermal Boiler", Multiblocks.THERMAL_BOILER,
                        ("Boils up to %d mB of lava a tick with water into steam, %d mB of steam for each"
                                + " (Pahoehoe Lava from a Large Heat Exchanger: %d). The exchanger makes more steam of"
                                + " lava; the boiler keeps what the lava leaves: every bucket of lava gives an"
                                + " obsidian, and with a Lava Filter in an Input Bus (it lasts %d buckets) a %d%%"
                                + " chance of a dust of copper, tin, gold, silver, nickel, lead or tantalite.").formatted(
                                40, 60,
                                20, 64,
                                Math.round(0.25F * 100))),
                new GuideContent.MultiblockPage("Industrial Fishing Pond", Multiblocks.FISHING_POND,
                        ("Every %d seconds it fishes its pool, no bobbers needed: one catch at LV and twice as many"
                                + " for each tier its best Energy Hatch is above that, %d EU a catch per volt."
                                + " Bait in an Input Bus (seeds, bread, spider"
                                + " eyes, rotten flesh or raw fish) is optional: one bait a cast doubles the catches"
                                + " and brings better luck. The catch goes into its Output Buses.").formatted(
                                5, 16)),
                new GuideContent.MultiblockPage("Solar Tower", Multiblocks.SOLAR_TOWER,
                        ("Heliostats set round it, each with open sky above and within %d blocks of its Solar"
                                + " Receiver, focus the sun on the receiver: %d heat a tick each by day, half in rain,"
                                + " none at night (up to %d mirrors). The heat turns Coolant Salt from its Input"
                                + " Hatches into Hot Coolant Salt (%d heat a mB) for a Large Heat"
                                + " Exchanger's superheated steam. It counts its mirrors every five seconds.").formatted(
                                12, 32,
                                64, 64)),
                new GuideContent.MultiblockPage("Tesla Tower", Multiblocks.TESLA_TOWER,
                        ("Sends the power of its Energy Hatches through the air to every machine within %d blocks,"
                                + " machines before battery storage, up to %d amps a tick. Each machine gets packets"
                                + " at its own voltage or the tower's, whichever is lower, so nothing blows up;"
                                + " they lose an EU for every %d blocks. Once a second it also charges the tools and"
                                + " armour of players in range, other mods' FE items too.").formatted(
                                32, 16,
                                16)),
                page("XL turbines",
                        ("The XL Steam, Gas and Plasma Turbines are 5 wide, 5 tall and 4 deep round a core of gearbox"
                                + " casings, and take up to %d Rotor Holders in their casing. Each rotor adds its own"
                                + " power: %,d EU/t (steam, superheated only; gas) or %,d EU/t (plasma) at full"
                                + " speed, times its metal's flow; efficiency is the rotors' average, and each rotor"
                                + " wears as it spins. Each is made from the biggest turbine of its kind.").formatted(
                                4, TurbineKind.XL_STEAM.maxEuPerTick,
                                TurbineKind.XL_PLASMA.maxEuPerTick),
                        () -> PowerRegistry.XL_STEAM_TURBINE.get().asItem(),
                        () -> PowerRegistry.XL_PLASMA_TURBINE.get().asItem()),
                new GuideContent.MultiblockPage("XL Gas Turbine", Multiblocks.XL_GAS_TURBINE,
                        "Up to four Rotor Holders anywhere in the casing; Input Hatches of fuel and Dynamo Hatches."
                                + " The steam and plasma ones are built the same way in their casings."),
                page("Fusion plasmas",
                        ("A Fusion Reactor Mk II or better makes helium plasma from its own fuels; given other"
                                + " fuels instead, it makes other plasmas at the same rate. Mk II: deuterium with"
                                + " nitrogen gives Nitrogen Plasma, with oxygen Oxygen Plasma. Mk III and up:"
                                + " helium-3 with argon gives Argon Plasma, and helium-3 with iron or nickel dust"
                                + " from an Input Bus (one dust for every %d mB) Iron or Nickel Plasma. It runs its"
                                + " own reaction first when it has the fuel.\n\n"
                                + "In a Large Plasma Turbine each mB gives: helium %,d EU, nitrogen %,d, oxygen %,d,"
                                + " argon %,d, iron %,d, nickel %,d; the tier plasma turbines scale these as they"
                                + " scale helium's.").formatted(8,
                                PowerBalance.plasmaEu(FluidKind.HELIUM_PLASMA),
                                PowerBalance.plasmaEu(FluidKind.NITROGEN_PLASMA),
                                PowerBalance.plasmaEu(FluidKind.OXYGEN_PLASMA),
                                PowerBalance.plasmaEu(FluidKind.ARGON_PLASMA),
                                PowerBalance.plasmaEu(FluidKind.IRON_PLASMA),
                                PowerBalance.plasmaEu(FluidKind.NICKEL_PLASMA)),
                        () -> ModItems.FUSION_REACTOR_MK2.get()),
                page("Superconductors",
                        ("Every tier from MV to ZPM has its own superconductor, and UV has the original:"
                                + " MV magnesium diboride, HV vanadium-gallium, EV niobium-germanium, IV lanthanum-"
                                + "strontium cuprate, LuV bismuth-strontium cuprate, ZPM indium-rhodium-veltrium."
                                + " Mix the dusts, blast them hot, and cool each hot ingot in a Vacuum Freezer with"
                                + " %d mB of liquid helium (most of it boils back off as helium). Liquid helium is"
                                + " helium frozen in a Vacuum Freezer.\n\n"
                                + "Their cables carry %d amps at their tier and lose nothing over"
                                + " any distance; they need no rubber.").formatted(
                                250, CableType.MV_SUPERCONDUCTOR.maxAmps),
                        () -> ModItems.CABLES.get(CableType.MV_SUPERCONDUCTOR).get(),
                        () -> ModItems.CABLES.get(CableType.IV_SUPERCONDUCTOR).get()),
                page("Bigger hatches and lasers",
                        ("Energy and Dynamo Hatches also come in 64 A and 256 A, each made from four of the size"
                                + " below. For more than cables can carry, a Laser Source Hatch (in a generator's"
                                + " casing, where a Dynamo Hatch would go) beams its power down a straight line of"
                                + " Laser Tunnels to a Laser Target Hatch of the same amperage facing back at"
                                + " it (in a machine's casing, as its Energy Hatch): %d, %d or %d A, lossless, up"
                                + " to %d blocks. Lay the tunnels along the beam; a gap, a turned tunnel or any other"
                                + " block in the way stops it. Laser hatches never connect to cables.")
                                .formatted(PowerBalance.LASER_AMPS[0], PowerBalance.LASER_AMPS[1],
                                        PowerBalance.LASER_AMPS[2], 256),
                        () -> PowerRegistry.LASER_TUNNEL_ITEM.get(),
                        () -> PowerRegistry.LASER_HATCHES
                                .get(PowerRegistry.laserHatchId(HatchKind.DYNAMO_HATCH, VoltageTier.IV, 256)).get()),
                new GuideContent.MultiblockPage("Energy Infuser", Multiblocks.ENERGY_INFUSER,
                        ("Put electric tools, armour, jetpacks and batteries in its Input Buses: it charges each"
                                + " at up to %d amps of the item's own tier a tick, from its Energy Hatches, and"
                                + " moves it to an Output Bus once it is full. It charges items up to the tier of its"
                                + " best Energy Hatch. Other mods' FE items charge too (at the world's FE per EU, as"
                                + " fast as that hatch's tier allows), in the Infuser and in any Battery Charger.\n\n"
                                + "It works the other way as well: other mods' FE chargers charge our tools, batteries"
                                + " and armour, up to each item's own tier, and a battery gives its charge back out as"
                                + " FE. The FE Chargers Charge Items world setting turns this off.")
                                .formatted(16)),
                page("Radioisotope Generator",
                        ("The Radioisotope Generator (MV) lets radioactive items decay, one at a time, into a small,"
                                + " steady flow of EU, sent out of every side. Nuclear waste gives %d EU a tick for %d"
                                + " minutes, a spent fuel rod %d EU a tick for %d minutes (its casing comes back), and"
                                + " other radioactive items a little for %d minutes. Fresh fuel rods are not taken:"
                                + " they belong in a reactor.\n\n"
                                + "Decay does not wait: an item keeps decaying whether or not the power is used. That"
                                + " makes this the place for the waste and spent fuel a Fission Reactor leaves"
                                + " behind.").formatted(16,
                                10,
                                32, 20,
                                5),
                        PowerRegistry.ISOTOPE_GENERATOR_ITEM, PowerRegistry.NUCLEAR_WASTE),
                page("Techy Lens",
                        ("Look at any block or creature and a small panel names it and its mod. For a block:"
                                + " the tool it needs and whether yours will drop it, how grown a crop is,"
                                + " its redstone signal, and, if it holds anything, a preview of its items, its tanks and"
                                + " its energy; for a machine, its progress, EU and status. For a creature: its"
                                + " health, armour and effects. Sneak to see more (block states, the whole inventory,"
                                + " every line).\n\n"
                                + "The settings (Mods, Techy Techy, Config) choose whether it shows (Auto hides it when"
                                + " another look-at mod is installed), when (always, only while sneaking, or only"
                                + " with a Scanning Monocle held or worn), where on the screen, and how big."),
                        PowerRegistry.SCANNING_MONOCLE),
                page("Rotational power",
                        ("Rotation is power you can see: shafts carry it from what makes it to what uses it,"
                                + " measured in RP a tick (about an EU each). A shaft carries it along its length and"
                                + " meets other rotating blocks end on; a Gearbox turns on all six faces, for corners"
                                + " and branches. A Wooden Shaft carries up to %d RP a tick and a Steel Shaft %d, and"
                                + " each carries only what flows through it: a wooden shaft on one branch limits that"
                                + " branch, not the rest of the network.\n\n"
                                + "Makers: the Hand Crank (right-click it: %d RP a tick for a second, up"
                                + " to three seconds queued, a little hunger each turn) and the Steam Engine (up"
                                + " to %d RP a tick, burning %d mB of steam for each RP drawn,"
                                + " so it idles cheaply).\n\n"
                                + "Users: the Millstone grinds the Macerator's recipes on %d RP a tick; put items in by"
                                + " hand or from above and right-click it empty-handed for the dust. The Rotary Dynamo"
                                + " takes up to %d RP a tick and makes %d%% of it into EU, sent into cables from its front"
                                + " as LV packets. The rotation offered is shared among the users by what they ask for,"
                                + " each first getting its fair share, then any room the branches have left.\n\n"
                                + "Hand work, turned: a Sifting Table or Mixing Bowl set on a shaft or gearbox takes %d RP a tick"
                                + " while it has something to do, a click's work for every %d RP. The Rotary Pump,"
                                + " set on a water source, pumps %d mB of water a tick on %d RP a tick.").formatted(
                                32, 256, 8,
                                16, 2,
                                4, 32,
                                75, 8,
                                32, 50,
                                4),
                        PowerRegistry.HAND_CRANK_ITEM, PowerRegistry.WOODEN_SHAFT_ITEM,
                        PowerRegistry.MILLSTONE_ITEM, PowerRegistry.STEAM_ENGINE_ITEM,
                        PowerRegistry.ROTARY_DYNAMO_ITEM, PowerRegistry.ROTARY_PUMP_ITEM),
                page("Windmills and water mills",
                        ("Free rotation, if you build in the right place. Both turn on their front face and send"
                                + " rotation out of the others.\n\n"
                                + "A Windmill gives %d RP a tick at sea level and 1 more for every %d blocks higher,"
                                + " up to %d (at least %d, however low). Its sails sweep the 5 x 5 in front of it:"
                                + " every block there that is not open air costs its share. Rain makes it half as fast"
                                + " again, a thunderstorm twice as fast, and there is no wind under the Nether's roof.\n\n"
                                + "A Water Mill gives %d RP a tick for each block of flowing water in the 3 x 3 in"
                                + " front of its wheel, up to %d; still water (source blocks) turns nothing,"
                                + " so put it beside a waterfall or a stream.\n\n"
                                + "Mills crowded together share: windmills whose sails sweep any of the same blocks"
                                + " split the wind, and water mills whose wheels take in any of the same water split"
                                + " it. Mills back to back, facing away from each other, do not share.").formatted(
                                4, 8,
                                16, 2,
                                2, 18),
                        PowerRegistry.WINDMILL_ITEM, PowerRegistry.WATER_MILL_ITEM),
                page("Torque Coupler",
                        ("Rotation from other mods' machines. Place a Torque Coupler against another mod's turning"
                                + " shaft, motor or engine: the face it was placed against is its input, and our"
                                + " shafts meet it on the other five. Whatever that machine offers through the"
                                + " touching face goes into the network as if the Coupler made it, up to %d RP"
                                + " a tick (a Steel Shaft's worth), and what our machines draw goes back to it as its load.\n\n"
                                + "With nothing turning on its input it gives nothing: it only passes power on, it"
                                + " never makes any. Right-click it to see what it takes and passes on. Machines from"
                                + " other mods work with it when they offer rotation to Techy Techy; support for more"
                                + " mods comes as they update to this version of Minecraft.")
                                .formatted(256),
                        PowerRegistry.TORQUE_COUPLER_ITEM),
                page("Sea, river and dirty water",
                        ("An LV, MV or HV Pump draining the sea (an ocean or a beach) fills with Sea Water,"
                                + " one draining a river with River Water, and one draining a swamp with Dirty"
                                + " Water; lakes and springs anywhere else give plain water. The Electric Pump"
                                + " always gives plain water from the water source below it, and the Primitive"
                                + " Pump draws plain water from the ground (none in the Nether or the End).\n\n"
                                + "None of the three goes into a boiler: clean them first. A Distillery boils 1000 mB"
                                + " of Sea Water down to 900 mB of water, with salt half the time; a Centrifuge spins"
                                + " River Water into 950 mB of water, sand a quarter of the time and gold 1 time in 20,"
                                + " and Dirty Water into 850 mB of water, clay half the time and dirt 1 time in 10."),
                        () -> PowerRegistry.PUMP_ITEMS.get(VoltageTier.LV).get()),
                page("Seismic prospecting",
                        ("Blasting tells you what lies around you. Set down a Geophone, then Dynamite or a"
                                + " Mining Charge up to %d blocks from it, and light the charge with any fire starter"
                                + " or a redstone signal.\n\n"
                                + "When it goes off the Geophone hears the echoes: every player within %d blocks of"
                                + " it gets the ore veins and fluid deposits around it, and they go on the Codex map."
                                + " Dynamite (a small blast) surveys %d chunks each way; a Mining Charge breaks the"
                                + " rock within %d blocks, dropping every block, and surveys %d chunks each way.").formatted(
                                16, 48,
                                PowerRegistry.DYNAMITE.get().surveyRadius,
                                3,
                                PowerRegistry.MINING_CHARGE.get().surveyRadius),
                        PowerRegistry.GEOPHONE_ITEM, PowerRegistry.DYNAMITE_ITEM, PowerRegistry.MINING_CHARGE_ITEM),
                page("Early fluids",
                        ("Before Fluid Cells: a Wooden Bucket (five planks) holds a bucket of any cool liquid. It"
                                + " scoops up water and pours it out again, and fills and empties on tanks and"
                                + " machines, but lava burns it up.\n\n"
                                + "A Ceramic Jug holds two buckets, lava too. Shape clay into an Unfired Jug and fire"
                                + " it in a furnace. Out in the rain in your inventory it slowly fills with water,"
                                + " %d mB a second.\n\n"
                                + "The Wooden Fluid Pipe (planks and a saw) moves %d mB a tick. Acids"
                                + " eat it, gases leak out of it, and anything hot pushed through it sets it alight"
                                + " (see Pipe hazards).").formatted(25,
                                PipeType.WOOD.mbPerTick),
                        PowerRegistry.WOODEN_BUCKET, PowerRegistry.CERAMIC_JUG,
                        () -> ModItems.PIPES.get(PipeType.WOOD).get()),
                page("Hammer prospecting",
                        ("Tap rock with a hammer (right-click, not sneaking) and listen. If there is ore within"
                                + " %d blocks the hammer rings and you hear which ore there is most of, and how much;"
                                + " otherwise the rock sounds solid. Each tap wears the hammer, and it needs a second's"
                                + " rest between taps.\n\n"
                                + "A find in the vein under that chunk goes on the Codex map.")
                                .formatted(4),
                        () -> Items.STONE),
                page("Tree felling",
                        ("Sneak-use an axe or a saw in the air to switch tree felling on. Then breaking a log"
                                + " brings the whole tree down: every log joined to it, diagonal branches too, up to"
                                + " %d.\n\n"
                                + "It only fells trees (the logs must touch natural leaves), so houses of logs are"
                                + " safe. Each log costs the tool a point of durability and you a little hunger, and"
                                + " it stops before the tool would break. Sneak-use again to switch it off.\n\n"
                                + "Quick Leaf Fall: once a tree's logs are gone, however they went, its leaves fall"
                                + " within a second or so, dropping their saplings, sticks and apples. Leaves you"
                                + " placed yourself, and leaves still touching another log, stay.")
                                .formatted(256),
                        () -> Items.IRON_AXE),
                page("Starting fires",
                        ("Flint and steel is not the only way. A Bow Drill (string over two sticks) catches about"
                                + " 1 time in 3 and needs tinder in your inventory: Dry Grass (three grass or ferns, cut"
                                + " with a knife or shears), Dry Bark (a log with a knife) or a Tinder Conk; each fire"
                                + " it lights uses a piece.\n\n"
                                + "Matches (sulfur dust on a stick, 4 at a time) catch 9 times in 10 and are used up"
                                + " either way; an Assembler boxes 16 in a Match Box. The Refillable Lighter always"
                                + " catches; sneak-use it on a tank of LPG, methane or natural gas to refuel it.\n\n"
                                + "All of them light what flint and steel lights, charcoal piles' igniters included."),
                        PowerRegistry.BOW_DRILL, PowerRegistry.MATCH_BOX, PowerRegistry.LIGHTER),
                page("Chemical formulas",
                        "Every material item shows its chemical formula under its name: Fe for iron, Fe\u2082O\u2083"
                                + " for hematite, CuFeS\u2082 for chalcopyrite, (C\u2082H\u2084)n for polyethylene."
                                + " A Fluid Cell shows the formula of what it holds: H\u2082SO\u2084, C\u2082H\u2085OH.\n\n"
                                + "Our own metals have symbols of their own (Veltrium is Ve); mixtures such as oil,"
                                + " fuels and biomass have none.",
                        () -> ModItems.MATERIAL_ITEMS.get(Materials.byId("hematite")).get(Form.DUST).get(),
                        PowerRegistry.FLUID_CELL),
                page("Long-Distance Pipelines",
                        ("A pipeline carries items or fluid any distance at one fixed rate: %d items a second, or"
                                + " %d mB a tick. Put an Inlet at one end, an Outlet (facing where it should give"
                                + " things out) at the other, and join them with an unbroken line of Pipeline segments"
                                + " of the same kind; branches may lead to more Outlets, which take turns.\n\n"
                                + "Only the two ends need to be loaded. The segments between them may run through"
                                + " unloaded chunks, but breaking one cuts the line.").formatted(
                                64, 1000),
                        () -> PowerRegistry.PIPELINE_INLETS.get(PipelineKind.ITEM).get(),
                        () -> PowerRegistry.PIPELINES.get(PipelineKind.ITEM).get(),
                        () -> PowerRegistry.PIPELINE_OUTLETS.get(PipelineKind.FLUID).get()),
                page("Power Lines",
                        ("A Power Line is the pipeline for EU. Its Inlet takes power from cables on any side,"
                                + " up to %d A at up to %,d V a tick, and sends it down an unbroken line of Power"
                                + " Line segments to the Outlets it reaches, in turn. Each Outlet sends it out of its"
                                + " front at the voltage it went in at: whatever is there takes it as from any"
                                + " generator, so match the voltage as always.\n\n"
                                + "The line loses 1%% of what it carries for every %d blocks of it, at most %d%%. As"
                                + " with pipelines, only the two ends need to be loaded.").formatted(
                                16, 8192,
                                100, 50),
                        () -> PowerRegistry.PIPELINE_INLETS.get(PipelineKind.ENERGY).get(),
                        () -> PowerRegistry.PIPELINES.get(PipelineKind.ENERGY).get(),
                        () -> PowerRegistry.PIPELINE_OUTLETS.get(PipelineKind.ENERGY).get()),
                page("Life support",
                        ("The Moon and Mars have no air. A full Pressure Suit (Aegis armour pieces count too) keeps"
                                + " you breathing while an Oxygen Tank anywhere in your inventory holds oxygen:"
                                + " a mB a tick, from the emptiest tank first, so a tank lasts %d seconds and a Large"
                                + " Oxygen Tank %d. A Fluid Canner fills an empty tank.\n\n"
                                + "An Oxygen Distributor (MV) fills the sealed room it stands in with air, up to %d"
                                + " open blocks: walls, floor and roof all round, doors closed. Pipe oxygen in; it"
                                + " takes 1 mB a second for every %d blocks and %d EU/t. Anyone inside can breathe"
                                + " without a suit, and your tanks last. Right-click it to see whether the room is"
                                + " sealed.").formatted(300,
                                800,
                                2048, 64,
                                32),
                        () -> PowerRegistry.PRESSURE_SUIT.get(ArmorType.HELMET).get(),
                        () -> PowerRegistry.OXYGEN_TANK.get(),
                        () -> PowerRegistry.OXYGEN_DISTRIBUTOR_ITEM.get()),
                page("Fire off-world",
                        ("Nothing burns without air. On airless worlds and at the station, Combustion Generators,"
                                + " coal boilers, gas turbines, semi-fluid generators, rocket-fuel engines (the"
                                + " generators), the Large Boilers, the large combustion engines and"
                                + " gas turbines, the Primitive Blast Furnace, the Coke Oven, the Brick Kiln, the"
                                + " Burning Box and a charcoal pile only burn with oxygen.\n\n"
                                + "Stand them against a sealed room an Oxygen Distributor keeps full, or pipe oxygen"
                                + " in: %d mB for every %d ticks of furnace fuel they burn (a coal, %d mB). The"
                                + " primitive ones take no pipes: only the room will do. Without either they show"
                                + " No oxygen to burn and keep their fuel. Worlds with air are unchanged; a rocket"
                                + " carries its own oxidiser.").formatted(1,
                                10, 160),
                        () -> PowerRegistry.OXYGEN_DISTRIBUTOR_ITEM.get()),
                page("Petrochemistry",
                        ("Refinery gas distils into methane and LPG, or cracks with steam into ethylene, propene"
                                + " and methane. Naphtha with hydrogen gives benzene, toluene and propene; LPG with"
                                + " steam, butadiene and propene.\n\n"
                                + "Plastics: ethylene and chlorine make PVC, methane and fluorine (via hydrofluoric"
                                + " acid) make PTFE, benzene and propene make epoxy, and butadiene and styrene make"
                                + " synthetic rubber. A Fluid Solidifier casts them into plates."),
                        () -> ModItems.PIPES.get(PipeType.PVC).get())
        ));
    }

    /**
     * Builds the chapter on conduits, buses, pumps, miners, covers and tools, with the LV Pump
     * item as its icon. As in bigPower, every format argument is read right here, including
     * FluidHatchBlockEntity.capacity(VoltageTier.IV) and the first and last entries of
     * PowerBalance.STEAM_VALVE_RATES. That array must be non-empty, because an empty one makes the
     * last-index lookup become index -1 and throw. Icon suppliers such as ModItems.WIRE_CUTTER are
     * passed as they are and are not resolved until the guide draws them.
     */
    public static GuideContent.Chapter conduitsAndField() {
        // The steam valve page prints STEAM_VALVE_RATES[0] and the entry at length - 1 as "from %d
        // to %d", so the range reads in the array's own order. On the cover page, formatted(16000,
        // 15, 8) fills its three %d slots in turn: the water amount, the highest channel and the
        // player range. The "100/0 %%" there prints a single percent sign, while a lone percent
        // sign would be read as the start of a format specifier. Pages with plain text that has no
        // placeholders skip formatted altogether.
        return new GuideContent.Chapter("Conduits & Field Machines",
                () -> PowerRegistry.PUMP_ITEMS.get(VoltageTier.LV).get(), List.of(
                page("Many conduits in one block",
                        ("Cables and pipes are thin enough to share a block: right-click a cable or pipe with a"
                                + " different kind to add it. Up to %d per block, one of each kind (one per metal for"
                                + " cables and fluid pipes, one item pipe).\n\n"
                                + "They never mix: tin stays tin, each fluid pipe keeps its own fluid. To take one"
                                + " out, sneak-right-click with Wire Cutters (cables) or a Wrench (pipes) and pick it"
                                + " from the list.").formatted(9),
                        ModItems.WIRE_CUTTER, () -> ModItems.CABLES.get(CableType.GOLD).get()),
                page("Item Buffers",
                        ("Nine slots, filled from any side except the front. Twice a second they push %d / %d / %d"
                                + " items (LV / MV / HV) out of the front into a chest, machine or pipe. For sorting"
                                + " lines without pipes.").formatted(8,
                                32, 128),
                        () -> PowerRegistry.ITEM_BUFFER_ITEMS.get(VoltageTier.LV).get()),
                page("Bigger hatches",
                        ("Input and output buses and hatches come in every tier: higher tiers hold more slots and"
                                + " more fluid (an IV input hatch holds %d mB).\n\n"
                                + "4A and 16A energy and dynamo hatches pass that many amps at their tier, for"
                                + " multiblocks that need more than one amp.").formatted(
                                FluidHatchBlockEntity.capacity(VoltageTier.IV))),
                page("Pumps",
                        ("A Pump drains any fluid in the lake or pool below it into its tank (%d mB); pipe it"
                                + " away. LV reaches %d blocks and takes %d source block a second; each tier reaches"
                                + " twice as far and pumps twice as fast, up to %d a second at HV.").formatted(
                                16000, 8,
                                1, 4),
                        () -> PowerRegistry.PUMP_ITEMS.get(VoltageTier.LV).get()),
                page("Miners",
                        ("A Miner digs the ores below it, radius %d at LV and up to %d at HV, into its slots;"
                                + " everything else is left in place. It needs a Mining Pipe for each layer it goes"
                                + " down.").formatted(8,
                                24),
                        () -> PowerRegistry.MINER_ITEMS.get(VoltageTier.LV).get(),
                        () -> PowerRegistry.MINING_PIPE.get()),
                new GuideContent.MultiblockPage("Ore Drilling Plant", Multiblocks.ORE_DRILLING_PLANT,
                        ("Drills the 3 x 3 chunks below it and gives 2 crushed ore for every ore block, one ore"
                                + " every %d ticks. Each ore costs %d EU and %d mB of water (drilling fluid).")
                                .formatted(4, 8192,
                                        100)),
                new GuideContent.MultiblockPage("Void Miner", Multiblocks.VOID_MINER,
                        ("Endgame mining: brings up ores from the void as if from this dimension's veins, weighted"
                                + " like them, in the dimension's rock. One ore a second with a ZPM Energy Hatch,"
                                + " three with UV.\n\n"
                                + "Every haul needs drilling fluid: %d mB of Lubricant (creosote mixed with talc"
                                + " or redstone dust), which also halves the power it draws, or %d mB of water.")
                                .formatted(100, 1000)),
                page("Machine covers",
                        ("Machine Controller: the machine runs only with a redstone signal on that side (Screwdriver:"
                                + " only without). Shutter: closes the side to items and fluids unless powered."
                                + " Fluid Filter: one fluid only.\n\n"
                                + "Item / Fluid / Energy Detectors: a signal from how full the machine is."
                                + " Advanced Detectors switch fully on at a high mark and off at a low one; the"
                                + " Screwdriver picks 90/10, 75/25, 50/50 or 100/0 %%, then inverts.\n\n"
                                + "Infinite Water Cover (HV): keeps the machine's tanks full of water from nowhere,"
                                + " up to %d mB twice a second. Wireless Item and Fluid Covers: a sending cover passes"
                                + " a machine's outputs to every receiving cover on its channel (0 to %d) in the"
                                + " same dimension, at a conveyor's or pump's pace, while both are loaded; the"
                                + " Screwdriver steps the channel, then switches sending and receiving.\n\n"
                                + "Wireless Redstone Cover: a sender puts the redstone reaching its side on its"
                                + " channel, and every receiver on that channel in the dimension gives out the"
                                + " strongest signal sent. Maintenance Alarm Cover: on a multiblock controller, a"
                                + " full signal while the Maintenance Port has open problems (the Screwdriver"
                                + " inverts it).\n\n"
                                + "Activity Detector: a full signal while the machine works; the Screwdriver"
                                + " switches it to the job's progress, 1 to 15. Player Detector: a full signal while"
                                + " a player is within %d blocks; the Screwdriver narrows it to whoever attached"
                                + " it. Recipe Filter: only items one of the machine's recipes can use (ingredients"
                                + " and catalysts) come in through that side.\n\n"
                                + "Pollution Detector: a signal from the chunk's pollution, 1 at any and up to 15 as"
                                + " it turns toxic; the Screwdriver makes it a full signal only once there is smog,"
                                + " to shut burners off or start scrubbers. Conveyors, Pumps,"
                                + " Robot Arms and Fluid Regulators (on machines and pipes) move always, only while"
                                + " their block gets redstone, or only while it gets none: a Redstone Torch on the"
                                + " cover steps through the three (it is not used up). An Output Bus locks to one item the same way an"
                                + " Output Hatch locks to a fluid: sneak-use it with an empty hand and it takes only"
                                + " the item in its first slot from its machine, so each product can have a bus of"
                                + " its own; again to unlock.")
                                .formatted(16000,
                                        15, 8),
                        () -> ModItems.COVERS.get(CoverType.MACHINE_CONTROLLER).get(),
                        () -> ModItems.COVERS.get(CoverType.ADVANCED_ITEM_DETECTOR).get(),
                        () -> ModItems.COVERS.get(CoverType.INFINITE_WATER).get(),
                        () -> ModItems.COVERS.get(CoverType.WIRELESS_REDSTONE).get(),
                        () -> ModItems.COVERS.get(CoverType.MAINTENANCE_ALARM).get(),
                        () -> ModItems.COVERS.get(CoverType.ACTIVITY_DETECTOR).get(),
                        () -> ModItems.COVERS.get(CoverType.PLAYER_DETECTOR).get(),
                        () -> ModItems.COVERS.get(CoverType.RECIPE_FILTER).get()),
                page("Steam Valve and Storage Covers",
                        ("Steam Valve Cover: moves steam, and only steam, out of the machine side it is on at a set"
                                + " rate, from %d to %d mB a tick; the Screwdriver steps the rate, then turns it round"
                                + " to let steam in. Put one between a boiler and the machines it feeds to share out the"
                                + " steam.\n\n"
                                + "Storage Cover: nine slots of storage on a machine's side, for its spare parts or"
                                + " fuel; right-click it with an empty hand. Pipes and the machine itself do not reach"
                                + " them. They drop when the cover is prised off or the machine broken.")
                                .formatted(PowerBalance.STEAM_VALVE_RATES[0],
                                        PowerBalance.STEAM_VALVE_RATES[PowerBalance.STEAM_VALVE_RATES.length - 1]),
                        () -> ModItems.COVERS.get(CoverType.STEAM_VALVE).get(),
                        () -> ModItems.COVERS.get(CoverType.STORAGE).get()),
                page("Facades",
                        ("A Facade Cover makes a machine side look like a block: attach it, then right-click it"
                                + " with any full block. The side works exactly as before, items, fluids and power"
                                + " still go through.\n\n"
                                + "Craft a Facade Cover with a full block to load it; a loaded one right-clicked"
                                + " onto a cable or pipe hides that whole space inside the block, and everything"
                                + " still connects through it. Mine the space to take the facade off (it drops,"
                                + " still carrying its block)."),
                        () -> ModItems.COVERS.get(CoverType.FACADE).get()),
                page("Electric hand tools",
                        ("The Electric Wrench, Screwdriver, Buzzsaw and Soft Mallet do everything the hand"
                                + " tools do, in the world and in the crafting grid, for %d EU a use. Charge them"
                                + " like batteries. With a flat battery they still work, but wear like a steel"
                                + " tool.\n\n"
                                + "MV Drill: mines what a diamond pickaxe can. MV and HV Chainsaws: faster wood"
                                + " cutting.").formatted(50),
                        () -> PowerRegistry.ELECTRIC_WRENCH.get(),
                        () -> PowerRegistry.BUZZSAW.get(),
                        () -> PowerRegistry.MV_DRILL.get()),
                page("Soft mallets and mining hammers",
                        "Soft Mallet: right-click a machine or a multiblock controller to pause it. It keeps its"
                                + " inputs and progress; right-click again to let it run on.\n\n"
                                + "Mining Hammers (bronze to tungstensteel) break a 3 x 3 square at once: a wall"
                                + " ahead of you, or the floor or ceiling when you look down or up. Sneak to break"
                                + " one block. Each block wears the hammer, and blocks the hammer could not mine"
                                + " alone are left.",
                        () -> PowerRegistry.SOFT_MALLET.get(),
                        () -> PowerRegistry.MINING_HAMMERS.get(ToolHead.STEEL).get())
        ));
    }

    /**
     * The annotation is allowed here because the method is private and static. It silences the
     * generic varargs warning, and the icons array is only passed on to List.of and never written.
     * A call with no icons gives an empty array and so an empty icon list. A null supplier among
     * the icons makes List.of throw a NullPointerException when the page is built.
     */
    @SafeVarargs
    private static GuideContent.TextPage page(String title, String text,
                                              Supplier<? extends ItemLike>... icons) {
        // TextPage takes its arguments as title, icons, text, while this helper takes title, text,
        // icons so that the icons can come last as varargs. Keep the order of the two in step if
        // either one changes.
        return new GuideContent.TextPage(title, List.of(icons), text);
    }
}
