/*
 * Builds the guide's "Machines II" chapter as plain data: one Chapter with an icon and an ordered
 * list of text pages and multiblock pages. Three private helpers keep the long chapter()
 * expression short. Two of them turn an enum constant into a deferred icon supplier, and the third
 * wraps a title, body and icons into a TextPage. Icon suppliers are not called here. The
 * multiblock patterns and every formatted number, however, are read while chapter() runs, so
 * whatever those calls read must be ready by the time chapter() is called.
 */
package com.belvatix.client.guide;

import com.belvatix.chem.ChemDust;
import com.belvatix.energy.VoltageTier;
import com.belvatix.farm.FarmBlocks;
import com.belvatix.food.FoodBlocks;
import com.belvatix.food.FoodKind;
import com.belvatix.machine.CyclotronBalance;
import com.belvatix.machine.ElectricBalance;
import com.belvatix.machine.HandStation;
import com.belvatix.machine.IndustrialKind;
import com.belvatix.machine.MachineKind;
import com.belvatix.machine.MachinePart;
import com.belvatix.machine.ProcessingMachineKind;
import com.belvatix.material.Materials;
import com.belvatix.registry.FrameBoxes;
import com.belvatix.registry.MachineItems;
import com.belvatix.registry.MachineMultiblocks;
import com.belvatix.registry.ModItems;
import com.belvatix.storage.CrateTier;
import com.belvatix.storage.SiloTier;
import com.belvatix.storage.StorageBlocks;
import com.belvatix.storage.TankKind;
import com.belvatix.workshop.WorkshopBlocks;

import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

/**
 * Holds no state: each chapter() call rebuilds the whole chapter, so nothing is cached between
 * calls.
 */
