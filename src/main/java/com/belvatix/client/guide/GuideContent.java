/*
 * Builds the guide book's full table of contents as plain data: chapters made of pages, each page
 * either prose with item icons or prose shown over a multiblock structure pattern. Many chapters
 * are written inline in chapters(), and the rest come from other classes' static chapter(), page()
 * or similar factories, placed into the same list in reading order. Some numbers in the prose are
 * literals and others are formatted from balance fields and static methods at build time. Icons
 * are held as suppliers, so item lookups happen when a supplier is called, not when the list is
 * built.
 */
package com.belvatix.client.guide;

import com.belvatix.blockentity.CombustionGeneratorBlockEntity;
import com.belvatix.blockentity.LargeTurbineBlockEntity;
import com.belvatix.blockentity.ParallelArrayBlockEntity;
import com.belvatix.blockentity.hatch.ItemBusBlockEntity;
import com.belvatix.client.cover.MeterCoverCodex;
import com.belvatix.client.qol.QolCodex;
import com.belvatix.client.remote.RemoteCodex;
import com.belvatix.client.tidy.TidyCodex;
import com.belvatix.cover.CoverType;
import com.belvatix.energy.CableType;
import com.belvatix.energy.VoltageTier;
import com.belvatix.fluid.FluidKind;
import com.belvatix.fluid.PipeType;
import com.belvatix.item.ElectricArmorItem;
import com.belvatix.item.UpgradeItem;
import com.belvatix.machine.BoilerKind;
import com.belvatix.machine.CoilTier;
import com.belvatix.machine.DrillingRigTier;
import com.belvatix.machine.ElectricBalance;
import com.belvatix.machine.ElectricKind;
import com.belvatix.machine.FluidDeposits;
import com.belvatix.machine.FusionMark;
import com.belvatix.machine.MachineKind;
import com.belvatix.machine.PowerBalance;
import com.belvatix.machine.ProcessingMachineKind;
import com.belvatix.machine.RotorMaterial;
import com.belvatix.machine.TurbineKind;
import com.belvatix.material.Form;
import com.belvatix.material.Materials;
import com.belvatix.material.OreVein;
import com.belvatix.multiblock.MultiblockPattern;
import com.belvatix.multiblock.Multiblocks;
import com.belvatix.nature.NatureBlocks;
import com.belvatix.registry.MachineMultiblocks;
import com.belvatix.registry.ModItems;
import com.belvatix.registry.PowerRegistry;
import com.belvatix.tool.ToolHead;
import com.belvatix.tool.ToolKind;
import com.belvatix.wild.WildBlocks;

import java.text.DecimalFormat;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.item.Items;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.level.ItemLike;

/** The guide book's chapters. */
public final class GuideContent {

    /**
     * Plain text with no format placeholders. It uses the same double newline paragraph break as
     * every page body built in chapters().
     */
    public static final String WELCOME = "Welcome to Techy Techy: a journey from knapped rock tools and "
            + "bronze steam machines to high-voltage automation and the far worlds.\n\n"
            + "Pick a chapter on the left. Every number in this book is the real value the mod uses.\n\n"
            + "Tip: with JEI installed, press R on any item to see how it is made, or U to see what it is used "
            + "for. Machine recipes have their own tabs.";

    /** Layout of the contents list. */
    public static final int CONTENTS_TITLE_ROOM = 87;
    /**
     * Pairs with CONTENTS_TITLE_ROOM as a value for the contents list. Both are compile-time int
     * constants, so Java copies their values into any class that reads them, and changing one
     * means recompiling those readers too.
     */
    public static final int CONTENTS_ROW = 17;

    /** Burn time of a block of coal, in ticks. */
    public static final int COAL_BLOCK_BURN_TICKS = 16000;

    /** One piece of the guide: prose with item icons, or prose over a multiblock structure. */
    public sealed interface Page permits TextPage, MultiblockPage {}

    /** Plain prose with item icons. */
    public record TextPage(String title, List<Supplier<? extends ItemLike>> icons, String text) implements Page {}

    /** Prose over the structure renderer. */
    public record MultiblockPage(String title, MultiblockPattern pattern, String text) implements Page {}

    /**
     * One entry in the contents list, made of a title, an icon supplier and its pages in display
     * order. Text and multiblock pages can be mixed freely: the Blast Furnace chapter starts with
     * a MultiblockPage and follows it with text pages. The record keeps whatever list it is given.
     * Every list built in chapters() comes from List.of, which is unmodifiable and rejects null
     * elements.
     */
    public record Chapter(String title, Supplier<? extends ItemLike> icon, List<Page> pages) {}

    @SafeVarargs
    private static TextPage text(String title, String text, Supplier<? extends ItemLike>... icons) {
        // The parameter order here is title, text, icons, but the record's order is title, icons,
        // text, so this helper swaps them back. List.of copies the varargs array into an
        // unmodifiable list in call order; on the first Getting Started page that order is rock,
        // rock pick, stick. Passing no icons gives an empty list, as on the "What each one does"
        // and "How bad it gets" pages. A null supplier throws a NullPointerException while the
        // chapters are being built, not when the page is drawn.
        return new TextPage(title, List.of(icons), text);
    }