public final class MachinesTwoChapter {
    /**
     * Returns a new Chapter on every call, built from literal text with some numbers filled in by
     * String.formatted at that moment, so the guide follows constants such as VoltageTier
     * voltages, TankKind.perBlock and SiloTier.millibuckets. Every %d must receive an integral
     * value and every specifier an argument, or Formatter throws during this call. Division by
     * 1000 is therefore integer division: a perBlock of 1500 would print 1. The tank page reuses
     * %1$d and %2$d, so 3 and 9 print as "3 x 3 x 3" and "9 x 9 x 9". Silo sizes are pre-formatted
     * with Locale.ROOT and "%,d", so 1234567 always reads "1,234,567".
     */
    public static GuideContent.Chapter chapter() {
        // Most icons are lambdas, so lookups in ModItems or MachineMultiblocks run only when a
        // page asks for its icon. WorkshopBlocks.PAN and SLUICE_BOX_ITEM are passed as they are,
        // so they must already be suppliers of an ItemLike, while Items.CAULDRON is wrapped
        // because it is a plain Item. By contrast, the three MultiblockPage patterns are fetched
        // with get() right here. ElectricBalance.MACHINE_TIERS.getLast() throws on an empty list,
        // and CyclotronBalance.BOMBARDMENTS.get(2) needs at least three entries; both run during
        // this call. List.of keeps pages in the written order, with each MultiblockPage placed
        // before the text page that shares its title.
        return new GuideContent.Chapter("Machines II", machine(ProcessingMachineKind.LATHE), List.of(
                page("How they run",
                        "Ten more machines, each from LV to %s. A machine runs any recipe whose EU/t fits under its voltage (LV %d, MV %d, HV %d, EV %d...). Every tier above that overclocks it: 4 x the EU/t, half the time.\n\nExample: an iron rod on the Lathe takes 80 ticks at 16 EU/t on LV, 40 ticks at 64 EU/t on MV, 20 ticks at 256 EU/t on HV.\n\nMetals that need a blast furnace cost more to work: up to 2000 K, 4 x the EU/t and twice the time. Up to 3500 K, 16 x. Hotter, 64 x.\n\nFluid tanks hold %d mB. Shapes and lenses sit in the second slot and are never used up."
                                .formatted(ElectricBalance.MACHINE_TIERS.getLast().tier().name(), VoltageTier.LV.voltage, VoltageTier.MV.voltage, VoltageTier.HV.voltage, VoltageTier.EV.voltage, 16000),
                        machine(ProcessingMachineKind.LATHE), machine(ProcessingMachineKind.CUTTER), machine(ProcessingMachineKind.EXTRUDER)),
                page("Lathe and Cutting Machine",
                        "Lathe: 1 ingot makes 1 rod (and a dust half the time), 80 ticks, 16 EU/t. 1 bolt makes 1 screw, 40 ticks. 1 gem makes its lens (1200 ticks, 120 EU/t, so MV).\n\nCutting Machine, always with a little water: 1 rod makes 4 bolts (60 ticks, 4 mB). 1 storage block makes 9 plates (400 ticks, 40 mB). 1 log makes 6 planks, 1 glass makes 3 panes.\n\nBoth follow the blast-furnace cost rule: a titanium rod takes 160 ticks at 256 EU/t (HV).",
                        machine(ProcessingMachineKind.LATHE), machine(ProcessingMachineKind.CUTTER)),
                page("Extruder",
                        "Pushes ingots through a steel die (the shape). 24 EU/t, more for blast-furnace metals.\n\nPlate: 1 ingot, 1 plate, 60 ticks. Rod: 1 ingot, 2 rods. Bolt: 1 ingot, 8 bolts, 80 ticks. Ring: 1 ingot, 4 rings. Gear: 4 ingots, 1 gear, 200 ticks. Block: 9 ingots, 1 block. Bottle: 1 glass, 1 glass bottle.\n\nEmpty Extruder Shape: a hammer over 2 steel plates in a column. Put it in the middle of the grid with a file: the file's slot picks the shape (top row: plate, rod, bolt; middle: ring, gear; bottom: block, bottle). The file only wears.",
                        machine(ProcessingMachineKind.EXTRUDER), part(MachinePart.EMPTY_SHAPE), part(MachinePart.SHAPE_GEAR), part(MachinePart.SHAPE_BOLT)),
                page("Mixer and Autoclave",
                        "Mixer (8 EU/t): dusts in, alloy dust out. 3 copper + 1 tin = 4 bronze. 1 iron + 2 coal = 1 steel. 6 iron + 1 nickel + 1 manganese + 1 chrome with Programmed Circuit 2 = 9 stainless steel. 4 nickel + 1 titanium = 5 nichrome. 1 steel + 1 tungsten = 2 tungstensteel.\n\nAutoclave: 1 gem dust + 250 mB water grows back into a gem 7 times in 10 (600 ticks, 24 EU/t). Works for diamond, ruby, sapphire, emerald, quartz and every other gem.",
                        machine(ProcessingMachineKind.MIXER), machine(ProcessingMachineKind.AUTOCLAVE)),
                page("Arc Furnace",
                        "Every recipe needs oxygen in its tank.\n\nSteel: 1 iron ingot + 1000 mB oxygen = 1 steel ingot, 200 ticks, 90 EU/t (MV).\n\nRecycling: parts melt back into metal. Plate: 1 ingot (100 mB oxygen). Gear: 4 ingots (400 mB). Rod: 4 nuggets. Ring: 2 nuggets. Bolt or screw: 1 nugget. 30 EU/t, more for blast-furnace metals.",
                        machine(ProcessingMachineKind.ARC_FURNACE)),
                page("Canner, Polarizer, Forming Press",
                        "Fluid Canner (4 EU/t, 20 ticks): fills or empties buckets of water, lava, oil and creosote.\n\nPolarizer: magnetizes rods. Iron (100 ticks, 16 EU/t), steel (150 ticks), neodymium (200 ticks, 120 EU/t). Magnetic rods go into motors: iron for LV, steel for MV, neodymium from HV up.\n\nForming Press: 1 plank + 2 copper foil = circuit board (100 ticks, 16 EU/t). 1 plastic plate + 4 copper foil = plastic circuit board (200 ticks, 30 EU/t).",
                        machine(ProcessingMachineKind.FLUID_CANNER), machine(ProcessingMachineKind.POLARIZER), machine(ProcessingMachineKind.FORMING_PRESS), part(MachinePart.MAGNETIC_NEODYMIUM_ROD)),
                page("Molten metal and casting",
                        "A Fluid Extractor melts metal: an ingot or plate is 144 mB, a nugget 16, a block 1296. Dust melts too, but only for metals that need no blast furnace. Harder metals need more power. Tin is the exception: it melts into Soldering Alloy.\n\nA Fluid Solidifier casts it back with a Casting Mold (never used up): ingot, nugget, plate, rod (72 mB), long rod, bolt (18), ring (36), gear (576) or block. Molten glass and the bottle mold make glass bottles.\n\nHammer two steel plates into a Blank Casting Mold, then cut the cavity with a file: where the file sits in the grid picks the shape.",
                        machine(ProcessingMachineKind.FLUID_EXTRACTOR), machine(ProcessingMachineKind.FLUID_SOLIDIFIER), part(MachinePart.EMPTY_MOLD), part(MachinePart.MOLD_GEAR)),
                page("Small gears, rotors and frame boxes",
                        "Every metal also comes as a Small Gear (a plate under a hammer, or the small-gear die or mold) and a Rotor (four plates, two screws and a ring round a hammer and a file; or the rotor die, 5 ingots; or the Assembler). Electric Pumps take a rotor and Electric Pistons a small gear.\n\nFrame Boxes (8 rods round a wrench makes 2, or 4 rods in the Assembler) come in every metal. Climb up inside a stack of them, stand on top, and sneak to climb back down.",
                        () -> FrameBoxes.ITEMS_BY_MATERIAL.get(Materials.ALUMINIUM).get(), part(MachinePart.SHAPE_ROTOR), part(MachinePart.SHAPE_SMALL_GEAR)),
                page("Gem grades and lenses",
                        "Gems come in five grades: chipped, flawed, the gem itself, flawless and exquisite. A Sifter sorts purified gem ore into the fine grades (exquisite 5%, flawless 15%, gem 60%) and crushed gem ore into the rough ones.\n\nA Forge Hammer splits a gem into two of the grade below; an Implosion Compressor fuses three with a TNT into one of the grade above. A Macerator grinds any grade to its share of dust.\n\nA Lathe turns a flawless gem into that gem's Lens, for the Laser Engraver.",
                        machine(ProcessingMachineKind.SIFTER), machine(ProcessingMachineKind.LATHE)),
                page("Perfect overclocking",
                        "Most machines overclock the standard way: each tier above the recipe's runs it twice as fast for four times the EU.\n\nA few big multiblocks overclock perfectly: four times as fast for four times the EU, so nothing is lost. They are every mega machine (Mega Blast Smelter, Mega Vacuum Chiller, Mega Distillation Tower, Mega Chemical Reactor), the Catalytic Cracker, the Assembly Line, the Large Chemical Reactor, the Precise Assembler, the Component Assembly Line and the Nanite Forge. Their controllers say so.\n\nFusion Reactors burn continuously at a fixed rate for their Mk, so they don't overclock at all."),
                page("Platinum-group metals",
                        "Platinum, palladium, cooperite, iridium and osmium ores don't simply spin apart: dissolve their crushed or purified ore (or its dust) in Aqua Regia (nitric acid and hydrochloric acid) in a Chemical Reactor.\n\nThe Platinum Group Solution gives up platinum as Ammonium Chloroplatinate (with Ammonium Chloride), then palladium as Palladium Salt (with ammonia); hydrogen reduces both to dust.\n\nThe undissolved residue gives Rhodium Sulfate (sulfuric acid; electrolyse it for rhodium), then Iridium Chloride (hydrochloric acid; hydrogen for iridium) and an Acidic Osmium Solution, which distils into Osmium and Ruthenium Tetroxide (hydrogen for each metal).",
                        () -> MachineMultiblocks.CHEM_DUSTS.get(ChemDust.AMMONIUM_CHLOROPLATINATE).get(), () -> MachineMultiblocks.CHEM_DUSTS.get(ChemDust.PLATINUM_GROUP_RESIDUE).get()),
                page("Rare earths",
                        "Monazite dissolves in sulfuric acid (a little thorium drops out); ammonia precipitates Rare Earth Hydroxide, which hydrochloric acid turns into Rare Earth Chloride Solution. Bastnasite goes straight into hydrochloric acid for the same solution.\n\nA Distillation Tower splits it into light, heavy and trace fractions, and an Electrolyzer frees the metals: lanthanum, cerium and neodymium; samarium, gadolinium and yttrium; and europium.\n\nSamarium makes the strongest magnets (Precision Servos), europium the optics' phosphor, yttrium the Quantum Lattice, gadolinium cheaper Control Rods, and cerium and lanthanum double the rocket kerosene and hydrazine as catalysts.",
                        () -> MachineItems.get(MachinePart.MAGNETIC_SAMARIUM_ROD)),
                page("The naquadah line",
                        "Crushed or purified naquadah ore dissolves in hydrofluoric acid (IV) into Naquadah-Rich Solution; the tailings left behind spin out osmium and titanium.\n\nA Centrifuge splits the solution into Naquadah Concentrate (hydrogen makes it naquadah dust and gives the acid back) and Enriched Naquadah Solution. Sulfuric acid splits that into Enriched Naquadah Sulfate (hydrogen: enriched naquadah dust) and Naquadria Solution (electrolyse it for naquadria).\n\nEnriched naquadah dust in naquadah fuel makes Enriched Naquadah Fuel: twice the EU in a Naquadah Reactor.",
                        () -> MachineMultiblocks.CHEM_DUSTS.get(ChemDust.NAQUADAH_CONCENTRATE).get()),
                page("Resonance Refinery",
                        "The Resonance Refinery (ZPM, a 5 x 5 x 5 shell) runs a whole ore chain in one step: %d crushed platinum, palladium, cooperite, iridium, osmium or naquadah ore in its acid gives every product the full chain would, for a fraction of the acid.\n\nA Programmed Circuit in its input chooses what it makes (it is never used up). Circuit 1 makes everything. Circuits 2 and up each focus on one product, in the order the recipe lists them: that one comes out at half as much again, for %d mB of helium plasma a run.\n\nSix products are more than its controller holds, so give it an Output Bus. It overclocks perfectly."
                                .formatted(16, 1000),
                        () -> MachineMultiblocks.CONTROLLER_ITEMS.get(IndustrialKind.RESONANCE_REFINERY).get()),
                page("Particle Cyclotron",
                        "The Particle Cyclotron (IV, a 5 x 5 x 5 shell) accelerates the gas it is fed into a beam: hydrogen gives protons, deuterium deuterons, helium alpha particles. What neutrons cannot do, charged particles can.\n\nProtons split lithium dust into helium-3 and helium; deuterons turn deuterium into tritium and hydrogen: both fuels for the Fusion Reactors, at five times the Centrifuge's share. Alpha particles build %d curium dust into a californium dust (LuV power).\n\nCalifornium dust in a Neutron Irradiator's Input Bus is its strongest neutron source: %d MeV a tick for %d seconds. It is highly radioactive."
                                .formatted(CyclotronBalance.BOMBARDMENTS.get(2).targetCount(), 20, 90),
                        () -> MachineMultiblocks.CONTROLLER_ITEMS.get(IndustrialKind.PARTICLE_CYCLOTRON).get()),
                page("Board factory and circuit line",
                        "The Circuit Board Factory (EV) etches any circuit board 16 at a time for about 60% of the materials. Fibre-reinforced, multilayer and neural boards need Naquadah Nanites in the input (never used up), and neural boards need a sterile cleanroom, as always.\n\nThe Circuit Assembly Line (IV) builds any circuit the Circuit Assembler can, in batches of up to 16 at a quarter of the time each. It needs that circuit's research on a card in its input: scan a sample of the circuit first.\n\nBoth overclock perfectly.",
                        machine(ProcessingMachineKind.CIRCUIT_ASSEMBLER)),
                page("Plasma Mixer and Plasma Forge",
                        "The Plasma Mixer (UV) mixes voltarium, stellarite, novium, quasarium and cosmolite from the same dusts as the Mixer, with twice the plasma (or naquadria), for twice the dust. At SV it also crushes naquadah, Iridosmine and stellarite together in helium plasma into Degenerate Matter, the best tool metal of all (it smelts at 9000 K).\n\nThe Plasma Forge (UV) smelts the hardest metals, everything needing 4500 K or more: 16 dusts in 2000 mB of helium plasma become 16 cool ingots at once, with no hot ingots and no Vacuum Freezer.\n\nBoth overclock perfectly.",
                        () -> MachineMultiblocks.CONTROLLER_ITEMS.get(IndustrialKind.PLASMA_FORGE).get()),
                page("Spacetime and the stars",
                        "The Spacetime Compressor (NV) presses 16 quasarium and 16 novium ingots in helium plasma, with Naquadah Nanites as its catalyst, into one Spacetime Ingot.\n\nThe Stellar Harness (QV) folds 4 Spacetime Ingots with stellarite and novium plates, quantum lattices and Quasar Circuits, with Quasarium Nanites as its catalyst, round a captive star: a Star Core.\n\nA Star Core, four Spacetime Ingots and four CV batteries make the Eternal Battery. Both machines overclock perfectly.",
                        () -> MachineMultiblocks.ETERNAL_BATTERY.get()),
                page("Oil grades and sour gas",
                        "Oil comes in grades. Light Crude Oil (most of all in deserts and savannas) distils to more light fuel and naphtha; Oil, the medium grade, is found most places; Heavy Crude Oil (most of all in swamps, jungles and badlands) and Raw Oil (the badlands' tar sands, and a little in swamps and jungles; bitumen presses to it) distil to mostly heavy fuel, and their Distillation Towers also give off Hydrogen Sulfide. Tar seeps show over many oil deposits, the heavy and raw ones most often.\n\nSour Natural Gas turns up a little all over the Overworld and more in the Nether. Wash it with water in a Chemical Reactor for natural gas and hydrogen sulfide. Hydrogen sulfide burned with oxygen leaves sulfur and water; with more oxygen and Programmed Circuit 1 it makes sulfuric acid.",
                        () -> ModItems.OIL_BUCKET.get()),
                page("Crucible and clay molds",
                        "Set a Crucible on a Burning Box and put metal in: ingots, nuggets, dust, plates, rods or ore. The box heats it (up to 1600 K) and each piece melts once the crucible is hot enough for its metal: tin and lead first, then silver, gold and copper. Iron and nickel need more than a crucible can give.\n\nTwo metals in an Alloy Smelter's ratio run together into the alloy: 3 copper to 1 tin is bronze, 3 copper to 1 zinc brass, 1 gold to 1 silver electrum.\n\nShape Unfired Ingot, Plate and Rod Molds from clay by hand (a clay ball in each hand, see Clay shaping) and fire them in a furnace or a Brick Kiln. Use a Ceramic Mold on the crucible while one metal is molten to cast an ingot (144 mB), plate (144 mB) or rod (72 mB); a mold lasts 32 pours. Sneak-right-click to take unmelted pieces back; with none left, it chips the metal out as nuggets (the way out of a mix that makes no alloy), and a broken crucible drops its metal as nuggets too.",
                        () -> MachineMultiblocks.CRUCIBLE_ITEM.get()),
                page("Burning Box",
                        "A Burning Box is a firebox: put solid fuel in it (a right-click, a hopper or a pipe), or pour in a liquid or gas fuel with a bucket or pipe (the Combustion and Gas Generators' fuels), and it heats the block on top of it.\n\nOn top can go a boiler (it boils as if its own fire burned), a furnace, smoker or blast furnace (kept lit without fuel of its own), or a Crucible. It only takes new fuel while that block wants heat; fuel already lit burns out.",
                        () -> MachineMultiblocks.BURNING_BOX_ITEM.get()),
                page("Steam multiblocks",
                        "Five steam multiblocks are hollow 3 x 3 x 3 cubes of Bronze Plated Bricks that run 8 recipes at once: the Steam Squasher (Compressor recipes), Steam Presser (Forge Hammer), Steam Separator (Centrifuge), Steam Purifier (Ore Washer) and Steam Blender (Mixer).\n\nAny brick can be a bus or a hatch. Pipe steam into one Input Hatch (a second holds the water or other fluid a recipe needs); they need no power and no maintenance. Bronze runs the recipes a bronze steam machine can (8 EU/t each). Build the whole shell of Solid Steel Casings instead and it runs at high pressure: 16 at once, LV recipes up to 32 EU/t.",
                        () -> MachineMultiblocks.CONTROLLER_ITEMS.get(IndustrialKind.STEAM_SQUASHER).get()),
                new GuideContent.MultiblockPage("Alloy Blast Smelter", MachineMultiblocks.ALLOY_BLAST_SMELTER_PATTERN.get(),
                        "An alloy's dusts in through Input Buses, the molten alloy out through Output Hatches."),
                page("Alloy Blast Smelter",
                        "The Alloy Blast Smelter (HV) takes the dust mix of any alloy (the Mixer's recipe: 3 copper and 1 tin, 6 iron with nickel, manganese and chrome, and the rest) and pours out the molten alloy, 144 mB for each dust the Mixer would have made. No mixing, no ingots, no melting in between: pipe it straight on to a Fluid Solidifier, a casting line or a Crucible's molds.\n\nLike the Electric Blast Furnace, its coils (the coolest counts) must reach the alloy's heat: bronze, brass and stainless steel (1700 K) on any coils, the hotter alloys only on better ones; alloys of 3000 K and over (tungstensteel and up) also want EV power.\n\nAlloys of three or four dusts that share one with another of as many (stainless steel, the superalloys, alnico and the rest) each take their own Programmed Circuit, as in the Mixer, so a bus holding both mixes makes the one you choose: the Alloys and superalloys page and the Index show each number, and the circuit selector stands in for the item. Permalloy takes circuit 1, so it is never invar.",
                        () -> MachineMultiblocks.ALLOY_BLAST_SMELTER_ITEM.get()),
                page("The food line",
                        "A Slicer (any tier) cuts bread into four slices, a porkchop into three rashers of bacon, a potato into slices and a pizza into four. A Microwave cooks: toast, bacon, pizza, bread from dough, and any of vanilla's meats and potatoes, faster than a furnace (which still cooks ours too).\n\nDough is Wheat Dust (flour) and water, in a Mixer or by hand with a water bucket. Put together by hand: a Bacon Sandwich (two toast and bacon), a Vegetable Sandwich (two slices, a carrot and a beetroot), a Raw Pizza (dough, bacon, a brown mushroom and a beetroot) and a Hearty Meal (a bowl, cooked beef, a baked potato, a carrot and peppercorns). The more work a food took, the longer it fills you: a pizza lends absorption, a hearty meal a little regeneration.\n\nDrinks: a Fluid Extractor squeezes apples into apple juice, and sweet berries into berry juice on circuit 1 (its circuit selector will do). A Brewery on circuit 1 steeps wheat into wort. Left in a Fermentation Barrel they become cider, berry wine and beer in half a day, and vinegar a day after that; a Fluid Canner bottles them. A Distillery filters seed oil into cooking oil (a Chemical Bath fries potato slices in it) and turns vinegar back into acetic acid.",
                        () -> FoodBlocks.food(FoodKind.PIZZA), () -> FoodBlocks.FERMENTATION_BARREL_ITEM.get()),
                new GuideContent.MultiblockPage("Greenhouse", FarmBlocks.GREENHOUSE_PATTERN.get(),
                        "Any glass will do for the walls and roof; the soil block sits in the middle of the first layer."),
                page("Greenhouse",
                        "The Greenhouse (MV) grows what you plant in its Input Bus, and never uses it up: a vanilla seed, a Seed Bag (its genes count: growth makes each cycle quicker, gain makes it give more) or a sapling. It drinks %1$d mB of water a cycle from an Input Hatch; Fertilizer or bone meal in the bus doubles the harvest, one a cycle.\n\nA resource crop grows only over its metal, as in the field: put an ore or storage block of that metal in the bus as well. A tree gives %2$d logs a cycle and whatever its leaves would drop (saplings, sticks, apples)."
                        .formatted(500, 6),
                        () -> FarmBlocks.GREENHOUSE_ITEM.get()),
                new GuideContent.MultiblockPage("Mob Farm", FarmBlocks.MOB_FARM_PATTERN.get(),
                        "A hollow chamber of Mob Farm Casings."),
                page("Mob Farm",
                        "The Mob Farm (HV) puts a spawn egg in its Input Bus to work: every %d ticks it gives what that mob drops when it dies, rolled from the mob's own loot. No mob ever appears, and the egg is never used up. It will not take a boss (the Wither, the Ender Dragon, the Warden)."
                                .formatted(200),
                        () -> FarmBlocks.MOB_FARM_ITEM.get()),
                page("Crates, tanks and the Safe",
                        "Crates hold 27 (wooden), 54 (bronze) or 81 (steel) stacks, and keep them when broken: the crate drops as one item with everything inside, so a full crate moves in one trip. Hoppers and pipes reach them like a chest.\n\nA multiblock tank is a hollow box of Tank Casings, from %1$d x %1$d x %1$d to %2$d x %2$d x %2$d, with glass anywhere in the walls to see the level, and a Tank Valve set in one wall. Each block of the inside holds %3$d buckets in a Wooden Tank (cold liquids only) or %4$d in a Steel Tank (anything). Pipes and buckets use the valve; right-click it with an empty hand for its size and contents. Break a wall and the tank keeps its fluid but takes no more until it is whole again.\n\nA Safe holds 27 stacks and opens only for whoever placed it (and operators). Nobody else can open or break it, and no hopper or pipe reaches in. If something else breaks a full safe anyway, it drops still locked to its owner, wherever it is placed again. The server config can unlock every safe."
                                .formatted(3, 9, TankKind.WOODEN.perBlock / 1000, TankKind.STEEL.perBlock / 1000),
                        () -> StorageBlocks.CRATE_ITEMS.get(CrateTier.STEEL).get(), () -> StorageBlocks.TANK_VALVE_ITEMS.get(TankKind.STEEL).get(), () -> StorageBlocks.SAFE_ITEM.get()),
                page("Fluid Silo",
                        "The Fluid Silo stores far more than a tank, and many fluids at once. Stack %1$d to %2$d Silo Cores in a column and ring each with eight Silo Casings (glass may stand in for any wall block, not the caps), then cap the column top and bottom with a 3 x 3 of casings. Set a Fluid Silo Controller anywhere in the shell, and Silo Valves wherever pipes should reach it.\n\nThe cores set the size: Basic %3$s B, Improved %4$s B, Advanced %5$s B, Elite %6$s B, Ultimate %7$s B, added up. Up to %8$d different fluids share that space, each coming and going through the controller or any valve.\n\nRight-click the controller for what it holds. Sneak-right-click it to void excess: once full, more of a fluid it already holds is taken and let go, so a line into it never backs up (a fluid it does not hold is never voided). Break the shell and the silo keeps its fluids, but takes no more until it is whole again. The fluids are in the controller: break that and they are gone."
                                .formatted(1, 12, String.format(Locale.ROOT, "%,d", SiloTier.BASIC.millibuckets / 1000L), String.format(Locale.ROOT, "%,d", SiloTier.IMPROVED.millibuckets / 1000L), String.format(Locale.ROOT, "%,d", SiloTier.ADVANCED.millibuckets / 1000L), String.format(Locale.ROOT, "%,d", SiloTier.ELITE.millibuckets / 1000L), String.format(Locale.ROOT, "%,d", SiloTier.ULTIMATE.millibuckets / 1000L), 16),
                        () -> StorageBlocks.SILO_CONTROLLER_ITEM.get(), () -> StorageBlocks.SILO_CORE_ITEMS.get(SiloTier.ULTIMATE).get()),
                page("Forging Anvil",
                        "Lay ingots or plates on a Forging Anvil (right-click) and strike it with a Hammer. Where you strike decides the work: the top beats an ingot into a plate (sneak to forge two ingots into a double ingot), the horn end bends a plate into a curved plate, the other sides beat a plate out into three foil.\n\nIt gives more than the crafting grid (a plate from one ingot, not two) but takes strikes, hammer durability and wear: after 512 strikes the anvil cracks apart. A metal is only worked into shapes it has.",
                        () -> MachineMultiblocks.FORGING_ANVIL_ITEM.get()),
                page("Hand stations",
                        "Before power, four stations do the gentlest recipes of four machines by hand. Put items in with a right-click (a bucket fills or empties the tank), right-click with an empty hand to work it, and sneak-right-click to take everything back. What it makes pops out on top; fluids go into its tank.\n\nSifting Table: the Sifter's recipes, gems out of ore. Mixing Bowl: the Mixer's simple recipes, and bearing bronze from 7 copper, 1 tin and 1 lead dust without the Mixer's circuit. Juicer: seed oil and other gentle Fluid Extractor recipes. Bathing Pot: fill it with a bath fluid and put the item in; it soaks by itself at half the Chemical Bath's speed.",
                        () -> MachineMultiblocks.HAND_STATION_ITEMS.get(HandStation.SIFTING_TABLE).get()),
                page("Chisel, Tongs and the Sharpening Wheel",
                        "A Chisel dresses stone into its next form: stone into stone bricks and then chiseled; granite, andesite and diorite into polished; marble, limestone, slate and the other rocks into polished and then bricks.\n\nTongs in either hand let you carry hot ingots without being burned.\n\nA Sharpening Wheel puts an edge back on a worn tool: use the tool on it with a plate of the tool head's metal in your inventory, and it gets a quarter of its durability back.",
                        () -> MachineMultiblocks.TONGS.get()),
                page("Washing ore in a cauldron",
                        "Before you have an Ore Washer, a water cauldron does the job: use a stack of crushed ore on it, or throw the stack in, and it comes out as purified ore. Each stack washed uses one level of the cauldron's water, so keep it topped up.\n\nPurified ore grinds into cleaner dust than crushed ore.",
                        () -> Items.CAULDRON),
                page("Prospecting Pan and Sluice Box",
                        "Rivers hide three rich beds: Auriferous Gravel (gold nuggets and tiny gold dust), Tinstone Gravel (crushed cassiterite and tiny tin dust) and Black Sand (magnetite dust and iron nuggets). Plain gravel gives the odd flint and fleck of metal, plain sand a little clay and gold.\n\nUse a Prospecting Pan on a bed to wash a panful out of it; plain gravel or sand needs water beside or above it. Standing in water, use it on the air to wash a gravel or sand from your other hand. A pan takes a second between washes and a point of wear each; a rich bed is worked out to plain gravel or sand one wash in %d, and plain gravel or sand is used up one wash in three.\n\nA Sluice Box washes the gravel and sand put in it by itself, one every %d seconds, into %d slots of finds. Running water beside or over it keeps it going; without, it drinks %d mB of water a wash from its tank. Use it empty-handed to take the finds, or draw them off with a hopper or pipe. The stray gold in plain gravel, sand and black sand turns up half as much again in rivers and three times as often in the badlands."
                                .formatted(Math.round(4.0f), 15, 6, 250),
                        WorkshopBlocks.PAN, WorkshopBlocks.SLUICE_BOX_ITEM),
                page("Boiler scale",
                        "Boiling plain water leaves scale in a boiler, and scale cuts the steam it makes from the same heat, down to a third when it is thick (about a hundred buckets of water). Distilled Water leaves none: feed your boilers from a Distillery (water in, the same amount of Distilled Water out) and they stay clean. A Large Steam Turbine also gives some of its steam back as Distilled Water. Large Boilers scale the same way.\n\nA Solar Boiler also calcifies slowly in the sun whatever you feed it, down to a third after about ten days of sunshine.\n\nTo clean one, sneak-right-click it with a Hammer (it costs the hammer 8 durability), or break it and place it again. Its info shows the scale and the steam it has left.",
                        () -> ModItems.SOLAR_BOILER.get()),
                page("Steam vents",
                        "Every steam machine lets its spent steam out of its top. Keep it clear: anything solid on top stops the machine (its info says \"Vent blocked\"), so don't stack steam machines.\n\nWhile it works the vent puffs steam every second, and it scalds whatever stands on the machine (%d damage a puff; the hazards setting turns the scalding off)."
                                .formatted(4),
                        () -> ModItems.STEAM_MACHINES.get(MachineKind.MACERATOR).get()),
                page("Steam Extractor, Centrifuge and Rock Breaker",
                        "Three more steam machines, like the Steam Alloy Smelter: they run their electric machine's recipes on steam, 2 mB of steam an EU. The bronze ones manage the gentle recipes (up to 8 EU/t): every extractor recipe and most centrifuge ones. The High Pressure (steel) versions work like LV machines.\n\nThe Steam Rock Breaker needs a water source and a lava source against its sides and a sample of the stone to make in its input (kept), like the electric one. Pipe steam into any of them from a boiler.",
                        () -> MachineMultiblocks.STEAM_PROCESSOR_ITEMS.get("steam_centrifuge").get()),
                page("Tool heads",
                        "Every tool is its head on a handle. Hammer heads are six ingots round a hammer; wrench tips, file heads and saw blades are plates worked with a hammer (and a file for the saw). Put a head on a stick for the tool; a pickaxe, shovel, axe or hoe head goes on two sticks.\n\nThe screwdriver is an iron tip on a stick. Electric drills, chainsaws and the buzzsaw are built round a drill head, a chainsaw head or a buzzsaw blade of their tier's metal.\n\nThat head wears as the tool works (it lasts %d uses for every point of its metal's tool durability; the tooltip shows what is left). A worn-out head is gone: the tool keeps its charge but does nothing until you craft it with a new head of its kind, and a head you swap out comes back as worn as it was. Any tool metal's head fits: a better one lasts longer and mines faster, within the tool's tier; a lesser one mines slower and no harder than its metal."
                                .formatted(2),
                        () -> MachineMultiblocks.TOOL_PARTS.get("steel_hammer_head").get(), () -> MachineMultiblocks.TOOL_PARTS.get("steel_drill_head").get()),
                page("Silicon: boule to wafer",
                        "1. Electric Blast Furnace: 8 quartz dust + 4 coal dust = 1 Monocrystalline Silicon Boule. 900 ticks, 120 EU/t, 1784 K (cupronickel coils are enough).\n\n2. Cutting Machine: 1 boule + 100 mB water = 16 Silicon Wafers. 400 ticks, 30 EU/t.\n\n3. Lathe: turn gems into lenses (MV). Ruby, sapphire, emerald, green sapphire, diamond.",
                        part(MachinePart.SILICON_BOULE), part(MachinePart.SILICON_WAFER), part(MachinePart.RUBY_LENS), part(MachinePart.DIAMOND_LENS)),
                page("Silicon: wafer to chip",
                        "4. Laser Engraver: 1 wafer with a lens in the second slot. The lens picks the chip:\nRuby: Integrated Logic Circuit wafer (400 ticks, 30 EU/t, LV).\nSapphire: RAM wafer (600 ticks, 120 EU/t, MV).\nEmerald or green sapphire: NAND wafer (MV).\nDiamond: CPU wafer (900 ticks, 480 EU/t, HV).\n\n5. Cutting Machine: 1 engraved wafer + 50 mB water = 8 chips (200 ticks, 30 EU/t).\n\n6. Circuit Assembler, with solder: Good circuits take ILC chips; Advanced take ILC + RAM; Elite take CPU + RAM; Master take CPU + NAND. Elite and Master need a cleanroom.",
                        machine(ProcessingMachineKind.LASER_ENGRAVER), part(MachinePart.ILC_WAFER), part(MachinePart.CPU_WAFER), part(MachinePart.CPU_CHIP))));
    }