    /**
     * Builds a new list on every call with no caching, so each call re-evaluates every formatted
     * figure and calls every external chapter factory again. A changed balance value therefore
     * shows up on the next call. Derived numbers use int division, which truncates. For example,
     * the boiler heat-up is 1000 / heatRate / 20, so a heatRate of 3 gives 333 ticks and then 16
     * seconds, not 16.65. Likewise the rotor lifetime is durability / 3600, so a durability of
     * 5400 shows as 1 hour.
     */
    public static List<Chapter> chapters() {
        // String.formatted binds only to the literal directly before it, not to the whole
        // concatenation. In the Cleanroom text, "%d EU/t). ".formatted(30) fills in 30, and the
        // later "5%" and "100%" in a separate, unformatted literal print as written. Inside a
        // formatted literal a percent sign must be written %%, as in the rotor page's "100%%". The
        // Bronze Rotor figure is 2.0 / efficiency through the "0.##" format, so an efficiency of
        // 0.8 prints as 2.5 mB. The exhaust port text reads array indexes 0 and 7 for LV and UV,
        // so that array needs at least eight entries.
        return List.of(
            new Chapter("Getting Started", ModItems.FORGE_HAMMER, List.of(
                text("Day one: rocks and sticks",
                    "You start with nothing but your hands. Look at the "
                    + "ground: Loose Rocks lie about everywhere, and Loose Sticks in forests, taiga, jungles, savannas and "
                    + "swamps (elsewhere, leaves drop sticks). Right-click them to pick them up.\n\n"
                    + "Knap your first tools: hold a rock in each hand and right-click. Choose a head: Rock Pick Head "
                    + "(3 rocks), Rock Hatchet Head (2), Rock Knife Blade (1), Rock File Head (2), Rock Spade Head (2), "
                    + "Rock Hoe Head (2) or Rock Spearhead (2). Then hold right-click to knock the rocks together until the "
                    + "head breaks free. Letting go early costs nothing.\n\n"
                    + "Put the head on top of a stick in your own 2x2 grid to make the Rock Pick, Rock Hatchet, Rock Knife, Rock File, Rock "
                    + "Spade, Rock Hoe or Rock Spear. There are no wooden tools: these are your first. With them you can mine stone and "
                    + "coal, fell trees, dig, till and cut Dry Bark for tinder. The Rock File works like a metal file (rods, "
                    + "screws, sharpening) but wears out fast.\n\n"
                    + "The Rock Spear reaches further than a sword. Hold right-click and let go "
                    + "to throw it, then walk over it to pick it back up.\n\n"
                    + "Two flint in your hands knap the same heads sharper: half as many uses again and a quicker dig, but still wooden tier. Two obsidian knap only a knife blade "
                    + "or a spearhead: they hit hardest and chip fastest.\n\n"
                    + "A Hammerstone (2 rocks) stays in the crafting grid like the Forge Hammer: "
                    + "stone to cobble, cobble to gravel, gravel to sand, two gravel to flint, and crushed ore to dust. "
                    + "Then turn the page for your first real tools.",
                    () -> NatureBlocks.ROCK.get(), () -> NatureBlocks.ROCK_TOOLS.get("rock_pick").get(), () -> Items.STICK),
                text("Clay shaping",
                    "Clay is shaped like rocks are knapped. Hold a clay ball in each hand "
                    + "(any clay: plain, or the coloured clays from the pits) and right-click, choose a shape, then hold "
                    + "right-click to press and pinch it into shape.\n\n"
                    + "Shapes: Unfired Ingot Mold (4 clay), Unfired Plate Mold (6), Unfired Rod Mold (2) and Unfired Jug (5).\n\n"
                    + "Wet clay is not finished: fire it in a furnace or a Brick Kiln (a Drying Rack in the sun works too, slowly). "
                    + "The molds become Ceramic Molds for pouring from a Crucible, and the jug a Ceramic Jug that holds two buckets.",
                    () -> Items.CLAY_BALL, PowerRegistry.UNFIRED_JUG, PowerRegistry.CERAMIC_JUG),
                text("Your first tools",
                    "Two crafting tools stay in the crafting grid and lose 1 durability per craft:\n\n"
                    + "Forge Hammer: 6 iron ingots + 1 stick. Hammer on top of 2 ingots makes a plate. Hammer + an ore "
                    + "block makes its raw ore (or gem): mined ores drop themselves, and Fortune does nothing to them. "
                    + "A Macerator gets 2 crushed ores from each.\n\n"
                    + "Mortar: 2 flint + 3 stone. Mortar + ingot (or raw ore) makes 1 dust.\n\n"
                    + "Wire Cutter: iron plates, a file and sticks. Wire Cutter + plate makes 1 cable.",
                    ModItems.FORGE_HAMMER, ModItems.MORTAR, ModItems.WIRE_CUTTER),
                text("Vanilla tools and blocks",
                    "Vanilla's own tools and blocks are made from our parts, "
                    + "each at the point where you need it (the built-in \"progression recipes\" pack; a server can turn "
                    + "it off with /datapack).\n\n"
                    + "Wood the hard way: a log gives 2 planks by hand, 4 with a saw and 6 in a Cutting "
                    + "Machine; 2 planks give 2 sticks (4 with a saw). Fences, doors, trapdoors, signs and ladders give "
                    + "fewer.\n\n"
                    + "Stone age: a crafting table, chest and furnace each take a flint; stone tools a flint edge. Coal "
                    + "and charcoal give 2 torches, coal coke 4, and a bucket of creosote with 8 sticks 16.\n\n"
                    + "Sand no longer smelts into glass in a furnace: grind it into glass dust (mortar or Macerator) and "
                    + "smelt that, or fire it in a Brick Kiln. Bread is baked from flour (wheat ground with a mortar or Macerator), not crafted. "
                    + "Paper is 1 from 3 sugar cane by hand; a Chemical Bath makes it from wood pulp. Metal blocks come only from a "
                    + "Compressor (breaking one back into ingots is still by hand). Flint and steel takes a steel ring; "
                    + "arrows are 2 from flint, 4 with steel bolt heads. "
                    + "Hammers, wrenches, files and saws are repaired on an anvil with plates of their head's metal. A "
                    + "bucket of creosote burns in a furnace (you keep the bucket).\n\n"
                    + "Old chests hold salvage: dungeons, mineshafts, village smithies, temples and shipwrecks some bronze, "
                    + "tin and steel, plates, tin cable, rubber, fluid cells and now and then a Basic Circuit or LV Motor; "
                    + "strongholds and end cities aluminium and stainless steel plates, copper cable and better circuits.\n\n"
                    + "Iron age: iron and gold tools, armour, buckets, hoppers, pistons, rails, bars and lanterns take "
                    + "plates and rods, with the hammer and file. By hand 2 ingots make a plate and 6 glass 8 panes; a "
                    + "Bender and a Cutting Machine do better.\n\n"
                    + "With steel: blast furnace, anvil, smithing table and enchanting table, and diamond tools on steel rods. "
                    + "Repeaters and comparators take redstone alloy. Netherite needs titanium plates and an Elite Circuit, "
                    + "the beacon an EV Field Generator.",
                    () -> Items.CRAFTING_TABLE, () -> Items.IRON_PICKAXE, () -> Items.ANVIL),
                text("Plates, dusts and alloys",
                    "Plates and dusts are the building blocks of every machine.\n\n"
                    + "Bronze dust: 3 copper dust + 1 tin dust makes 4 bronze dust. Smelt it into bronze ingots.\n\n"
                    + "Steel dust: 1 iron dust + 2 coal or charcoal. Steel dust only smelts in a blast furnace "
                    + "(vanilla or electric).\n\n"
                    + "Nuggets and ingots convert both ways, and 9 ingots make a storage block.",
                    () -> ModItems.MATERIAL_ITEMS.get(Materials.BRONZE).get(Form.PLATE).get(),
                    () -> ModItems.MATERIAL_ITEMS.get(Materials.STEEL).get(Form.DUST).get(),
                    () -> ModItems.STORAGE_BLOCK_ITEMS.get(Materials.BRONZE).get()),
                text("Info display and settings",
                    "Look at any Techy Techy machine, tank or hatch: a panel at the top of the screen shows its energy, "
                    + "progress and fluids.\n\n"
                    + "Working machines make quiet sounds.\n\n"
                    + "Every setting is on the settings screen (Mods, Techy Techy, Config), with a search box at the "
                    + "top. Tools, weapons and power tools are drawn as 3D models in your hand, dropped and in item frames (3D held items, in Graphics; the inventory keeps the flat picture). World rules such as explosions, cable burning, "
                    + "machine speed and machine sounds live in config/belvatix-server.toml; on a server only operators can change them, in singleplayer you can.",
                    ModItems.GUIDE_BOOK),
                text("Milestones",
                    "Your advancements open right here in the Codex: press the advancements "
                    + "key (L by default) or click the rosette tab under the map tab. Drag to look around, hover an "
                    + "advancement for its progress, and pick a tree from the tabs along the bottom of the page. Ours come "
                    + "in six tabs: First Days (stone, bronze and steam), Electric Age (LV to HV), Industry (EV to LuV "
                    + "and the great multiblocks), Space (rockets and every world), Endgame (ZPM and beyond) and Lore "
                    + "(the Codex, the notes and the Ferrant's ruins).\n\n"
                    + "Each tab follows the climb in order, so when you are unsure what comes next, look at what is "
                    + "still dark there. Tier milestones are goals; the biggest steps are challenges and pay a little "
                    + "experience. Multiblocks count when they form with you nearby.",
                    ModItems.GUIDE_BOOK))),
            WorldgenChapter.chapter(),
            RuinsChapter.chapter(),
            new Chapter("Early Game", ModItems.COKE_OVEN, List.of(
                text("Before steam",
                    "Flint tools are as good as stone; bronze tools as good as iron.\n\n"
                    + "3 clay and 2 sand make 3 Unfired Coke Oven Bricks: smelt them, and 4 bricks make a block of Coke "
                    + "Oven Bricks.\n\n"
                    + "A clay ball and a brick make 2 Fire Clay: smelt it into Firebricks, 4 to a block.\n\n"
                    + "No power is needed for anything in this chapter.",
                    () -> ModItems.EARLY_TOOLS.get("flint_pickaxe").get(),
                    () -> ModItems.EARLY_TOOLS.get("bronze_pickaxe").get(), ModItems.COKE_OVEN_BRICK, ModItems.FIREBRICK),
                new MultiblockPage("Coke Oven", Multiblocks.COKE_OVEN,
                    "Coal becomes Coal Coke (45 s) and logs become charcoal, and the oven collects Creosote.\n\n"
                    + "Take creosote out with an empty bucket, or pipe it away. A creosote bucket soaks 8 planks into "
                    + "Treated Planks.\n\n"
                    + "Coke burns twice as long as coal.\n\n"
                    + "To automate it, build Coke Oven Hatches into the walls in place of bricks: pipes put coal "
                    + "and logs in and take coke, charcoal and creosote out through any side, and each hatch also "
                    + "pushes the products into a chest or tank beside it."),
                new MultiblockPage("Primitive Blast Furnace", Multiblocks.PRIMITIVE_BLAST_FURNACE,
                    "Your first steel: an iron ingot or iron dust with 1 coal coke (75 s), or 2 coal "
                    + "or charcoal (90 s).\n\n"
                    + "Leaves ash behind. A block of iron with a block of coke makes a block of steel.\n\n"
                    + "The iron goes in the top slot and the fuel in the bottom one; a hopper or pipe sorts them "
                    + "for you."),
                new MultiblockPage("Brick Kiln", MachineMultiblocks.BRICK_KILN_PATTERN.get(),
                    "A hollow 3 x 3 x 3 cube of Bricks, the controller in the middle of the front "
                    + "face. It needs no fuel and no power, and fires four at a time in 10 seconds: clay balls "
                    + "into bricks, clay blocks into terracotta, fire clay into firebricks, sand into glass, "
                    + "cobblestone into stone, stone into smooth stone and netherrack into nether bricks."),
                new MultiblockPage("Primitive Water Pump", Multiblocks.PRIMITIVE_PUMP,
                    "Gathers %d mB of water a tick with no power: twice that in oceans and rivers, "
                    .formatted(10)
                    + "half as much again in jungles and swamps, a quarter in deserts, badlands and savannas, and none "
                    + "in the Nether or the End. Rain adds half again.\n\n"
                    + "It pushes water into pipes, tanks and boilers beside it."),
                text("Charcoal pile",
                    "Place ordinary wood logs (oak, spruce, birch... as blocks, straight from a "
                    + "tree) in a pile of up to %d, cover every open side with dirt or grass, and put the "
                    .formatted(512)
                    + "Charcoal Pile Igniter against the pile.\n\n"
                    + "Light the igniter with flint and steel. After %d seconds, plus a second per log, "
                    .formatted(30)
                    + "the logs turn into Brittle Charcoal. Break it for 1 to 3 charcoal.\n\n"
                    + "If the pile is opened while it burns, the fire goes out.",
                    ModItems.CHARCOAL_PILE_IGNITER, ModItems.BRITTLE_CHARCOAL),
                text("More boilers",
                    "High Pressure Coal Boiler: steel; twice the steam of the small one.\n\n"
                    + "Lava Boiler: burns lava buckets or piped lava.\n\n"
                    + "Solar Boiler: free steam in full sunlight, slowly. Nothing may block the sky above it.\n\n"
                    + "High Pressure steam machines are twice as fast but use twice the steam.",
                    ModItems.HIGH_PRESSURE_COAL_BOILER, ModItems.LAVA_BOILER, ModItems.SOLAR_BOILER),
                text("Geothermal Boiler",
                    "The mountains run warm underneath: look for Thermal Springs (steaming pools in the rock) "
                    + "and Fumarole Vents (cracks breathing steam and sulfur).\n\n"
                    + "A Geothermal Boiler set against one burns nothing. Fill it with water (a bucket, or a pipe) and each "
                    + "spring or vent touching one of its faces gives %d mB of steam a tick, up to %d with two or more. That is "
                    .formatted(3, 6)
                    + "less than a Small Coal Boiler, but it never needs feeding, day or night.\n\n"
                    + "It pushes steam into the machines and pipes beside it. With no hot ground next to it, it simply sits cold.",
                    () -> WildBlocks.GEOTHERMAL_BOILER_ITEM.get(), () -> WildBlocks.THERMAL_SPRING_ITEM.get(),
                    () -> WildBlocks.FUMAROLE_VENT_ITEM.get()),
                text("Steam multiblocks",
                    "Steam Furnace and Steam Alloy Smelter work like the other steam machines. "
                    + "The alloy smelter makes bronze from 3 copper and 1 tin.\n\n"
                    + "Steam Grinder and Steam Oven are multiblocks of Bronze Plated Bricks that run up to %d recipes "
                    .formatted(8)
                    + "at once. Feed them steam through an Input Hatch.",
                    () -> ModItems.STEAM_MACHINES.get(MachineKind.FURNACE).get(),
                    ModItems.STEAM_ALLOY_SMELTER, ModItems.STEAM_GRINDER, ModItems.STEAM_OVEN))),
            HearthChapter.chapter(),
            new Chapter("Steam Age", ModItems.SMALL_COAL_BOILER, List.of(
                text("Small Coal Boiler",
                    "Burns any furnace fuel and turns water into steam.\n\n"
                    + "Fill it with water: right-click with a water bucket, or pipe water in.\n\n"
                    + "It takes about %d seconds to heat up. Steam starts at %d%% heat and flows faster the hotter "
                        .formatted(1000 / BoilerKind.SMALL_COAL.heatRate / 20, 10)
                    + "it gets, up to %d mB per tick.\n\n"
                        .formatted(BoilerKind.SMALL_COAL.maxSteamPerTick)
                    + "1 mB of water becomes %d mB of steam.\n\n".formatted(160)
                    + "DANGER: if the boiler runs out of water while hot, the GUI shows \"Boiled dry!\". "
                    + "Adding water then makes it EXPLODE. Let it cool down first (below %d%% heat it is safe). "
                        .formatted(10)
                    + "The explosions setting turns this off: the boiler just cools.",
                    ModItems.SMALL_COAL_BOILER),
                text("Steam machines",
                    "Place steam machines touching the boiler, or connect them with fluid pipes. "
                    + "Each uses %d mB of steam per tick while working. One boiler at full heat runs two machines.\n\n"
                        .formatted(8)
                    + "Steam Macerator: ore to crushed ore, ingots to dust.\n\n"
                    + "Steam Compressor: 4 sand to sandstone, 9 ingots to a block.\n\n"
                    + "Steam Forge Hammer: 3 ingots to 2 plates.\n\n"
                    + "Hoppers work: items go in from the sides and come out of the bottom. Keep the top clear: "
                    + "the spent steam vents there, and a hopper or any solid block on top stops the machine.",
                    () -> ModItems.STEAM_MACHINES.get(MachineKind.MACERATOR).get(),
                    () -> ModItems.STEAM_MACHINES.get(MachineKind.COMPRESSOR).get(),
                    () -> ModItems.STEAM_MACHINES.get(MachineKind.FORGE_HAMMER).get()))),
            new Chapter("Fluids & Pipes", () -> ModItems.PIPES.get(PipeType.BRONZE).get(), List.of(
                text("Fluid pipes",
                    "Pipes carry steam, water and fluids from other mods. They connect to each other "
                    + "and to anything with a tank.\n\n"
                    + "Boilers, pumps, machine output tanks and Steel Tanks push their fluid into every tank "
                    + "reachable through the pipes, sharing it evenly.\n\n"
                    + "A window along each pipe shows what is flowing through it.\n\n"
                    + "Bronze Fluid Pipe: %d mB per tick.\n\n".formatted(PipeType.BRONZE.mbPerTick)
                    + "Steel Fluid Pipe: %d mB per tick.\n\n".formatted(PipeType.STEEL.mbPerTick)
                    + "The slowest pipe in a network sets its speed.",
                    () -> ModItems.PIPES.get(PipeType.BRONZE).get(),
                    () -> ModItems.PIPES.get(PipeType.STEEL).get()),
                text("Electric Pump",
                    "Place it directly on top of a water source block. It pumps %d mB of water per tick "
                        .formatted(100)
                    + "for %d EU per tick, and never uses up the source.\n\n".formatted(4)
                    + "Connect it to boilers or Ore Washers with fluid pipes.\n\n"
                    + "Right-click it to see how much water and energy it has.",
                    ModItems.ELECTRIC_PUMP),
                text("Steel Tank",
                    "Holds %d mB of one fluid. Pipes and buckets can fill it from any side.\n\n".formatted(64000)
                    + "It drains DOWNWARDS on its own: stack tanks into a tower, or put a pipe under one to feed "
                    + "machines.\n\n"
                    + "You can see the fluid through its windows. Break it and the fluid stays inside the item.\n\n"
                    + "Hold a Steel Tank and right-click a pool of water, lava or oil to scoop up 1000 mB at a time "
                    + "(sneak-right-click to place the tank). A filled tank empties into machines like a big bucket.\n\n"
                    + "Buckets also work on every machine with a tank.",
                    ModItems.STEEL_TANK))),
            new Chapter("Automation", ModItems.ITEM_PIPE, List.of(
                text("Auto-output",
                    "Every machine pushes its products out of its BACK face (the side opposite "
                    + "the front) twice a second.\n\n"
                    + "Put a chest, another machine or an item pipe behind it. Chaining machines back to front makes "
                    + "a production line, for example Macerator into Ore Washer into Centrifuge.\n\n"
                    + "Turn it off with the \"Out\" button on the right side of the machine's GUI.",
                    ModItems.ITEM_PIPE),
                text("Other mods' versions",
                    "When another mod adds the same material (its own copper ingot or tin "
                    + "plate), our recipes take either.\n\n"
                    + "A small arrow button appears above a machine's output slot when what it makes also comes from "
                    + "another mod. Click it to switch: the machine then makes that mod's version from now on, until "
                    + "you switch again. Multiblocks show the button for what they made last.\n\n"
                    + "A slot still holding the other version stops the machine until you empty it, so the two never "
                    + "mix in one stack.",
                    ModItems.ITEM_PIPE),
                text("Item pipes",
                    "Item pipes deliver anything put into them to the nearest inventory on the pipe "
                    + "network that accepts it, but never straight back to where it came from.\n\n"
                    + "Machines, hoppers and other mods can all feed them.\n\n"
                    + "Recipe: 2 tin plates, a Forge Hammer and a glass pane make 4 pipes.",
                    ModItems.ITEM_PIPE),
                text("Redstone control",
                    "The \"RS\" button on the right side of every machine GUI cycles its redstone mode:\n\n"
                    + "RS: ignores redstone and always runs.\n\n"
                    + "RS+: runs only while it gets a redstone signal.\n\n"
                    + "RS-: runs only while it gets NO signal.\n\n"
                    + "Great for turning generators on only when batteries run low.",
                    () -> Items.REDSTONE))),
            new Chapter("Covers", () -> ModItems.COVERS.get(CoverType.CONVEYOR).get(), List.of(
                text("Using covers",
                    "Covers attach to one side of any machine, generator, hatch or buffer. Right-click "
                    + "a side with a cover to put it there.\n\n"
                    + "Screwdriver: right-click a cover to switch its direction (out of the machine / into the machine)."
                    + "\n\n"
                    + "Crowbar: right-click a cover to take it off.\n\n"
                    + "Covers drop when the machine is broken.",
                    () -> ModItems.COVERS.get(CoverType.CONVEYOR).get(), ModItems.SCREWDRIVER, ModItems.CROWBAR),
                text("Conveyor Cover",
                    "Moves 16 items a second from the machine's output slots into whatever is on "
                    + "that side: a chest, another machine, an item pipe.\n\n"
                    + "Switched with a Screwdriver, it pulls items INTO the machine instead, e.g. from a chest of ore."
                    + "\n\n"
                    + "Filter: right-click the cover with an item to move only that item. Right-click again with the "
                    + "same item for Exact Match: only that very item, its contents and charge too (a "
                    + "full cell, a charged battery, a worn tool). A third time clears it.",
                    () -> ModItems.COVERS.get(CoverType.CONVEYOR).get()),
                text("Pump and detector",
                    "Pump Cover: moves 1000 mB of fluid a second out of the machine's tanks (or into "
                    + "them, after a Screwdriver click).\n\n"
                    + "Energy Detector Cover: gives a redstone signal from 0 to 15 depending on how full the "
                    + "machine's energy is. Screwdriver: invert it.\n\n"
                    + "Example: a detector on a battery buffer that turns generators on when the buffer runs low.",
                    () -> ModItems.COVERS.get(CoverType.PUMP).get(),
                    () -> ModItems.COVERS.get(CoverType.ENERGY_DETECTOR).get()))),
            SafetyChapters.cellsAndCovers(),
            new Chapter("Electricity", () -> ModItems.CABLES.get(CableType.TIN).get(), List.of(
                text("Voltage and amps",
                    "Power travels in packets. Each tier has a voltage: ULV %d, LV %d, MV %d, HV %d, EV %d, IV %d.\n\n"
                        .formatted(VoltageTier.ULV.voltage, VoltageTier.LV.voltage, VoltageTier.MV.voltage,
                            VoltageTier.HV.voltage, VoltageTier.EV.voltage, VoltageTier.IV.voltage)
                    + "One packet is one amp. A generator sends 1 amp per tick at its voltage.\n\n"
                    + "RULE 1: feeding a machine more voltage than its tier allows makes it EXPLODE.\n\n"
                    + "RULE 2: every cable has an amp limit. Push more amps through it in one tick and it BURNS UP.\n\n"
                    + "RULE 3: every block of cable loses a little EU per packet.",
                    () -> ModItems.CABLES.get(CableType.TIN).get()),
                text("Cables",
                    "Tin Cable: up to LV (%d V), %d amp, loses %d EU per block.\n\n"
                        .formatted(CableType.TIN.tier.voltage, CableType.TIN.maxAmps, CableType.TIN.lossPerBlock)
                    + "Copper Cable: up to MV (%d V), %d amp, loses %d EU per block.\n\n"
                        .formatted(CableType.COPPER.tier.voltage, CableType.COPPER.maxAmps, CableType.COPPER.lossPerBlock)
                    + "Gold Cable: up to HV (%d V), %d amps, loses %d EU per block.\n\n"
                        .formatted(CableType.GOLD.tier.voltage, CableType.GOLD.maxAmps, CableType.GOLD.lossPerBlock)
                    + "Aluminium Cable: up to EV (%d V), %d amps, loses %d EU per block.\n\n"
                        .formatted(CableType.ALUMINIUM.tier.voltage, CableType.ALUMINIUM.maxAmps, CableType.ALUMINIUM.lossPerBlock)
                    + "Tungsten Cable: up to IV (%d V), %d amps, loses %d EU per block.\n\n"
                        .formatted(CableType.TUNGSTEN.tier.voltage, CableType.TUNGSTEN.maxAmps, CableType.TUNGSTEN.lossPerBlock)
                    + "Power always takes the path with the least loss. Machines are fed first; battery buffers "
                    + "only get what is left over.\n\n"
                    + "Two 1-amp generators on one tin cable line = 2 amps = burnt cable. "
                    + "Give each its own line.",
                    () -> ModItems.CABLES.get(CableType.TIN).get(),
                    () -> ModItems.CABLES.get(CableType.COPPER).get(),
                    () -> ModItems.CABLES.get(CableType.GOLD).get()),
                text("Generators",
                    "Steam Turbine: place next to a boiler or pipe steam in. %d mB steam makes 1 EU. "
                        .formatted(2)
                    + "Sends LV (%d V).\n\n".formatted(ElectricBalance.TURBINE_TIER.voltage)
                    + "Combustion Generators burn any furnace fuel, %d EU per tick of burn time, 1 amp at their tier:"
                        .formatted(8)
                    + "\n\n"
                    + "LV: %d EU/t. MV: %d EU/t. HV: %d EU/t (a coal block lasts about %d seconds there)."
                        .formatted(VoltageTier.LV.voltage, VoltageTier.MV.voltage, VoltageTier.HV.voltage,
                            COAL_BLOCK_BURN_TICKS / CombustionGeneratorBlockEntity.burnRate(VoltageTier.HV) / 20)
                    + "\n\n"
                    + "With no item fuel, they burn liquid fuel piped into their tank: ethanol (%d EU per mB) or "
                        .formatted(FluidKind.ETHANOL.fuelValue)
                    + "hydrogen (%d EU per mB).\n\n".formatted(FluidKind.HYDROGEN.fuelValue)
                    + "Off-world, where there is no air, fire needs oxygen: a sealed room an Oxygen Distributor "
                    + "keeps full, or oxygen piped in (see Fire off-world).",
                    ModItems.STEAM_TURBINE, () -> ModItems.COMBUSTION_GENERATORS.get(VoltageTier.LV).get(),
                    () -> ModItems.COMBUSTION_GENERATORS.get(VoltageTier.MV).get(),
                    () -> ModItems.COMBUSTION_GENERATORS.get(VoltageTier.HV).get()),
                text("Batteries and buffers",
                    "Batteries store EU on the item: LV %d, MV %d, HV %d, EV %d, IV %d.\n\n"
                        .formatted(100_000, 400_000, 1_600_000, 6_400_000, 25_600_000)
                    + "A Battery Buffer holds %d batteries. It CHARGES from every side except the front, "
                        .formatted(4)
                    + "and SENDS power out of the FRONT (%d amp at its tier).\n\n".formatted(1)
                    + "Put buffers between generators and machines to store power for later.",
                    ModItems.LV_BATTERY, ModItems.MV_BATTERY, ModItems.HV_BATTERY,
                    () -> ModItems.BATTERY_BUFFERS.get(VoltageTier.LV).get()),
                text("Transformers",
                    "A transformer connects two tiers: MV Transformer (MV and LV), HV Transformer "
                    + "(HV and MV), EV Transformer (EV and HV), IV Transformer (IV and EV).\n\n"
                    + "The FRONT face is the high-voltage side (1 amp). The other five faces are the low-voltage "
                    + "side (%d amps).\n\n".formatted(4)
                    + "Step-down (default): high voltage in through the front, low voltage out of the sides.\n\n"
                    + "Step-up: %d low-voltage amps in through the sides, 1 high-voltage amp out of the front.\n\n"
                        .formatted(4)
                    + "Right-click shows the mode. Sneak-right-click switches it.",
                    ModItems.MV_TRANSFORMER, ModItems.HV_TRANSFORMER))),
            new Chapter("Machines", () -> ModItems.ELECTRIC_MACHINES.get(VoltageTier.LV).get(ElectricKind.MACERATOR).get(), List.of(
                text("Electric machines",
                    "Every electric machine comes in every tier from LV to CV. Higher tiers are faster:"
                    + "\n\n"
                    + "LV: %dx steam speed, %d EU/t. MV: %dx, %d EU/t. HV: %dx, %d EU/t. EV: %dx, %d EU/t. IV: %dx, "
                        .formatted(ElectricBalance.LV.speedDivisor(), ElectricBalance.LV.euPerTick(),
                            ElectricBalance.MV.speedDivisor(), ElectricBalance.MV.euPerTick(),
                            ElectricBalance.HV.speedDivisor(), ElectricBalance.HV.euPerTick(),
                            ElectricBalance.EV.speedDivisor(), ElectricBalance.EV.euPerTick(),
                            ElectricBalance.IV.speedDivisor())
                    + "%d EU/t. Each tier above doubles the speed again for four times the EU/t.\n\n"
                        .formatted(ElectricBalance.IV.euPerTick())
                    + "Macerator: ore to crushed ore, crushed or purified ore to dust.\n\n"
                    + "Compressor: blocks and compact items, and 9 plates to a dense plate.\n\n"
                    + "Electric Furnace: anything a furnace smelts.\n\n"
                    + "Bender: 1 ingot to 1 plate, no waste.\n\n"
                    + "Wiremill: 1 ingot to 2 cables.",
                    () -> ModItems.ELECTRIC_MACHINES.get(VoltageTier.LV).get(ElectricKind.MACERATOR).get(),
                    () -> ModItems.ELECTRIC_MACHINES.get(VoltageTier.LV).get(ElectricKind.BENDER).get(),
                    () -> ModItems.ELECTRIC_MACHINES.get(VoltageTier.LV).get(ElectricKind.WIREMILL).get()),
                text("Overclocking",
                    "Machines whose recipes have their own EU/t overclock: Ore Washers, Centrifuges, Chemical "
                    + "Reactors, Assemblers and the like, and multiblocks like the Blast Furnace. The simple "
                    + "machines (Macerator, Compressor, Electric Furnace, Bender, Wiremill, Forge Hammer) do not: "
                    + "they run at their tier's fixed speed.\n\n"
                    + "Each recipe has a base EU/t. If the machine's tier allows 4x that EU/t, it runs twice as fast"
                    + " for 4x the power, and keeps doing so while it still fits.\n\n"
                    + "Example: a 16 EU/t recipe in an MV machine runs at 64 EU/t in half the time.",
                    () -> ModItems.PROCESSING_MACHINES.get(VoltageTier.MV).get(ProcessingMachineKind.CENTRIFUGE).get()))),
            MachinesTwoChapter.chapter(),
            IndustrialChapter.chapter(),
            HeavyIndustryChapter.chapter(),
            new Chapter("Ore Processing", () -> ModItems.MATERIAL_ITEMS.get(Materials.TIN).get(Form.CRUSHED).get(), List.of(
                text("From ore to dust",
                    "Macerating an ore (or raw ore) gives 2 crushed ore. From there:\n\n"
                    + "Quick: macerate crushed ore into 1 dust each (2 dust per ore), or smelt it straight into ingots."
                    + "\n\n"
                    + "Best: Ore Washer, then Centrifuge.\n\n"
                    + "Ore Washer: crushed ore + 100 mB water gives purified ore, plus a 30% chance of a byproduct dust."
                    + "\n\n"
                    + "Centrifuge: purified ore gives 1 dust, a 50% chance of a second dust, and a 20% chance of a byproduct."
                    + "\n\n"
                    + "That averages about 3 dust per ore, plus byproducts.",
                    () -> ModItems.MATERIAL_ITEMS.get(Materials.TIN).get(Form.CRUSHED).get(),
                    () -> ModItems.PROCESSING_MACHINES.get(VoltageTier.LV).get(ProcessingMachineKind.ORE_WASHER).get(),
                    () -> ModItems.MATERIAL_ITEMS.get(Materials.TIN).get(Form.PURIFIED).get(),
                    () -> ModItems.PROCESSING_MACHINES.get(VoltageTier.LV).get(ProcessingMachineKind.CENTRIFUGE).get()),
                text("More routes",
                    "Chemical Bath: crushed ore + 100 mB sulfuric acid = purified ore + a 70% chance of "
                    + "the SECOND byproduct.\n\n"
                    + "Thermal Centrifuge (MV): purified ore = centrifuged ore + the first byproduct every time "
                    + "(+20% second). Macerate or smelt centrifuged ore.\n\n"
                    + "Electromagnetic Separator: purified ore = dust + 25% extra dust + 40% iron dust (nickel "
                    + "dust from iron ore).\n\n"
                    + "Sifter: gravel gives flint and the odd iron or gold nugget; sand gives clay and gold nuggets.",
                    () -> ModItems.PROCESSING_MACHINES.get(VoltageTier.LV).get(ProcessingMachineKind.CHEMICAL_BATH).get(),
                    () -> ModItems.PROCESSING_MACHINES.get(VoltageTier.MV).get(ProcessingMachineKind.THERMAL_CENTRIFUGE).get(),
                    () -> ModItems.PROCESSING_MACHINES.get(VoltageTier.LV).get(ProcessingMachineKind.ELECTROMAGNETIC_SEPARATOR).get(),
                    () -> ModItems.PROCESSING_MACHINES.get(VoltageTier.LV).get(ProcessingMachineKind.SIFTER).get()),
                text("Byproducts",
                    "Tin gives iron. Iron gives tin.\n\n"
                    + "Copper gives gold. Gold gives copper.\n\n"
                    + "Lead gives silver. Silver gives lead.\n\n"
                    + "Aluminium gives iron.",
                    () -> ModItems.MATERIAL_ITEMS.get(Materials.IRON).get(Form.DUST).get(),
                    () -> ModItems.MATERIAL_ITEMS.get(Materials.GOLD).get(Form.DUST).get(),
                    () -> ModItems.MATERIAL_ITEMS.get(Materials.SILVER).get(Form.DUST).get()),
                OreProcessingPages.baths()
            )),
            new Chapter("Chemistry", () -> ModItems.PROCESSING_MACHINES.get(VoltageTier.LV).get(ProcessingMachineKind.CHEMICAL_REACTOR).get(), List.of(
                text("Chemical machines",
                    "Four machines work with fluids. Each has an input tank (left gauge) and two "
                    + "output tanks (right gauges).\n\n"
                    + "Pipe fluids in from any side. Output fluids flow out of the BACK (with Out on), just like items."
                    + "\n\n"
                    + "A machine's input tank only accepts fluids that one of its recipes uses.\n\n"
                    + "All four come in every tier from LV to CV; higher tiers overclock as usual.",
                    () -> ModItems.PROCESSING_MACHINES.get(VoltageTier.LV).get(ProcessingMachineKind.ELECTROLYZER).get(),
                    () -> ModItems.PROCESSING_MACHINES.get(VoltageTier.LV).get(ProcessingMachineKind.CHEMICAL_REACTOR).get(),
                    () -> ModItems.PROCESSING_MACHINES.get(VoltageTier.LV).get(ProcessingMachineKind.FLUID_EXTRACTOR).get(),
                    () -> ModItems.PROCESSING_MACHINES.get(VoltageTier.LV).get(ProcessingMachineKind.DISTILLERY).get()),
                text("Electrolyzer",
                    "1000 mB water becomes 2000 mB hydrogen + 1000 mB oxygen. No items needed.\n\n"
                    + "30 EU/t for 150 seconds at LV. It costs more energy than the hydrogen gives back, so use it "
                    + "for the oxygen.\n\n"
                    + "Oxygen: makes sulfuric acid, and steel in the Blast Furnace.",
                    () -> ModItems.PROCESSING_MACHINES.get(VoltageTier.LV).get(ProcessingMachineKind.ELECTROLYZER).get()),
                text("Chemical Reactor",
                    "Sulfur dust + 3000 mB oxygen = 1000 mB sulfuric acid.\n\n"
                    + "2 Good Circuits + aluminium plate + 500 mB sulfuric acid = Advanced Circuit (MV). No diamond "
                    + "needed!\n\n"
                    + "Sulfur dust comes from centrifuging gunpowder or blaze powder. Macerate coal for coal dust.",
                    () -> ModItems.PROCESSING_MACHINES.get(VoltageTier.LV).get(ProcessingMachineKind.CHEMICAL_REACTOR).get(),
                    ModItems.SULFUR_DUST, ModItems.COAL_DUST, ModItems.ADVANCED_CIRCUIT),
                text("Biofuel",
                    "Fluid Extractor: squeezes plants into biomass. Saplings 100 mB, crops 60 mB, leaves 40 mB, "
                    + "pumpkins 150 mB.\n\n"
                    + "Distillery: 1000 mB biomass becomes 500 mB ethanol + 400 mB water.\n\n"
                    + "Pipe the ethanol into Combustion Generators: %d EU per mB. A tree farm can run your base!"
                        .formatted(FluidKind.ETHANOL.fuelValue),
                    () -> ModItems.PROCESSING_MACHINES.get(VoltageTier.LV).get(ProcessingMachineKind.FLUID_EXTRACTOR).get(),
                    () -> ModItems.PROCESSING_MACHINES.get(VoltageTier.LV).get(ProcessingMachineKind.DISTILLERY).get(),
                    () -> ModItems.COMBUSTION_GENERATORS.get(VoltageTier.LV).get())
            )),
            new Chapter("Hatches", () -> ModItems.HATCHES.get("input_bus").get(), List.of(
                text("What hatches are",
                    "Hatches go in a multiblock's walls, in place of a casing, to move things in and out.\n\n"
                    + "The coloured lamp on the front shows the direction: green pointing down = input, orange "
                    + "pointing up = output.\n\n"
                    + "A multiblock can have as many hatches as there are casings to replace. The guide's structure "
                    + "pages say which blocks may be hatches.",
                    () -> ModItems.HATCHES.get("input_bus").get(), () -> ModItems.HATCHES.get("output_bus").get()),
                text("Item buses",
                    "Input Bus: %d slots. Fill it by hand, with hoppers or with item pipes. ".formatted(4)
                    + "The multiblock takes recipe inputs from every input bus.\n\n"
                    + "Tidy Bus: right-click an Input Bus's front with a Screwdriver and pipes and hoppers fill "
                    + "only one stack of each item, so one ingredient cannot take every slot from the rest. "
                    + "Again to turn it off.\n\n"
                    + "Output Bus: %d slots. Results go here first. It pushes items out of its FRONT into a chest "
                        .formatted(4)
                    + "or pipe.\n\n"
                    + "Tiered buses hold more: %d slots at MV, %d at HV and up.\n\n"
                        .formatted(ItemBusBlockEntity.slots(VoltageTier.MV), ItemBusBlockEntity.slots(VoltageTier.HV))
                    + "Right-click a bus to open it.",
                    () -> ModItems.HATCHES.get("input_bus").get(), () -> ModItems.HATCHES.get("output_bus").get()),
                text("Fluid hatches",
                    "Input Hatch: holds %d mB of any fluid. Fill it with fluid pipes. ".formatted(32000)
                    + "Recipes that need a fluid drain it.\n\n"
                    + "Output Hatch: holds %d mB. Fluid results go here and are pumped out of its FRONT into pipes "
                        .formatted(32000)
                    + "or tanks.\n\n"
                    + "Tiered hatches hold twice as much for each tier above LV.\n\n"
                    + "Right-click a hatch to see what is inside.",
                    () -> ModItems.HATCHES.get("input_hatch").get(), () -> ModItems.HATCHES.get("output_hatch").get()),
                text("Energy and dynamo hatches",
                    "Energy Hatch (LV to CV): takes EU from cables like a machine (%d amps) and feeds the "
                        .formatted(2)
                    + "multiblock. Too much voltage makes it explode.\n\n"
                    + "A multiblock with an energy hatch above its own tier overclocks: an HV Energy Hatch on the "
                    + "Blast Furnace runs recipes at HV speed.\n\n"
                    + "Dynamo Hatch: generator multiblocks send power OUT through it. It outputs up to %d amps "
                        .formatted(2)
                    + "at its tier from its FRONT.",
                    () -> ModItems.HATCHES.get("lv_energy_hatch").get(), () -> ModItems.HATCHES.get("mv_energy_hatch").get(),
                    () -> ModItems.HATCHES.get("hv_dynamo_hatch").get()))),
            new Chapter("Blast Furnace", ModItems.BLAST_FURNACE, List.of(
                new MultiblockPage("Electric Blast Furnace", Multiblocks.ELECTRIC_BLAST_FURNACE,
                    "Use the arrows to view one layer at a time."),
                text("Building it",
                    "The furnace is 3 x 3 wide and 4 blocks tall, built BEHIND the controller (the "
                    + "controller's front faces you):\n\n"
                    + "Layer 1: 8 Heat-Proof Casings, with the controller in the middle of the front side.\n\n"
                    + "Layers 2 and 3: a ring of 8 Heating Coils around an EMPTY centre.\n\n"
                    + "Layer 4: 9 Heat-Proof Casings.\n\n"
                    + "Power it with MV (%d V) through the controller, or through an Energy Hatch.".formatted(VoltageTier.MV.voltage)
                    + "\n\n"
                    + "Any Heat-Proof Casing can be replaced by a hatch (see the Hatches chapter).",
                    ModItems.BLAST_FURNACE, ModItems.HEAT_PROOF_CASING, ModItems.HEATING_COIL),
                text("Fixing mistakes",
                    "SNEAK-RIGHT-CLICK the controller with an empty hand to check the structure.\n\n"
                    + "Every wrong block glows for 10 seconds:\n\n"
                    + "Red: the wrong block is there.\n\n"
                    + "Orange: a block is missing.\n\n"
                    + "Purple: this spot must be empty.\n\n"
                    + "Chat lists the positions and what belongs there. When it is complete, the GUI shows "
                    + "\"Formed\" and the coil heat.",
                    ModItems.BLAST_FURNACE),
                text("Recipes",
                    "Heating Coils reach %d K, Kanthal Coils %d K, Nichrome Coils %d K. ".formatted(1800, 2700, 3600)
                    + "The furnace is only as hot as its coolest coil, plus 100 K for every tier of power above MV. "
                    + "Most recipes need 120 EU/t (MV):\n\n"
                    + "Aluminium dust to aluminium ingot (needs 1700 K). This is the ONLY way to get aluminium.\n\n"
                    + "Iron ingot + coal to steel ingot.\n\n"
                    + "Steel dust to steel ingot.\n\n"
                    + "Iron dust + 1000 mB oxygen to steel ingot (fastest; feed the oxygen through an Input Hatch "
                    + "or the controller).\n\n"
                    + "Aluminium unlocks the HV tier: HV hulls, motors and cables all need it.",
                    () -> ModItems.MATERIAL_ITEMS.get(Materials.ALUMINIUM).get(Form.INGOT).get(),
                    () -> ModItems.MATERIAL_ITEMS.get(Materials.STEEL).get(Form.INGOT).get()),
                text("Titanium and EV",
                    "Titanium ore comes from the %s deep underground (Y %d to %d) and needs a diamond pickaxe."
                        .formatted(OreVein.ILMENITE.displayName, OreVein.ILMENITE.minY, OreVein.ILMENITE.maxY)
                    + "\n\n"
                    + "Process it into titanium dust, then smelt it in a Blast Furnace with 16 KANTHAL Coils (%d K) "
                        .formatted(2700)
                    + "and an HV Energy Hatch: 480 EU/t for 40 seconds.\n\n"
                    + "It comes out as a Hot Titanium Ingot. Cool it in a Vacuum Freezer to get a titanium ingot.\n\n"
                    + "Titanium plates make EV parts: Elite Circuit, EV Motor, EV Machine Hull and EV Battery.",
                    ModItems.KANTHAL_COIL, () -> ModItems.MATERIAL_ITEMS.get(Materials.TITANIUM).get(Form.DUST).get(),
                    () -> ModItems.MATERIAL_ITEMS.get(Materials.TITANIUM).get(Form.HOT_INGOT).get(),
                    () -> ModItems.MATERIAL_ITEMS.get(Materials.TITANIUM).get(Form.INGOT).get(),
                    ModItems.VACUUM_FREEZER),
                AlloyPages.alloys(),
                AlloyPages.uses()
            )),
            new Chapter("Large Multiblocks", ModItems.LARGE_STEAM_TURBINE, List.of(
                text("Controllers",
                    "Every big machine works like the Blast Furnace: build the structure behind the controller, "
                    + "then swap casings for the hatches it needs.\n\n"
                    + "Sneak-right-click a controller to highlight mistakes.\n\n"
                    + "The Boiler and Turbines have no GUI: right-click the controller to see what it is doing.",
                    ModItems.IMPLOSION_COMPRESSOR, ModItems.VACUUM_FREEZER, ModItems.LARGE_BOILER,
                    ModItems.LARGE_STEAM_TURBINE, ModItems.LARGE_GAS_TURBINE),
                new MultiblockPage("Implosion Compressor", Multiblocks.IMPLOSION_COMPRESSOR,
                    "A hollow 3 x 3 x 3 cube of Solid Steel Casings."),
                text("Implosion Compressor",
                    "Uses TNT to crush things into gems, with a bang.\n\n"
                    + "4 coal dust + 1 TNT = 1 diamond.\n\n"
                    + "1 emerald block + 2 TNT = 3 diamonds.\n\n"
                    + "Put the ingredients in the controller or in Input Buses. 30 EU/t (LV).",
                    ModItems.IMPLOSION_COMPRESSOR, ModItems.SOLID_STEEL_CASING, ModItems.COAL_DUST, () -> Items.DIAMOND),
                new MultiblockPage("Vacuum Freezer", Multiblocks.VACUUM_FREEZER,
                    "A hollow 3 x 3 x 3 cube of Frost-Proof Casings."),
                text("Vacuum Freezer",
                    "Freezes fluids solid. 120 EU/t (MV).\n\n"
                    + "1000 mB water = ice. 1000 mB lava = obsidian.\n\n"
                    + "Pipe the fluid into the controller or an Input Hatch.",
                    ModItems.VACUUM_FREEZER, ModItems.FROST_PROOF_CASING),
                new MultiblockPage("Large Bronze Boiler", Multiblocks.LARGE_BOILER,
                    "3 x 3 x 4: a firebox layer, two layers of bricks around a pipe casing, and a brick roof."),
                text("Large Bronze Boiler",
                    "Makes up to %d mB steam per tick: %d small boilers' worth.\n\n".formatted(800, 50)
                    + "Fuel goes in an Input Bus and water in an Input Hatch, both in the firebox layer. "
                    + "Steam comes out of Output Hatches (the roof is a good spot).\n\n"
                    + "It burns %d ticks of fuel per tick: one coal per second. It takes about %d seconds to heat up, "
                        .formatted(80, 25)
                    + "and only burns fuel while its output hatches have room.",
                    ModItems.LARGE_BOILER, ModItems.FIREBOX_CASING, ModItems.BRONZE_BRICK_CASING, ModItems.STEEL_PIPE_CASING),
                new MultiblockPage("Large Steam Turbine", Multiblocks.LARGE_STEAM_TURBINE,
                    "3 wide, 4 deep, 3 tall, with two gearboxes behind the controller."),
                text("Large Turbines",
                    "Large Steam Turbine: %d mB steam = 1 EU with a rotor of 100%% efficiency, up to " .formatted(2)
                    + "%d EU/t (more with a better rotor). " .formatted(TurbineKind.STEAM.maxEuPerTick)
                    + "A rotor below 100%% needs more steam for each EU: a Bronze Rotor (%d%%) takes %s mB. "
                        .formatted(Math.round(RotorMaterial.BRONZE.efficiency * 100), new DecimalFormat("0.##").format(2.0 / RotorMaterial.BRONZE.efficiency))
                    + "Feed it from a Large Boiler. "
                    + "Every large turbine needs a Turbine Rotor, in its controller or in a Rotor Holder "
                    + "(see Power Generation).\n\n"
                    + "Large Gas Turbine: with a 100%% rotor it burns ethanol (%d EU/mB), hydrogen (%d), "
                        .formatted(LargeTurbineBlockEntity.largeGasEuPerMb(FluidKind.ETHANOL.fuelValue),
                            LargeTurbineBlockEntity.largeGasEuPerMb(FluidKind.HYDROGEN.fuelValue))
                    + "or oil fuels (light %d, heavy %d, refinery gas %d), up to %d EU/t; a rotor's efficiency takes "
                        .formatted(LargeTurbineBlockEntity.largeGasEuPerMb(FluidKind.LIGHT_FUEL.fuelValue),
                            LargeTurbineBlockEntity.largeGasEuPerMb(FluidKind.HEAVY_FUEL.fuelValue),
                            LargeTurbineBlockEntity.largeGasEuPerMb(FluidKind.REFINERY_GAS.fuelValue),
                            TurbineKind.GAS.maxEuPerTick)
                    + "its share off.\n\n"
                    + "Both need an Input Hatch for fuel and a Dynamo Hatch for power out. Pick the dynamo's tier "
                    + "for your cables: an HV dynamo sends %d x %d V.\n\n".formatted(2, VoltageTier.HV.voltage)
                    + "The rotor spins up over about 6 seconds.\n\n"
                    + "A Screwdriver on the controller's front switches a rotor turbine between tight fitting and "
                    + "loose fitting: loose lets %d%% as much through for more power, but turns only %d%% as much of "
                        .formatted(Math.round(150.0), Math.round(85.0))
                    + "it into power. A Large Steam Turbine turns the steam it uses back into Distilled Water, 1 "
                    + "mB for every %d mB, into any Output Hatch in its casing.".formatted(160),
                    ModItems.LARGE_STEAM_TURBINE, ModItems.LARGE_GAS_TURBINE, ModItems.TURBINE_CASING,
                    ModItems.GAS_TURBINE_CASING, ModItems.GEARBOX_CASING),
                new MultiblockPage("Large Gas Turbine", Multiblocks.LARGE_GAS_TURBINE,
                    "Same shape as the steam turbine, with Gas Turbine Casings.")
            )),
            new Chapter("Oil", ModItems.OIL_DRILLING_RIG, List.of(
                text("Finding oil",
                    "About a quarter of Overworld chunks sit on an oil deposit (more in deserts, badlands and "
                    + "savannas). Others hold natural gas, salt water or lava instead. "
                    + "Deposits never run dry unless the server turns on fluidVeinDepletion (then a deposit slows "
                    + "as it is pumped, to 15 percent of its rate, and scanners show how much is left), and some pump "
                    + "faster than others (oil: %d to %d mB per tick).\n\n".formatted(FluidDeposits.Kind.OIL.minRate, FluidDeposits.Kind.OIL.maxRate)
                    + "Right-click with a Fluid Deposit Scanner to see the deposit under your chunk and the best one "
                    + "of each kind within 4 chunks.\n\n"
                    + "Oil is a real fluid too: carry it in an Oil Bucket or a Steel Tank and pour it out. It flows "
                    + "slowly, like lava.",
                    ModItems.OIL_SCANNER),
                new MultiblockPage("Drilling Rig", Multiblocks.OIL_DRILLING_RIG,
                    "A 3 x 3 base with a 3-frame derrick in the middle."),
                text("Drilling Rig",
                    "Needs an MV Energy Hatch (%d EU/t) and an Output Hatch in its base. ".formatted(120)
                    + "It pumps whatever deposit is under it (oil, natural gas, salt water or lava) into the output "
                    + "hatch; pipe it away.\n\n"
                    + "Right-click the controller to see how fast it is pumping.",
                    ModItems.OIL_DRILLING_RIG, ModItems.STEEL_FRAME),
                new MultiblockPage("HV Drilling Rig", MachineMultiblocks.rigPattern(DrillingRigTier.HV),
                    "The same base in Reinforced Drilling Casing, with a %d-frame derrick."
                        .formatted(DrillingRigTier.HV.derrickHeight)),
                new MultiblockPage("EV Drilling Rig", MachineMultiblocks.rigPattern(DrillingRigTier.EV),
                    "The same base in Titanium Drilling Casing, with a %d-frame derrick."
                        .formatted(DrillingRigTier.EV.derrickHeight)),
                text("Bigger rigs",
                    "The same deposits, pumped faster. The HV Drilling Rig pumps %d times the deposit's rate for %d EU/t; "
                        .formatted(DrillingRigTier.HV.rateMultiplier, DrillingRigTier.HV.euPerTick)
                    + "the EV Drilling Rig %d times for %d EU/t. An %d mB/t oil deposit gives %d or %d mB per tick."
                        .formatted(DrillingRigTier.EV.rateMultiplier, DrillingRigTier.EV.euPerTick,
                            FluidDeposits.Kind.OIL.maxRate, FluidDeposits.Kind.OIL.maxRate * DrillingRigTier.HV.rateMultiplier,
                            FluidDeposits.Kind.OIL.maxRate * DrillingRigTier.EV.rateMultiplier)
                    + "\n\n"
                    + "Each is crafted around the rig below it, so an MV rig is never wasted. They need a "
                    + "Maintenance Port like the other big machines, and the pollution grows with the pumping.",
                    () -> MachineMultiblocks.RIG_ITEMS.get(DrillingRigTier.HV).get(),
                    () -> MachineMultiblocks.RIG_ITEMS.get(DrillingRigTier.EV).get()),
                new MultiblockPage("Distillation Tower", Multiblocks.DISTILLATION_TOWER,
                    "3 x 3, 5 tall, hollow above the base."),
                text("Distillation Tower",
                    "Oil goes into an Input Hatch in the base. Each 1000 mB splits into four products, each leaving "
                    + "through the Output Hatch on its own layer:\n\n"
                    + "Layer 2 (above the base): 150 mB Heavy Fuel. Layer 3: 300 mB Light Fuel. Layer 4: 200 mB Naphtha. "
                    + "Layer 5: 350 mB Refinery Gas.\n\n"
                    + "A layer without a hatch loses its product. 120 EU/t (MV).",
                    ModItems.DISTILLATION_TOWER, ModItems.DISTILLATION_CASING),
                text("Using the products",
                    "Fuels for Combustion Generators and the Large Gas Turbine: Light Fuel %d EU/mB, "
                        .formatted(FluidKind.LIGHT_FUEL.fuelValue)
                    + "Heavy Fuel %d, Refinery Gas %d.\n\n".formatted(FluidKind.HEAVY_FUEL.fuelValue,
                        FluidKind.REFINERY_GAS.fuelValue)
                    + "Steam cracking (Chemical Reactor): 1000 mB naphtha + 1000 mB steam = 750 mB ethylene + "
                    + "250 mB refinery gas. Ethylene makes plastic!",
                    () -> ModItems.PROCESSING_MACHINES.get(VoltageTier.LV).get(ProcessingMachineKind.CHEMICAL_REACTOR).get(),
                    ModItems.LARGE_GAS_TURBINE))),
            new Chapter("Rubber & Plastics", ModItems.RUBBER_SAPLING, List.of(
                text("Rubber trees",
                    "Rubber trees grow in forests, jungles and swamps. Their logs have orange resin spots.\n\n"
                    + "Right-click a resin spot with a Treetap for 1 to 3 Sticky Resin. Standing logs grow new "
                    + "spots over time, so leave the trunk up!\n\n"
                    + "Rubber saplings drop from the leaves. Rubber logs craft into jungle planks.",
                    ModItems.RUBBER_SAPLING, ModItems.RUBBER_LOG, ModItems.TREETAP, ModItems.STICKY_RESIN),
                text("Rubber",
                    "Smelt sticky resin into a Rubber Sheet (1 each).\n\n"
                    + "Better: the Fluid Extractor turns resin into 432 mB of liquid rubber, and the Fluid "
                    + "Solidifier casts 144 mB into a sheet: 3 sheets per resin.\n\n"
                    + "Rubber sheets make the belts of Conveyor Covers and the seals of Pump Covers.",
                    ModItems.RUBBER_SHEET,
                    () -> ModItems.PROCESSING_MACHINES.get(VoltageTier.LV).get(ProcessingMachineKind.FLUID_SOLIDIFIER).get()),
                text("Plastic",
                    "The Chemical Reactor has TWO input tanks, for recipes that mix fluids.\n\n"
                    + "1000 mB ethanol + 250 mB sulfuric acid = 1000 mB ethylene + 500 mB water.\n\n"
                    + "1000 mB ethylene + 1000 mB oxygen = 1000 mB polyethylene.\n\n"
                    + "Fluid Solidifier: 144 mB polyethylene = 1 Plastic Plate.",
                    ModItems.PLASTIC_PLATE,
                    () -> ModItems.PROCESSING_MACHINES.get(VoltageTier.LV).get(ProcessingMachineKind.CHEMICAL_REACTOR).get()),
                text("Plastic circuit boards",
                    "Chemical Reactor: plastic plate + copper plate + 250 mB sulfuric acid = Plastic Circuit Board.\n\n"
                    + "The Circuit Assembler needs plastic boards for Advanced and Elite circuits.",
                    ModItems.PLASTIC_CIRCUIT_BOARD, ModItems.ADVANCED_CIRCUIT, ModItems.ELITE_CIRCUIT)
            )),
            new Chapter("Assembly Line", () -> ModItems.PROCESSING_MACHINES.get(VoltageTier.LV).get(ProcessingMachineKind.ASSEMBLER).get(), List.of(
                text("Programmed Circuits",
                    "Some recipes share ingredients. A Programmed Circuit in the machine's input slots picks which "
                    + "one runs, and it is never used up.\n\n"
                    + "Right-click it to count up (1-%d), sneak-right-click to count down. ".formatted(24)
                    + "JEI shows the circuit a recipe needs in its bottom-right corner.\n\n"
                    + "Example (Assembler): 4 steel plates with circuit 4 = 4 Steel Frames; 3 steel plates with "
                    + "circuit 3 = 4 Steel Fluid Pipes.\n\n"
                    + "No circuit to spare? A machine with circuit recipes has a circuit selector beside its GUI (the "
                    + "\"C\" button): click it for the next number, shift-click to go back. The recipes see that circuit "
                    + "as if it were in a slot. JEI's move-ingredients button sets it for you.",
                    ModItems.PROGRAMMED_CIRCUIT),
                text("Assembler",
                    "%d input slots, one output and a fluid tank. Put the parts in any slots.\n\n".formatted(6)
                    + "Cheaper than crafting by hand:\n\n"
                    + "Machine hulls from 6 plates + 2 cables (no hull of the tier below needed).\n\n"
                    + "Motors with ONE motor of the tier below instead of two.\n\n"
                    + "Casings: 6 plates + one special part makes 2. Conveyor and Pump Covers with one motor.",
                    () -> ModItems.PROCESSING_MACHINES.get(VoltageTier.LV).get(ProcessingMachineKind.ASSEMBLER).get(),
                    ModItems.LV_HULL),
                text("Circuit parts",
                    "Circuit Board: planks + copper plate in the Assembler (2 boards).\n\n"
                    + "Resistor: coal dust + 2 copper cables in the Assembler (4 resistors).\n\n"
                    + "Soldering Alloy: melt tin ingots or tin dust in the Fluid Extractor (144 mB each).",
                    ModItems.CIRCUIT_BOARD, ModItems.RESISTOR, ModItems.COAL_DUST),
                text("Circuit Assembler",
                    "Solders circuits together, making twice as many basic and good circuits as crafting by hand:\n\n"
                    + "Basic: board + 2 resistors + 2 tin cables + redstone + 72 mB solder = 2.\n\n"
                    + "Good: board + 2 basic + 2 resistors + silver plate + 144 mB = 2.\n\n"
                    + "Advanced: PLASTIC board + 2 good + 4 resistors + gold plate + 288 mB (no diamond).\n\n"
                    + "Elite: PLASTIC board + 2 advanced + titanium plate + diamond + 576 mB.",
                    () -> ModItems.PROCESSING_MACHINES.get(VoltageTier.LV).get(ProcessingMachineKind.CIRCUIT_ASSEMBLER).get(),
                    ModItems.BASIC_CIRCUIT, ModItems.GOOD_CIRCUIT, ModItems.ADVANCED_CIRCUIT, ModItems.ELITE_CIRCUIT)
            )),
            new Chapter("Cleanroom & Assembly Line", ModItems.ASSEMBLY_LINE, List.of(
                new MultiblockPage("Cleanroom", Multiblocks.CLEANROOM,
                    "A 5 x 5 x 5 plascrete box with a filter ceiling."),
                text("Cleanroom",
                    "Put an Energy Hatch in a wall (%d EU/t). ".formatted(30)
                    + "While powered its filters clean the air 5% every half second; at 100% the machines INSIDE can "
                    + "run cleanroom recipes.\n\n"
                    + "Iron doors can replace wall blocks, and so can Item and Fluid Wall Ports: a pipe on the "
                    + "outside of a port reaches the machine or chest right behind it. The 3 x 3 x 3 space inside is "
                    + "for machines.\n\n"
                    + "Cleanroom recipes: Elite and Master Circuits, every EV-and-up family circuit, and the advanced "
                    + "chips and SMDs. JEI and the machine will not run them anywhere else.",
                    ModItems.CLEANROOM, ModItems.PLASCRETE, ModItems.ITEM_WALL_PORT, ModItems.FLUID_WALL_PORT,
                    ModItems.FILTER_CASING),
                text("Scanner and Data Sticks",
                    "The Scanner writes research onto a Data Stick by studying a sample "
                    + "(the sample is used up).\n\n"
                    + "A Nichrome Coil teaches the Fusion Coil. Hover a Data Stick to see what it holds.",
                    () -> ModItems.PROCESSING_MACHINES.get(VoltageTier.HV).get(ProcessingMachineKind.SCANNER).get(),
                    ModItems.DATA_STICK),
                new MultiblockPage("Assembly Line", Multiblocks.ASSEMBLY_LINE,
                    "3 wide, 5 long, 3 tall."),
                text("Assembly Line",
                    "Builds the most advanced parts from up to 6 ingredients and solder. It needs an IV Energy "
                    + "Hatch, Input Buses, an Input Hatch and an Output Bus in its casings.\n\n"
                    + "Put the Data Stick with the right research in the controller: it is needed but never used up."
                    + "\n\n"
                    + "Its glass caps its voltage, and the weakest pane counts. Plain glass: IV. Borosilicate Glass: "
                    + "LuV. Titanium-Reinforced Glass: ZPM. Tungstensteel-Reinforced Glass: UV. Naquadah-Reinforced "
                    + "Glass: UHV. Stellarite-Reinforced Glass: NV. Cosmolite-Reinforced Glass: no cap. Each is 4 of "
                    + "the glass before it with its metal (Borosilicate: glass and boron dust), and makes 4.\n\n"
                    + "Fusion Coils: 4 Nichrome Coils + Master Circuit + 4 tungstensteel plates + 576 mB solder = 2 coils.",
                    ModItems.ASSEMBLY_LINE, ModItems.ASSEMBLY_LINE_CASING, ModItems.ASSEMBLY_LINE_UNIT)
            )),
            new Chapter("IV and Fusion", ModItems.FUSION_REACTOR, List.of(
                text("Nichrome and tungsten",
                    "Nickel ore melts in a normal furnace. Nichrome dust: 4 nickel dust + 1 titanium dust. "
                    + "It needs Kanthal Coils (%d K) and comes out hot: cool it in the Vacuum Freezer.\n\n".formatted(2700)
                    + "Nichrome plates make Nichrome Heating Coils (%d K), the first coils hot enough for tungsten.\n\n".formatted(3600)
                    + "Tungstensteel dust: 1 steel dust + 1 tungsten dust, smelted at 3000 K. Its plates build the IV tier.",
                    ModItems.NICHROME_COIL, () -> ModItems.MATERIAL_ITEMS.get(Materials.TUNGSTEN).get(Form.INGOT).get(),
                    () -> ModItems.MATERIAL_ITEMS.get(Materials.TUNGSTENSTEEL).get(Form.INGOT).get()),
                text("IV machines",
                    "IV runs at %d V over Tungsten Cable. IV machines work %d times as fast as steam.\n\n"
                        .formatted(VoltageTier.IV.voltage, ElectricBalance.IV.speedDivisor())
                    + "Master Circuits: 2 Elite Circuits + plastic board + tungsten plate + emerald + 1152 mB solder "
                    + "in the Circuit Assembler (or by hand).",
                    ModItems.IV_HULL, ModItems.IV_MOTOR, ModItems.MASTER_CIRCUIT, ModItems.IV_BATTERY, ModItems.IV_TRANSFORMER),
                new MultiblockPage("Fusion Reactor Mk I", Multiblocks.FUSION_REACTOR, "A 7 x 7 square ring, 3 tall."),
                text("Fusion Reactor",
                    "Charge it with %d million EU through IV Energy Hatches: then it ignites.\n\n".formatted(FusionMark.MK1.startupEu / 1_000_000)
                    + "While it has 1 mB deuterium and 1 mB tritium per tick (from Input Hatches), it sends %d EU/t out "
                        .formatted(FusionMark.MK1.euPerTick)
                    + "of its Dynamo Hatches and makes a little helium.\n\n"
                    + "Out of fuel for a second, it goes out and must be charged again.\n\n"
                    + "Deuterium: centrifuge hydrogen (1000 mB -> 100 mB). Tritium: centrifuge deuterium (1000 mB -> 100 mB).",
                    ModItems.FUSION_REACTOR, ModItems.FUSION_CASING, ModItems.FUSION_COIL)
            )),
            new Chapter("LuV, ZPM and UV", ModItems.FUSION_REACTOR_MK2, List.of(
                text("Nether and End ores",
                    "The %s (osmium, iridium and platinum) is found in netherrack. The %s is found "
                        .formatted(OreVein.OSMIRIDIUM.displayName, OreVein.NAQUADAH.displayName)
                    + "in end stone. Both need a diamond pickaxe.\n\n"
                    + "Iridium melts at 4500 K and naquadah at 5000 K: Tungstensteel Heating Coils (%d K) melt both.\n\n"
                        .formatted(5000)
                    + "Superconductor dust: 1 naquadah + 1 iridium + 1 osmium dust = 3. It melts at 6000 K: Cobalt "
                    + "High-Speed Steel Heating Coils (%d K) or Naquadah Heating Coils (%d K).".formatted(CoilTier.COBALT_HIGH_SPEED_STEEL.heat, 7200),
                    ModItems.TUNGSTENSTEEL_COIL, ModItems.NAQUADAH_COIL,
                    () -> ModItems.ORE_ITEMS.get(Materials.IRIDIUM).get(), () -> ModItems.ORE_ITEMS.get(Materials.NAQUADAH).get()),
                text("The three top tiers",
                    "LuV: %d V, Osmium Cable, iridium hulls.\n".formatted(VoltageTier.LuV.voltage)
                    + "ZPM: %d V, Naquadah Cable, naquadah hulls.\n".formatted(VoltageTier.ZPM.voltage)
                    + "UV: %d V, Superconductor Cable (%d amps, no loss), superconductor hulls.\n\n"
                        .formatted(VoltageTier.UV.voltage, CableType.SUPERCONDUCTOR.maxAmps)
                    + "Hulls, transformers and batteries are crafted by hand. Motors and circuits come from the Assembly "
                    + "Line: scan the tier-below part onto a Data Stick first.",
                    () -> ModItems.HIGH_HULLS.get(VoltageTier.LuV).get(), () -> ModItems.HIGH_MOTORS.get(VoltageTier.LuV).get(),
                    () -> ModItems.HIGH_CIRCUITS.get(VoltageTier.LuV).get(), () -> ModItems.HIGH_CIRCUITS.get(VoltageTier.ZPM).get(),
                    () -> ModItems.HIGH_CIRCUITS.get(VoltageTier.UV).get(), () -> ModItems.HIGH_BATTERIES.get(VoltageTier.UV).get()),
                new MultiblockPage("Fusion Reactor Mk II", Multiblocks.FUSION_REACTOR_MK2,
                    "The Mk I ring with Mk II casings and Advanced Fusion Coils."),
                text("Fusion Mk II and Mk III",
                    "Mk II: charge it with %d million EU through LuV Energy Hatches. ".formatted(FusionMark.MK2.startupEu / 1_000_000)
                    + "It burns 1 mB deuterium + 1 mB helium-3 per tick into %d mB of helium plasma.\n\n".formatted(FusionMark.MK2.plasmaPerTick)
                    + "Mk III: %d million EU and ZPM hatches. It burns tritium + helium-3 into %d mB of plasma per tick.\n\n".formatted(FusionMark.MK3.startupEu / 1_000_000, FusionMark.MK3.plasmaPerTick)
                    + "The plasma comes out of Output Hatches. Helium-3: centrifuge the helium a Mk I makes "
                    + "(1000 mB -> 100 mB).",
                    ModItems.FUSION_REACTOR_MK2, ModItems.FUSION_REACTOR_MK3, ModItems.FUSION_CASING_MK2,
                    ModItems.FUSION_CASING_MK3, ModItems.ADVANCED_FUSION_COIL),
                new MultiblockPage("Large Plasma Turbine", Multiblocks.LARGE_PLASMA_TURBINE,
                    "The same shape as the other large turbines."),
                text("Large Plasma Turbine",
                    "Every mB of helium plasma is worth %d EU. ".formatted(16384)
                    + "The turbine spins up to %d EU/t (more with a better rotor), so it needs ZPM or ".formatted(TurbineKind.PLASMA.maxEuPerTick)
                    + "UV Dynamo Hatches to run at full speed.\n\n"
                    + "With a Tungstensteel rotor (no waste), a Mk II reactor keeps one turbine at %d EU/t; "
                        .formatted(FusionMark.MK2.plasmaPerTick * 16384)
                    + "a Mk III keeps it at %d EU/t.".formatted(FusionMark.MK3.plasmaPerTick * 16384),
                    ModItems.LARGE_PLASMA_TURBINE, ModItems.PLASMA_TURBINE_CASING)
            )),
            new Chapter("Pollution", ModItems.POLLUTION_SCANNER, List.of(
                text("Smoke",
                    "Anything that burns pollutes its chunk while it runs: coal boilers, Combustion Generators "
                    + "(more each tier), the Blast Furnace, the Implosion Compressor, the Large Boiler, the gas "
                    + "turbines, the combustion engines and the Oil Drilling Rig.\n\n"
                    + "Pollution drifts into cleaner neighbouring chunks and slowly clears by itself.\n\n"
                    + "The Pollution Scanner reads the chunk you stand in. A Pollution Detector Cover on a machine "
                    + "gives a redstone signal from its chunk's pollution (see Machine covers).",
                    ModItems.POLLUTION_SCANNER),
                text("How bad it gets",
                    "%d: haze. Smoke drifts around you.\n\n".formatted(50000)
                    + "%d: smog. Weakness and Hunger.\n\n".formatted(100000)
                    + "%d: acid. Leaves fall, grass turns to dirt, flowers and crops die.\n\n".formatted(150000)
                    + "%d: toxic. Poison and Nausea too.\n\n".formatted(250000)
                    + "(Both can be switched off in the server config.)"),
                text("Muffler Hatch",
                    "Put a Muffler Hatch in a burning multiblock's casing with open air in front of it. It filters "
                    + "the exhaust: the machine pollutes only a quarter as much.\n\n"
                    + "A blocked muffler filters nothing.",
                    () -> ModItems.HATCHES.get("muffler_hatch").get()),
                text("Exhaust Ports",
                    "An Exhaust Port is a better Muffler Hatch, LV to UV, and goes wherever one does. With open air "
                    + "in front, an LV port lets out %d%% of the multiblock's pollution and a UV one only %d%%; with "
                        .formatted(PowerBalance.EXHAUST_PORT_PERCENT[0], PowerBalance.EXHAUST_PORT_PERCENT[7])
                    + "several, the best clear one counts. Each is made from the one below it (the LV one from a "
                    + "Muffler Hatch).",
                    () -> PowerRegistry.EXHAUST_PORTS.get(VoltageTier.LV).get(), () -> PowerRegistry.EXHAUST_PORTS.get(VoltageTier.UV).get()),
                text("Air Scrubber",
                    "An MV machine: %d EU/t to pull %d pollution per tick (%d a second) out of its chunk. ".formatted(32, 25, 500)
                    + "It only runs while there is pollution to clean.",
                    ModItems.AIR_SCRUBBER),
                new MultiblockPage("Atmospheric Purifier", PowerRegistry.ATMOSPHERIC_PURIFIER_PATTERN.get(), "3 wide, 3 tall, 3 deep."),
                text("Atmospheric Purifier",
                    "A multiblock for a whole district: with a turbine rotor in its controller (right-click one in; "
                    + "a crowbar takes it out) and one amp of its Energy Hatch's tier, it draws up to %d pollution ".formatted(1500)
                    + "a second out of every chunk in reach, times the rotor's flow and efficiency. An MV hatch "
                    + "reaches its own chunk, HV 3 x 3 chunks, EV 5 x 5, IV and up 7 x 7. The rotor wears a point a "
                    + "working second, and in clean air it idles and uses no power; past IV it costs no more than at "
                    + "IV.",
                    () -> PowerRegistry.ATMOSPHERIC_PURIFIER_ITEM.get())
            )),
            new Chapter("Tools & Upgrades", () -> ModItems.TOOLS.get(ToolKind.HAMMER).get(ToolHead.STEEL).get(), List.of(
                text("Metal tools",
                    "Hammers, wrenches, files and saws come in every tool metal: bronze, iron, invar, aluminium, "
                    + "steel, stainless steel, titanium and tungstensteel, then the late metals Vanadium Steel "
                    + "(HV), Cobalt Chrome (EV), Wavesteel (AV), Iridosmine (FV) and Degenerate Matter, the best "
                    + "there is. Better metal lasts longer and mines faster: bronze mines like iron, steel, "
                    + "titanium and Vanadium Steel like diamond, tungstensteel and the late metals from Cobalt "
                    + "Chrome on like netherite. Titanium and tungstensteel tools never break; the late metals last "
                    + "longer the later they come (Degenerate Matter %,d uses) but do wear out.\n\n".formatted(ToolHead.DEGENERATE_MATTER.durability)
                    + "In the crafting grid a tool stays put and loses one durability.",
                    () -> ModItems.TOOLS.get(ToolKind.HAMMER).get(ToolHead.BRONZE).get(),
                    () -> ModItems.TOOLS.get(ToolKind.WRENCH).get(ToolHead.STEEL).get(),
                    () -> ModItems.TOOLS.get(ToolKind.FILE).get(ToolHead.TITANIUM).get(),
                    () -> ModItems.TOOLS.get(ToolKind.SAW).get(ToolHead.TUNGSTENSTEEL).get()),
                text("What each one does",
                    "Hammer: any hammer works wherever the Forge Hammer does (plates, "
                    + "frames, casings). It also mines like a pickaxe.\n\n"
                    + "Wrench: right-click a machine to turn it towards that side (top or bottom: a quarter turn). "
                    + "Sneak-right-click to pick it up whole: its items, energy, fluids and covers stay in it and come back "
                    + "when you place it. Broken with a pickaxe, a machine spills its items and loses its energy. A Wrench "
                    + "also mines machines, hulls, casings and pipes fast, dropping them as a pickaxe would; Wire Cutters "
                    + "do the same for cables.\n\n"
                    + "File: needed for screwdrivers, wire cutters and saws. In your off hand it sharpens worn "
                    + "tools (see Filing).\n\n"
                    + "Saw: a saw above a log makes 4 planks instead of 2, and above 2 planks 4 sticks. It "
                    + "also chops like an axe."),
                SeamBreakerPages.page(),
                FilingPages.page(),
                text("Machine upgrades",
                    "Right-click a machine with an upgrade to fit it. A crowbar on a side without a cover takes "
                    + "the upgrades out again.\n\n"
                    + "Speed Upgrade (electric machines, up to %d): twice as fast for 3x the EU/t each. ".formatted(2)
                    + "An upgrade only works while the machine can still take that much power (%d amps of its "
                        .formatted(2)
                    + "voltage).\n\n"
                    + "Muffler Upgrade (coal boilers, combustion generators): a quarter of the pollution.",
                    () -> ModItems.UPGRADES.get(UpgradeItem.Type.SPEED).get(),
                    () -> ModItems.UPGRADES.get(UpgradeItem.Type.MUFFLER).get()))),
            new Chapter("Electric Gear", ModItems.LV_DRILL, List.of(
                text("Electric tools",
                    "Electric tools never wear out. Each block costs EU instead, and a flat tool digs no better "
                    + "than your hand. Charge them in a Battery Buffer, like batteries.\n\n"
                    + "LV Drill: pickaxe and shovel, iron level, %d EU a block. ".formatted(32)
                    + "HV Drill: much faster, and it mines anything. LV Chainsaw: wood, leaves and wool. Drills and "
                    + "chainsaws go on up through MV, HV, EV and IV, each faster than the last for more EU a block; "
                    + "the IV Electric Wrench and Screwdriver last thousands of uses a charge.\n\n"
                    + "Mining Laser (EV): right-click to cut up to %d blocks in a line, %d EU each.".formatted(8, 2_000),
                    ModItems.LV_DRILL, ModItems.HV_DRILL, ModItems.LV_CHAINSAW, ModItems.MINING_LASER),
                text("Carbonweave and Aegis armour",
                    "Powered armour never wears out. While charged, each Carbonweave piece soaks up %d%% ".formatted(Math.round(ElectricArmorItem.Suit.NANO.absorbs * 100))
                    + "of the damage you take and each Aegis piece %d%%, paying %d EU per half-heart.\n\n".formatted(Math.round(ElectricArmorItem.Suit.QUANTUM.absorbs * 100), 1_000)
                    + "Carbonweave helmet: night vision.\n\n"
                    + "Aegis: the helmet gives night vision and water breathing and keeps you fed. The chestplate "
                    + "puts out fire and flies like a jetpack. The leggings make you run faster, and the boots give "
                    + "jump boost and stop all fall damage.\n\n"
                    + "Wear all four Aegis pieces and nothing can kill you (only /kill); it even pulls you out of the void.",
                    () -> ModItems.ELECTRIC_ARMOR.get(ElectricArmorItem.Suit.NANO).get(ArmorType.CHESTPLATE).get(),
                    () -> ModItems.ELECTRIC_ARMOR.get(ElectricArmorItem.Suit.QUANTUM).get(ArmorType.HELMET).get(),
                    () -> ModItems.ELECTRIC_ARMOR.get(ElectricArmorItem.Suit.QUANTUM).get(ArmorType.BOOTS).get()),
                text("Jetpack",
                    "Wear the Electric Jetpack in your chest slot and hold jump to fly up. It uses %d EU a tick, "
                        .formatted(40)
                    + "and you take no fall damage while it is lifting you.",
                    ModItems.JETPACK))),
            new Chapter("Factory Multiblocks", ModItems.PROCESSING_ARRAY, List.of(
                new MultiblockPage("Large Chemical Reactor", Multiblocks.LARGE_CHEMICAL_REACTOR,
                    "A 3 x 3 x 3 cube around a Steel Pipe Casing."),
                text("Large Chemical Reactor",
                    "Runs every Chemical Reactor recipe, up to %d at once when its voltage allows. ".formatted(4)
                    + "Put in as many Input and Output Hatches as a reaction needs.",
                    ModItems.LARGE_CHEMICAL_REACTOR, ModItems.INERT_CASING),
                new MultiblockPage("Pyrolyse Oven", Multiblocks.PYROLYSE_OVEN, "3 x 3 x 3 with a ring of coils."),
                text("Pyrolyse Oven",
                    "Bakes 16 logs into 20 charcoal plus 4000 mB of creosote (Programmed Circuit 1), 1500 mB of wood "
                    + "gas (circuit 2), 4000 mB of pyroligneous liquor (3), 3000 mB of wood vinegar (4) or 1500 mB of "
                    + "wood tar (5). With 1000 mB of nitrogen flushing it, any of these takes half the time.\n\n"
                    + "A Distillation Tower splits wood tar into creosote, phenol, benzene and toluene; wood vinegar "
                    + "into acetic acid, methanol, acetone and water; and pyroligneous liquor into tar, vinegar and "
                    + "wood gas: a whole chemistry set from logs.\n\n"
                    + "Hotter coils make it faster: Kanthal twice as fast, Nichrome 4x, Tungstensteel 8x, Naquadah "
                    + "16x. It pollutes like any furnace.",
                    ModItems.PYROLYSE_OVEN),
                new MultiblockPage("Multi Smelter", Multiblocks.MULTI_SMELTER, "3 x 3 x 3 with a ring of coils."),
                text("Multi Smelter",
                    "Smelts from its Input Bus into its Output Bus: 8 items at once with Heating Coils, 16 "
                    + "with Kanthal, 32 with Nichrome, 64 with Tungstensteel and 128 with Naquadah. Every 8 items "
                    + "cost about as much power as one Electric Furnace.",
                    ModItems.MULTI_SMELTER),
                new MultiblockPage("Processing Array", Multiblocks.PROCESSING_ARRAY,
                    "A hollow 3 x 3 x 3 cube of Robust Casings."),
                text("Processing Array",
                    "Right-click the controller with up to %d identical simple machines ".formatted(16)
                    + "(macerators, compressors, electric furnaces, benders or wiremills, all the same tier, up to "
                    + "%s). It then runs that many recipes at once from its Input Bus, at that machine's speed, with ".formatted(ParallelArrayBlockEntity.MAX_MACHINE_TIER.name())
                    + "each machine drawing its own power.\n\n"
                    + "Its Energy Hatch must be at least the machines' tier, and it runs %d machines for each tier "
                        .formatted(4)
                    + "of its best Energy Hatch (LV %d, MV %d, HV %d, EV and up %d). ".formatted(ParallelArrayBlockEntity.runnableMachines(VoltageTier.LV), ParallelArrayBlockEntity.runnableMachines(VoltageTier.MV), ParallelArrayBlockEntity.runnableMachines(VoltageTier.HV), ParallelArrayBlockEntity.runnableMachines(VoltageTier.EV))
                    + "A crowbar takes the machines back out.",
                    ModItems.PROCESSING_ARRAY, ModItems.ROBUST_CASING))),
            new Chapter("Storage & Logistics", ModItems.QUANTUM_CHEST, List.of(
                text("Bulk and Deep Storage Chests",
                    "Each holds a huge amount of one item: 4 million in a Super Chest, 2 billion in a Quantum Chest. "
                    + "The item shows on the front.\n\n"
                    + "Right-click with an item to put it all in. Right-click with an empty hand to take a stack out. "
                    + "Pipes, hoppers and conveyors work with it like any chest, and it keeps everything when you break it.",
                    ModItems.SUPER_CHEST, ModItems.QUANTUM_CHEST),
                text("Bulk and Deep Storage Tanks",
                    "Bigger Steel Tanks: %d million mB and %d billion mB of one fluid. They work like Steel Tanks: "
                        .formatted(4, 1)
                    + "buckets, pipes, and they keep their fluid when broken. You can carry them around as big buckets too.",
                    ModItems.SUPER_TANK, ModItems.QUANTUM_TANK),
                text("Precise covers",
                    "Robot Arm Cover: moves items in batches (1, 8, 16, 32 or 64). The screwdriver steps through the batch sizes, then switches between pushing and pulling; sneaking with it changes the mode: whole batches only when all of it fits (the default), as much as it can up to a batch, or keeping a batch of each thing topped up there. Right-click it with an item to filter.\n\n"
                    + "Fluid Regulator Cover: the same for fluids, 10 to 1000 mB at a time.\n\n"
                    + "MV to UV Robot Arms move up to 4, 16, 64... batches each time instead of one, and gather a batch from every output slot holding that item. A sneaking screwdriver steps either cover's mode: Transfer Exact (whole batches only), Transfer Any (as much as it can, up to a batch) or Keep Exact (tops what it feeds up to a batch of each thing, and no more: say, always 16 coal in a boiler).\n\n"
                    + "Item Filter Cover: that side only accepts the item you right-click it with. "
                    + "Put one where a pipe enters to sort items. Robot Arms and Item Filters take Exact Match as a Conveyor "
                    + "does: the same item again for exactly it, a third time to clear.",
                    () -> ModItems.COVERS.get(CoverType.ROBOT_ARM).get(), () -> ModItems.COVERS.get(CoverType.FLUID_REGULATOR).get(),
                    () -> ModItems.COVERS.get(CoverType.ITEM_FILTER).get()))),
            new Chapter("Power Generation", () -> ModItems.SOLAR_PANELS.get(VoltageTier.HV).get(), List.of(
                text("Turbine rotors",
                    "Large Steam, Gas and Plasma Turbines need a rotor: right-click the controller, or a Rotor "
                    + "Holder built into the casing, with one (a crowbar takes it out). The Atmospheric Purifier "
                    + "takes one in its controller too.\n\n"
                    + "Bronze: %d%% flow, %d%% efficiency. Steel: %d%%, %d%%. Titanium: %d%%, %d%%. "
                        .formatted(Math.round(RotorMaterial.BRONZE.flow * 100), Math.round(RotorMaterial.BRONZE.efficiency * 100),
                            Math.round(RotorMaterial.STEEL.flow * 100), Math.round(RotorMaterial.STEEL.efficiency * 100),
                            Math.round(RotorMaterial.TITANIUM.flow * 100), Math.round(RotorMaterial.TITANIUM.efficiency * 100))
                    + "Tungstensteel: %d%%, %d%%.\n\n"
                        .formatted(Math.round(RotorMaterial.TUNGSTENSTEEL.flow * 100), Math.round(RotorMaterial.TUNGSTENSTEEL.efficiency * 100))
                    + "Every other metal makes a rotor too: four of its Turbine Blades (two curved plates and two "
                    + "screws) round a long rod, by hand or in the Assembler. The hotter a metal smelts, the better "
                    + "its rotor, up to three times a Bronze Rotor's flow.\n\n"
                    + "Flow raises the most power the turbine can make; efficiency is how much of the fuel becomes "
                    + "power, never more than 100%%. A Bronze Rotor wears out after %d hours of running, a "
                        .formatted(RotorMaterial.BRONZE.durability / 3600)
                    + "Tungstensteel one after %d, the hardest metals' later still.".formatted(RotorMaterial.TUNGSTENSTEEL.durability / 3600),
                    () -> ModItems.ROTORS.get(RotorMaterial.BRONZE).get(), () -> ModItems.ROTORS.get(RotorMaterial.TUNGSTENSTEEL).get()),
                new MultiblockPage("Large Combustion Engine", Multiblocks.LARGE_COMBUSTION_ENGINE,
                    "The same shape as the large turbines."),
                text("Large Combustion Engine",
                    "Burns liquid fuels (light fuel, ethanol...) for up to %d EU/t, with no rotor needed. ".formatted(TurbineKind.COMBUSTION.maxEuPerTick)
                    + "Put oxygen in a second Input Hatch and it runs three times as hard (up to %d EU/t, "
                        .formatted(TurbineKind.COMBUSTION.maxEuPerTick * 3)
                    + "burning three times the fuel). It pollutes a lot: give it a Muffler Hatch.",
                    ModItems.LARGE_COMBUSTION_ENGINE, ModItems.ENGINE_CASING),
                text("Solar panels",
                    "Free power from the sun, as long as nothing is above them: LV %d EU/t, MV %d, HV %d, ".formatted(8, 32, 128)
                    + "EV %d, IV %d. Half as much in the rain; at night only a trickle (LV %d, MV %d, HV %d, EV %d, IV %d EU/t). "
                        .formatted(512, 2048, ElectricBalance.solarNight(8), ElectricBalance.solarNight(32), ElectricBalance.solarNight(128),
                            ElectricBalance.solarNight(512), ElectricBalance.solarNight(2048))
                    + "Power leaves through the sides and bottom.\n\n"
                    + "Those are the Overworld's (and the Moon's) figures. Nearer the sun a panel makes more, up to twice "
                    + "on Mercury and Venus; farther out less, about half on Mars and a tenth from Jupiter's moons on. The "
                    + "same goes for Solar Covers and the Solar Tower.",
                    () -> ModItems.SOLAR_PANELS.get(VoltageTier.LV).get(), () -> ModItems.SOLAR_PANELS.get(VoltageTier.HV).get(),
                    () -> PowerRegistry.SOLAR_PANELS.get(VoltageTier.EV).get(), () -> PowerRegistry.SOLAR_PANELS.get(VoltageTier.IV).get()),
                new MultiblockPage("Lapotronic Energy Storage", Multiblocks.LAPOTRONIC_STORAGE,
                    "3 x 3, 4 tall, with 18 capacitors in the middle."),
                text("Lapotronic Energy Storage",
                    "A giant battery. Each Lapotronic Capacitor adds to its capacity: EV 100 million EU, "
                    + "IV 400 million, LuV 1.6 billion, ZPM 6.4 billion, UV 25.6 billion.\n\n"
                    + "Energy Hatches charge it and Dynamo Hatches draw from it, so it can buffer a whole base or "
                    + "step power between tiers.",
                    ModItems.LAPOTRONIC_STORAGE, ModItems.SUBSTATION_CASING, () -> ModItems.CAPACITORS.get(VoltageTier.EV).get())
            )),
            PowerLogisticsChapter.chapter(),
            PowerTwoChapter.bigPower(),
            PowerTwoChapter.conduitsAndField(),
            UhvChapter.chapter(),
            MachinePartsChapter.chapter(),
            NeuralChapter.chapter(),
            HelpersChapter.chapter(),
            IndexChapter.chapter(),
            FissionChapter.chapter(),
            AdvancedReactorsChapter.chapter(),
            RefiningChapter.chapter(),
            ComputationChapter.chapter(),
            CropsChapter.chapter(),
            QolCodex.chapter(),
            RemoteCodex.chapter(),
            MeterCoverCodex.chapter(),
            PrecisionChapter.chapter(),
            RocketsChapter.chapter(),
            OrbitalChapter.chapter(),
            RemoteWorkChapter.chapter(),
            BioVatsChapter.chapter(),
            FrontierChapter.chapter(),
            MegastructuresChapter.chapter(),
            RareEarthChapter.chapter(),
            FinishingWorksChapter.chapter(),
            ToolkitChapter.chapter(),
            BiotechChapter.chapter(),
            new Chapter("Settings & Shortcuts", ModItems.GUIDE_BOOK, List.of(
                text("JEI shortcuts",
                    "With a machine's screen open, the + button on a JEI recipe moves the ingredients "
                    + "from your inventory into the machine. It works for steam and electric machines, "
                    + "processing machines and assemblers.\n\n"
                    + "Ores, oil and pollution have information pages in JEI: look up the item and open its info tab."),
                text("Server settings",
                    "serverconfig/belvatix-server.toml in your world folder holds these settings:\n\n"
                    + "machineSpeed, energyCost and generatorOutput make the game easier or harder (1.0 = normal).\n\n"
                    + "pollution, pollutionEffects and pollutionRate control smog.\n\n"
                    + "explosions, cableBurning, machineSounds, bareWireShocks and hazards switch those off."),
                TidyCodex.page())),
            new Chapter("Crafting Parts", ModItems.BASIC_CIRCUIT, List.of(
                text("Components by tier",
                    "LV: Basic Circuit, LV Motor, LV Machine Hull (steel), Tin Cable.\n\n"
                    + "MV: Good Circuit, MV Motor, MV Machine Hull (silver), Copper Cable.\n\n"
                    + "HV: Advanced Circuit, HV Motor, HV Machine Hull (aluminium), Gold Cable.\n\n"
                    + "EV: Elite Circuit, EV Motor, EV Machine Hull (titanium), Aluminium Cable.\n\n"
                    + "IV: Master Circuit, IV Motor, IV Machine Hull (tungstensteel), Tungsten Cable.\n\n"
                    + "LuV / ZPM / UV: Ultimate, Superconductor and Infinite Circuits, Osmium, Naquadah and "
                    + "Superconductor Cable.\n\n"
                    + "Each tier's parts need the tier below, so work your way up. JEI shows every recipe.",
                    ModItems.BASIC_CIRCUIT, ModItems.GOOD_CIRCUIT, ModItems.ADVANCED_CIRCUIT, ModItems.ELITE_CIRCUIT,
                    ModItems.LV_MOTOR, ModItems.MV_MOTOR, ModItems.HV_MOTOR, ModItems.EV_MOTOR))),
            SafetyChapters.hazards(),
            ChemicalHazardsChapter.chapter(),
            ChemistryChapter.chapter(),
            AdvancedChemistryChapter.chapter(),
            BuildingChapter.chapter(),
            new Chapter("Safety Checklist", () -> Items.TNT, List.of(
                text("Things that explode",
                    "Adding water to a boiler that boiled dry while hot.\n\n"
                    + "Feeding any electric machine, buffer or transformer more voltage than its tier.\n\n"
                    + "Things that burn:\n\n"
                    + "Cables carrying more voltage or amps than they are rated for.\n\n"
                    + "When in doubt: check the tier on the machine's GUI (top right) and hover the energy bar.",
                    () -> Items.TNT)
            ))
        );
    }

    /**
     * The class holds only static members, and this private constructor stops any instance from
     * being created.
     */
    private GuideContent() {}
}