    /**
     * Icon for a processing machine: always the LV variant of the kind. Because the lookup sits
     * inside the returned lambda, nothing is read from ModItems.PROCESSING_MACHINES when chapter()
     * builds its pages. A missing tier or kind therefore only shows up when the icon is first
     * asked for, not when the chapter is created.
     */
    private static Supplier<? extends ItemLike> machine(ProcessingMachineKind kind) {
        // The map is walked by tier, then by kind, then through the registered entry's get().
        // Since VoltageTier.LV is fixed, pages that describe machines up to higher tiers still
        // show the LV block.
        return () -> ModItems.PROCESSING_MACHINES.get(VoltageTier.LV).get(kind).get();
    }

    /**
     * Same deferred pattern for parts such as shapes, molds, lenses and wafers: MachineItems.PARTS
     * is indexed by the part, and the entry's get() runs only when the supplier is called. Each
     * call makes a fresh lambda, so two pages naming the same part hold separate but equivalent
     * suppliers.
     */
    private static Supplier<? extends ItemLike> part(MachinePart part) {
        return () -> MachineItems.PARTS.get(part).get();
    }

    @SafeVarargs
    private static GuideContent.TextPage page(String title, String text, Supplier<? extends ItemLike>... icons) {
        // List.of keeps the icons in the order given and throws NullPointerException on a null
        // element. A page called with no icons, as for "Perfect overclocking", receives an empty
        // list.
        return new GuideContent.TextPage(title, List.of(icons), text);
    }

    /**
     * Private and empty so no instance can be created; chapter() is the only public member.
     */
    private MachinesTwoChapter() {
    }
}
