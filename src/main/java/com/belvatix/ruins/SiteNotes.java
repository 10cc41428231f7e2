/*
 * Registers a fixed catalog of in-world text, two notes per ruin kind with two pages each, and
 * serves it read-only. A static initializer at the end of the class fills a single enum-keyed map
 * through the private add helper, one call per kind, when the class is initialized. After that the
 * map is only read: of returns one kind's two notes and fails loudly when a kind was never
 * registered, while all flattens every registered note into one list. No instances exist, so every
 * caller shares the same map and the same unmodifiable lists.
 */
package com.belvatix.ruins;

import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The field notes found at each ruin site: two notes per kind of ruin,
 * each note two pages long.
 */
public final class SiteNotes {

    /**
     * Shared table behind both of and all; written only by add during class initialization and
     * never changed afterwards. The JVM finishes a class's static initialization before any other
     * thread can use it, so every later reader sees the fully built map. The declaration must stay
     * above the static block: initializers run in textual order, and if the block ran first, add
     * would call put on a field that is still null and throw a NullPointerException. An EnumMap
     * iterates its keys in enum declaration order, which fixes the order that all returns.
     */
    private static final Map<RuinKind, List<FerrantNotes.Note>> NOTES = new EnumMap<>(RuinKind.class);

    /**
     * Takes the fields of two notes side by side, each as id, title, first page, second page, and
     * stores them as that kind's entry. The argument order is positional, so swapping a title and
     * a page compiles without error and only shows up in the text. Calling add twice for the same
     * kind makes put replace the earlier pair without warning, so each kind must appear in exactly
     * one call. With the block as written there are 39 calls for 39 distinct kinds, giving 78
     * notes and 156 pages.
     */
    private static void add(RuinKind kind, String id0, String t0, String a0, String b0,
                            String id1, String t1, String a1, String b1) {
        // List.of keeps the argument order, so index 0 is always the first note given and each
        // note's pages are ordered first page then second page. The resulting lists are
        // unmodifiable, so no caller of of or all can add, remove or reorder notes or pages.
        // List.of also rejects null elements, so a null page string fails here with a
        // NullPointerException while the class is still initializing. That surfaces as an
        // initialization error the first time SiteNotes is touched.
        NOTES.put(kind, List.of(
                new FerrantNotes.Note(id0, t0, List.of(a0, b0)),
                new FerrantNotes.Note(id1, t1, List.of(a1, b1))));
    }

    /** The notes collected at a site; throws if the kind has none registered. */
    public static List<FerrantNotes.Note> of(RuinKind kind) {
        // Looks up the registered pair directly. A kind that has an enum constant but no add call
        // in the static block comes back as null here.
        List<FerrantNotes.Note> ns = NOTES.get(kind);
        // Turns a missing entry into an immediate error that names the kind, rather than handing
        // the caller a null list or quietly substituting an empty one. Adding a new RuinKind
        // constant therefore needs a matching add call, or every lookup for that kind throws
        // IllegalStateException at runtime.
        if (ns == null) throw new IllegalStateException("No notes for " + kind);
        // Hands back the stored list itself rather than a copy, so repeated calls for the same
        // kind return the same instance. That instance came from List.of and cannot be modified,
        // so sharing it among callers is harmless.
        return ns;
    }

    /**
     * Collects every registered note across all kinds into one flat list. It is suited to lookups
     * that go by note id rather than by kind, or to listing every note at once.
     */
    public static List<FerrantNotes.Note> all() {
        // values() walks the map in RuinKind declaration order, and flatMap keeps each kind's two
        // notes in their stored order. For example, if COKE_WORKS is declared before WINDMILL, the
        // result starts coke_tally, coke_foreman, miller_book, gear_notes. This order follows the
        // enum's declaration order, not the order of the add calls. A kind that was never
        // registered adds nothing, and no exception is thrown. Stream.toList builds a new
        // unmodifiable list on every call, so callers that need it often may want to keep the
        // result instead of calling again.
        return NOTES.values().stream().flatMap(Collection::stream).toList();
    }

    /**
     * The private constructor blocks instantiation; the class serves only its static lookups.
     */
    private SiteNotes() {}

    static {
        // ---- COKE WORKS ----
        add(RuinKind.COKE_WORKS,
            "coke_tally", "Coke Oven Tally",
                "Charged all four ovens at dusk. Coal in, coke out, tar in the pit. Tamsin says the smoke is the coal telling us everything it was. I say it is telling us to stand upwind.",
                "Coke burns hotter than coal and cleaner than charcoal. With coke the kiln makes steel, not just soft iron. Steel holds a boiler at twice the pressure. That is the whole of it.",
            "coke_foreman", "Foreman's Reckoning",
                "The mountain works wants coke by the cartload for the new blast furnace. Four ovens cannot feed it. We are asked to build forty. We have bricks for twelve.",
                "Word from the furnace crew: even with coke they cannot reach the heat the stainless wants. They are talking about going where the ground is already hot. I do not know what they mean, and I do not like the sound of it.");
        // ---- WINDMILL ----
        add(RuinKind.WINDMILL,
            "miller_book", "Miller's Book",
                "The sails turn, the stones grind, and the ore goes in as rock and comes out as dust. Dust washes. Dust smelts twice as far. The wind does the work of ten hammers, when it blows.",
                "It did not blow for eleven days. The furnace stood cold, the carts stood full, and Oren stood on the gallery shouting at the sky. The engineers came up the hill with a copper coil and said: never again.",
            "gear_notes", "Notes on the Gearing",
                "Took the bronze gearbox down to fit the engineers' motor. It does in an hour what the sails did in a day, and it does not care about the weather. It cares about the boiler, and the boiler cares about coal.",
                "We leave the sails up for the look of it. The motor wants tin for its wire and copper for its coil, more than the valley has. The prospectors have gone north with their samples. The mill will grind for whoever stays.");
        // ---- MINE HEAD ----
        add(RuinKind.MINE_HEAD,
            "hoist_log", "Hoist Engineer's Log",
                "Wound the cage up forty times today on the old steam hoist. Every wind costs a shovel of coal and an hour of my arm. The new electric winder came in pieces on the rail cart. It is smaller than my boiler and twice as strong.",
                "Ran the winder on the first low voltage line. It hummed, it wound, it did not tire. Hale cried. I did not, but I did sit down for a while. The deep seams are ours now: tin, copper, the grey galena that makes the solder.",
            "cage_board", "Notice on the Cage",
                "No one rides the cage with a lamp lit. No one rides the cage with the winder unattended. No one rides the cage to the ninth level; the ninth level is flooded and will stay flooded until the pump house sends us a better pump.",
                "(Below, in another hand:) The pump house sent us a better pump. It was not better enough. The ninth level keeps the best copper and it can keep it. We are wanted at the depot; they need cable more than they need us.");
        // ---- RAIL DEPOT ----
        add(RuinKind.RAIL_DEPOT,
            "dispatcher_sheet", "Dispatcher's Sheet",
                "Eastbound: ore, coke, bronze plate. Westbound: cable, motors, circuits from the mountain works, the first of the medium tier. The line runs night and day now. The locomotive is older than half the crew and smarter than the other half.",
                "The locomotive's boiler has been swapped for an electric drive: two medium voltage motors and a battery bank we charge at each end. The firemen are learning to be electricians. Most of them are glad to stop shovelling.",
            "last_timetable", "The Last Timetable",
                "Final train to the mountain works leaves at dawn. It carries everyone. The furnace crew have found the heat they wanted, on the other side of a door of black glass, and they need every hand to build a foundry there.",
                "Leave the depot as it is. The rails will rust but they will not move. If you come this way and you need to go where we went, follow the rails to the mountain, and at the mountain follow the smoke down.");
        // ---- ROCKET YARD ----
        add(RuinKind.ROCKET_YARD,
            "launch_log", "Launch Director's Log",
                "Ignition at first light. The whole yard shook, the gantry swung, and she climbed straight up into the clear, three long and two short on every relay from here to the coast. The ladder was long enough.",
                "Every hull, every motor, every circuit worth lifting went up with her or with the next. What stands here is what was too heavy to fly and too cheap to carry. Do not mistake the yard for the work. The work left.",
            "second_rocket", "The Second Rocket",
                "She did not fly. A seam in the fuel line, found an hour before ignition, and the director would not light her. We tipped her off the pad so the next one could go. Nobody has had the heart to cut her up.",
                "The next one went. And the next. The yard is quiet now; the crews live up there, on the grey plain, and send back ore instead of letters. If you have come to build a rocket, the pad is still level. Mind the trench.");
        // ---- FACTORY HALL ----
        add(RuinKind.FACTORY_HALL,
            "hall_shift", "Hall Foreman's Shift Book",
                "Two lines running: hulls on the north row, motors and pumps on the south, and down the middle the assembly line that puts them together into something that can leave the sky. Titanium from the islands, tungsten from the deep veins.",
                "We are building faster than we ever built the mills or the foundry. The engineers say this is the last thing we build on this world. After this, everything we build, we build up there. I asked them why. They said: because it is there.",
            "strip_order", "Stripping Order",
                "By order of the launch council: every working machine in this hall is to be crated for the pad. Leave the dead ones. Leave the frames. Leave the crane. We will make better ones where we are going, from what we find there.",
                "The hall is half empty and it echoes. Petra has chalked the outline of each machine on the floor where it stood, so the next people know what went where. It seems a small thing to leave. It is what we have.");

        // ---- LAVA PUMP ----
        add(RuinKind.LAVA_PUMP,
            "pump_keeper", "Pump Keeper's Watch",
                "The lava sea does not freeze, does not rest, does not run out. We drop the intake and it comes up the pipe red and wanting. The foundry burns it for heat, the steam line for power. The pumps are medium voltage and they are not enough.",
                "Lost the east pump today: the casing softened and slumped into the sea. Steel does not last here. The engineers want a casing that will not soften, and a pump that will not care. They are pouring aluminium at the foundry for both.",
            "intake_warning", "Warning at the Intake",
                "Do not lean on the rail. Do not drop anything into the well. What falls into the sea does not come back, and it does not always fall quietly. The ghasts hear the pumps and come to look.",
                "The keepers are going to the foundry to help with the new furnace. Heat enough for the ferrochrome coils, they say, and after the coils the metals that will carry us out through the other door, the one the pearls open.");
        // ---- BASALT QUARRY ----
        add(RuinKind.BASALT_QUARRY,
            "quarry_ledger", "Quarry Ledger",
                "Basalt cuts clean along its columns and takes the heat of the foundry floor without cracking. Forty blocks a shift, stacked at the rim, hauled to the foundry by the cavern road. The crane is steel; it groans but it holds.",
                "Morrow says the basalt was the Nether's own foundry once, the rock cooling in columns the way our plates cool in the molds. He says the whole place is a casting that never finished. He talks a great deal for a man with a pick.",
            "quarry_closing", "Closing the Quarry",
                "The foundry is built. The crusher is quiet. The magma cubes have the pit now; they came up through the floor on the last cut and we let them keep it.",
                "What we cut here holds up the blast furnace that made the first aluminium plate. That is enough for a hole in the ground. Take any block you need. We have finished with them.");
        // ---- NETHER REFINERY ----
        add(RuinKind.NETHER_REFINERY,
            "refinery_process", "Refinery Process Sheet",
                "Quartz, sulfur, gold and redstone from the nether veins: crushed, washed, roasted over the coils, separated. The sulfur makes the acid, the acid makes the circuit boards, the circuit boards make the high voltage tier real.",
                "The ferrochrome coils reached the heat on the third try, steel wound in the foundry's aluminium wire. With them the refinery runs at high voltage. Blaze rods for the eyes that will find the far gate, and for the pearl-bound crews. The blazes object.",
            "refinery_last", "Last Shift, Refinery",
                "The crews have gone through the gateway with the high voltage gear: pumps, motors, the aluminium hulls, a crate of advanced circuits. They say the islands beyond the dragon are quiet and cold and that the sky there is closer.",
                "We keep the coils warm for whoever comes back. Nobody has come back yet. The foundry master says that is a good sign: it means there is enough out there to keep them busy.");
        // ---- VOID LAB ----
        add(RuinKind.VOID_LAB,
            "void_journal", "Void Laboratory Journal",
                "The pearls do not travel through the air; they travel around it. In the chamber, under the tinted glass, we have made one move a hand's breadth without crossing the space between. Titanium frames hold the field. Nothing softer does.",
                "The extreme voltage tier is not a luxury out here. Nothing less will hold the chamber steady. We brought titanium up through the gateway by the crate, and superior circuits we could build only after the relay was running.",
            "void_edge", "At the Edge of the Deck",
                "Stood on the deck at the island's end tonight and looked down. There is no down. There is only the dark, and far off the other islands like lamps on water. Hale says the dark is not empty. Hale says a great many things.",
                "What the chamber taught us: space can be folded, but not by us, not yet. The way on is not through the void but over it, the long way, with fire under us. We are going home to build the fire.");
        // ---- CRYSTAL ARRAY ----
        add(RuinKind.CRYSTAL_ARRAY,
            "array_tuning", "Array Tuning Log",
                "Six pylons, six crystals, one receiver. At full tune the array catches the relay's light from the far island and hands it on to the gateway. At half tune it catches something else, faint and regular, from no island at all.",
                "Nichrome coil in the receiver's heart, titanium in the pylons. The first time we ran it at the extreme tier the crystals sang and two of them split. We rebuilt them. We turned the array to the sky.",
            "array_decision", "Minutes of the Array",
                "Resolved: that the signal at half tune is not from the islands. Resolved: that it is from above. Resolved, by one vote: that we stop calling it a signal until we know what sends it.",
                "Resolved: that the way to know is to go and look. Resolved: that we cannot go and look from here. The council is recalled to the Overworld to begin the launch grounds. The array is left tuned to the sky.");
        // ---- SUPPLY DEPOT ----
        add(RuinKind.SUPPLY_DEPOT,
            "depot_manifest", "Gateway Depot Manifest",
                "Through the gateway this month: aluminium hulls, gold cable, pumps, a crate of pearls for the lab, chorus fruit for the crew who have stopped complaining about it. Out through the gateway: titanium ore, and the crew who have had enough.",
                "The gliding wings are the only way between the islands that does not end in the dark. Everyone who works the depot flies. Everyone who flies has a story about the time they nearly did not land.",
            "depot_closing", "Depot Closing Notice",
                "The islands are finished with us, or we with them. Everything we learned here goes home through the gateway, to the yards where they are building the rockets.",
                "The crates left on the pad are for anyone who crosses the dragon's island after us. We know what it costs to get here. We would not leave you with nothing.");

        // ---- LUNAR HABITAT ----
        add(RuinKind.LUNAR_HABITAT,
            "hab_rota", "Habitat Rota",
                "Three modules, nine sleepers, two shifts, one airlock that sticks. Every module smells of the grey dust. We track it in on our boots however long we stand in the lock. The home crew would not believe how fine it is.",
                "The lander that brought the modules sits on the pad with a leg short. We use her as the workshop's store. The engineers want her refitted to fly home; the rest of us would rather she stayed. She is the only thing up here older than us.",
            "hab_window", "From the Habitat Window",
                "From the quarters window you can see the whole Overworld hanging in the black, blue and white and small enough to cover with a thumb. Somewhere on it the relays are passing our signal on. Three long, two short.",
                "We came with the extreme tier and we are leaving with the next. The ilmenite here makes titanium without a fight and the tungsten veins make the first tungsten steel. With that, the engineers say, a rocket can reach Mars.");
        // ---- LUNAR STRIP MINE ----
        add(RuinKind.LUNAR_STRIP_MINE,
            "strip_shift", "Strip Mine Shift Report",
                "Pit down another two steps. Ilmenite in the black sand, bauxite in the pale; the drill goes through both without slowing. Every cart is titanium and aluminium we did not have to fight the Nether for.",
                "Found scheelite in the east wall. Tungsten, on the grey plain, lying in the open. With tungsten and our steel the foundry up here can make tungsten steel, and with tungsten steel the insulated voltage tier.",
            "strip_close", "Closing the Pit",
                "The pit has given what it had to give us. The cooperite seam in the floor is thin; the engineers say the belt beyond Mars is full of it, in rocks the size of mountains that do not have to be dug at all.",
                "The rig stays. The heaps stay. Whoever comes next will want titanium as much as we did. Mind the terraces; the dust hides the edges.");
        // ---- LUNAR OBSERVATORY ----
        add(RuinKind.LUNAR_OBSERVATORY,
            "lunar_sky", "Observatory Notes, Lunar",
                "No air, no cloud, no twinkling. The stars stand still in the scope and let us measure them. Mars is red and close. The belt beyond it is a smear of light that resolves, at full power, into ten thousand stones.",
                "The old observatory on the mountain at home measured the Moon three ways and got a number too big to say. We measured Mars from here and got one bigger. The foreman is already drawing a longer ladder.",
            "lunar_signal", "The Signal Again",
                "At half tune the receiver here hears what the crystal array heard on the islands: faint, regular, from beyond the belt. It is stronger here. It is stronger in the direction of the far worlds.",
                "We have logged it and sealed the log. The council says: build first, listen later. We are building. We are also listening. Nobody has told us to stop that.");

        // ---- MARTIAN LANDING FIELD ----
        add(RuinKind.MARTIAN_LANDING_FIELD,
            "field_orders", "Landing Field Orders",
                "Second fleet down, all four ships, no legs short. The field is laid in braced titanium and it held. The dust here is red and finer than the grey; it gets into the bearings and turns them to paste.",
                "Every ship carries two crews: one for the dome, one for the pit. The dome crew study; the pit crew dig. The pit crew say the dome crew have the better air. The dome crew say the pit crew have the better stories.",
            "field_memorial", "Written on the Pad",
                "For the crew of the fourth ship of the first fleet, who landed long and hard in the dunes to the east and did not radio again. We found the ship. We did not find them. The dust had covered the tracks.",
                "We put a lamp on the mast for them. Whoever reads this, keep it lit if you can. They were the first of us to die on another world, and they would want to know the ships kept coming.");
        // ---- MARTIAN HEMATITE MINE ----
        add(RuinKind.MARTIAN_HEMATITE_MINE,
            "hematite_assay", "Hematite Assay",
                "Iron everywhere, red and rich, like the badlands at home. Chromite in the lower steps for the stainless. Molybdenite for the high-speed steels. The pit fed the dome's foundry for a year without a slow day.",
                "At the bottom of the pit the rock turns dark and the drill shrieks. The assayers call the ore veltrium. It sings in the crucible and it will not melt at any heat the nichrome gives us. We are going to need a hotter coil.",
            "hematite_deep", "Deep Step Report",
                "Veltrium in the ninth step, a hand wide, running north. The tungsten steel coils melt it at last, a pour a week. The hull makers say it is the metal of the tier after next; the tier before it wants iridium, and the iridium is out in the belt.",
                "So we go to the belt. The pit stays open; the drill stays on its legs. The insulated tier built everything here. The next tier needs metals this world does not have enough of.");
        // ---- MARTIAN REACTOR LAB ----
        add(RuinKind.MARTIAN_REACTOR_LAB,
            "reactor_lab", "Reactor Laboratory Notebook",
                "Uraninite from the pits, enriched in the cascade in the next room. The test core ran for a week at full power and the dome had light and heat for the whole winter. The coolant loop leaks. Everything up here leaks.",
                "In the next room, the ring: a cyclotron that throws the lightest gas at lithium until it gives up helium-3, fuel for the small sun the elders feared. The insulated tier asks for power, and we have it now. The next tier asks for the belt's metals.",
            "reactor_safety", "Laboratory Safety Card",
                "Handle the fuel with tongs. Handle the tongs with gloves. Handle the gloves as if they were fuel. Wash twice. Count your fingers. Count them again.",
                "(Below, in another hand:) We shut the test core down cold before we left. It will not wake unless someone wakes it. If you wake it, stand well back and read the card again.");

        // ---- ASTEROID HABITAT ----
        add(RuinKind.ASTEROID_HABITAT,
            "anchor_log", "Anchor Log",
                "Anchored the habitat to the rock with four frame spikes and a prayer. The rock turns once every nine hours; the sun comes up over the edge like a lamp swung on a rope. Nobody sleeps well. Everybody works well.",
                "No air, almost no weight. Drop a wrench and it floats off slowly enough to catch, if you are quick. Drop a crewman and it is the same. We tether everything. We tether each other.",
            "belt_letter", "A Letter Not Sent",
                "Mother, the rocks here are worth more than the whole valley. Platinum you can scrape off with a bar. Nickel in lumps like potatoes. I have a bar of iridium on my bunk that would buy the mill ten times over.",
                "None of it means anything out here. It all goes into the next hull. I think of Father on the mill gallery, shouting at the sky through eleven days without wind, and I think we have come a long way to still be waiting on something.");
        // ---- ASTEROID SMELTER ----
        add(RuinKind.ASTEROID_SMELTER,
            "smelter_charge", "Smelter Charge Book",
                "Pentlandite and garnierite for the nickel, cooperite for the platinum group, straight off the rock into the furnace. The niobium-titanium coils reach the heat at last. Iridium plate for the AV hulls, pour after pour.",
                "Smelting is easier here than anywhere: no air to foul the melt, no weight to crack the molds. The ingots come out true. The engineers say ships for the ice moons must be built out here, where lifting them costs nothing.",
            "smelter_venus", "Transfer Orders",
                "Half the smelter crew to Venus, where the ship plate is tested; half to Mercury, where the charge banks are made. The rest to the yards. The belt was always a place to pass through, rich as it is.",
                "Leave the furnace charged. The coils will hold their heat a long time in the dark. Whoever lights it next will get a head start we never had.");
        // ---- ASTEROID ASSAY LAB ----
        add(RuinKind.ASTEROID_ASSAY_LAB,
            "assay_table", "Assay Table",
                "Iron, nickel, cobalt: common. Platinum, palladium: common here, which still makes me laugh. Iridium and osmium: enough. Veltrium: a trace, in the dark stones from the far side of the belt.",
                "The dark stones are not from here, the assayer thinks. They came in from further out, a long time ago. The far worlds have more of it. The farthest, perhaps, most of all.",
            "assay_sample", "Sample Tag 1147",
                "Sample 1147. Dark stone, fist sized, taken from the tether pit. Veltrium, forty parts in a thousand. Warm to the touch in the dark, which it should not be.",
                "Sent to the council by the next ship with a note: we will need this, in quantity, for the tier after next. Reply from the council: then we will go where it is.");

        // ---- VENUSIAN SHELTER ----
        add(RuinKind.VENUSIAN_SHELTER,
            "shelter_log", "Shelter Log",
                "The air outside would boil water and eat the seals off a port in a week. The shelter is three modules of inert plate, sunk low, and we go out only in pairs and only in the cool of the long night.",
                "The acid in the clouds eats everything but the plate that we are here to make. That is the point. Build here, test here, fail here, so the ships that go further do not.",
            "shelter_count", "Counting the Seals",
                "Replaced the airlock seals for the fortieth time. Young Hale keeps the old ones in a crate by the door, each one eaten a little further through. He says it is a calendar; his grandfather counted cage-winds at the old mine head the same way.",
                "The shelter is closing. The test lab has its answer; the acid works has its plate. We are going on to the fire moon, where they say even this plate will be tested hard.");
        // ---- VENUSIAN ACID WORKS ----
        add(RuinKind.VENUSIAN_ACID_WORKS,
            "acid_works", "Acid Works Procedure",
                "Sulfur from the veins, burnt, absorbed, concentrated: acid by the tank. The acid etches the circuit boards of the AV tier and strips the ore for the fluoride plastics that hold where metal will not.",
                "The polytetrafluoroethylene is the prize: it lines the tanks, it seals the ports, it coats the cables that go where the heat would melt anything else. Every far ship carries a skin of it.",
            "acid_spill", "Report of the Spill",
                "Tank three split along a seam at dawn. The acid ran down the pad and into the regolith and hissed for an hour. Nobody hurt. The tank was the old kind, plate from the belt, before the lining.",
                "We have lined the others. We have not refilled them. The works is done; the plastics are shipped. Leave the tanks as they are. They are a lesson to anyone who thinks a seam will hold because it held yesterday.");
        // ---- VENUSIAN TEST LAB ----
        add(RuinKind.VENUSIAN_TEST_LAB,
            "test_results", "Plate Test Results",
                "Coupon 212: failed in six days. Coupon 213: failed in nine. Coupon 214, lined, tungsten-backed: still whole after ninety. Coupon 214 is the skin of the far ships.",
                "Every test here is a failure until one is not. The lab has broken more plate than the foundry at home ever poured. The engineers say that is the most useful thing anybody has done on this world.",
            "test_charter", "Laboratory Charter",
                "What lasts here will last anywhere. We test the plate, the seals, the lamps and the people, in that order. The people pass most often. The seals fail most often.",
                "When the last coupon has lasted a year, close the lab and send the numbers home. (Below, in another hand:) It lasted a year and a day. We are closing the lab.");

        // ---- MERCURIAN SHADE CAMP ----
        add(RuinKind.MERCURIAN_SHADE_CAMP,
            "shade_orders", "Shade Camp Orders",
                "Never cross the terminator on foot. Never stand in the light without a partner in the shade. The camp moves with the shadow of the ridge; the modules are on runners for that reason.",
                "The light here is a hammer and the shade is a knife. Between them there is a strip a hundred paces wide where a person can work, if they are quick and if they keep to the timetable.",
            "shade_memory", "Written in the Shade",
                "We have lost two to the light, both in the first month, both because they stopped to look at the sun. You cannot look at the sun here. It is not a thing to look at. It is a thing to use.",
                "The foundry uses it. The charge lab uses it. We move the camp and keep the timetable and use it. When the far ships are charged, we will go where the sun is small enough to look at again.");
        // ---- MERCURIAN SOLAR FOUNDRY ----
        add(RuinKind.MERCURIAN_SOLAR_FOUNDRY,
            "solar_foundry", "Solar Foundry Log",
                "The mirror field turns with the sun and throws it all onto the furnace. Tungsten melts like tin. We pour the AV coils and cast the frames for the far ships in a heat we did not have to burn anything to make.",
                "The scheelite comes from the ridge, the ilmenite from the plain. We cast, cool in the shade, and cast again. The foundry at home would have taken a year for what we pour in a season.",
            "solar_flare", "After the Flare",
                "A flare took the east mirrors and half the furnace roof. The coils held; the casing did not. Sella says one day we will not set mirrors on the ground at all, but hang them round the sun itself and take all of it. We laughed. She drew it anyway.",
                "The last pour is cooling. It goes to the yards in the belt for the ice-moon ships. After that there is nothing here we need that we cannot make further out, where the tantalum is.");
        // ---- MERCURIAN CHARGE LAB ----
        add(RuinKind.MERCURIAN_CHARGE_LAB,
            "charge_lab", "Charge Laboratory Notebook",
                "The array's charge goes into the banks here, and the banks go into the far ships. Each bank holds more than the whole valley used in a year. We test them by filling them and waiting for them to fail. Most do not.",
                "Cinnabar for the mercury in the switches, lithium for the cells. The next banks, the ones for the FV tier, need tantalum for their circuits. The only tantalum worth the name is on the fire moon.",
            "charge_warning", "Warning, Bank Room",
                "Do not touch a bank that is humming. Do not touch a bank that is silent either; it may only be thinking. Discharge through the rod, never through yourself.",
                "The last banks have gone out on the ice-moon ships. The room is empty and still charged, a little. If your hair stands up when you come in, leave, and come back later.");
        // ---- IONIAN CAMP ----
        add(RuinKind.IONIAN_CAMP,
            "io_camp", "Camp Log, Io",
                "The ground here moves. Not a tremor; a tide. The whole moon flexes as the great banded world pulls it, and the plumes go up with the tide like breath. We set the camp by the plume clock, not the sun.",
                "We came with the AV tier and a hold full of ice-moon plate. The plate is better than it needs to be here; the sulfur does not eat it. The heat does not melt it. The ground, sometimes, simply swallows it.",
            "io_moved", "Camp Moved",
                "The camp has moved twice this season, both times because a new vent opened under the stores. We lost the first stores; we saved the second. The watch station on the ridge sees the plumes coming now.",
                "When the tantalum lab is done, we go on. Europa for the ice, Titan for the fuel, and after them the long road out. The FV tier is almost in reach. It needs what this moon has.");

        // ---- IONIAN SULFUR WORKS ----
        add(RuinKind.IONIAN_SULFUR_WORKS,
            "sulfur_works", "Sulfur Works Ledger",
                "More sulfur than Venus, and it comes up by itself: the plumes throw it into the sky and it falls as yellow snow. The works gathers it, refines it, ships it. The acid feeds the lab. The lab feeds the circuits.",
                "Two columns running, five tanks full, the process hall at full shift. The veltrium coils in the columns are the first we have run on another world. They hold. Everything else rattles.",
            "sulfur_plume", "Plume Report",
                "Plume eleven broke under tank four. The tank went up with the sulfur and came down a hundred paces east, in one piece, standing on its end. We have left it there. Nobody wants to move it.",
                "The works is closing. We have acid enough for every far ship. The last crew go to Titan; the refinery there needs hands. The plumes will keep the tanks company.");
        // ---- IONIAN TANTALUM LAB ----
        add(RuinKind.IONIAN_TANTALUM_LAB,
            "tantalum_lab", "Tantalum Laboratory Notebook",
                "Tantalite from the east seam, reduced, purified, drawn to wire. The circuits of the FV tier need a capacitor that does not age, and tantalum does not age. We made the first one this morning.",
                "The circuit on the bench is the most complicated thing any of us has made with our hands. The first one took a month. The hundredth took a day. The long ships need ten thousand.",
            "tantalum_closing", "Closing Entry",
                "Ten years of ore, the assayer said at the start. We needed six. The circuits are finished and crated. The seam is falling off with every plume anyway; the mountain is taking it back.",
                "Whatever is left in the lab, take it. The circuits we could not use are in the chest. They will run anything up to the FV tier. Beyond that, you will need what Pluto has.");
        // ---- EUROPAN CAMP ----
        add(RuinKind.EUROPAN_CAMP,
            "europa_camp", "Camp Log, Europa",
                "Ice to the horizon, cracked in lines that go straight for a thousand miles. The camp sits on a raft of cryogenic plate, over ice that is warm underneath. We can feel it through our boots if we stand still.",
                "Lithium and salt from the ice, magnesite from the rafts of rock. The long ships need all three. The drill goes down day and night; the listening post goes down with it.",
            "europa_quiet", "The Quiet Hours",
                "Between shifts the camp goes quiet, and the ice talks: long groans, sharp cracks, and under them something that is not the ice. We do not talk about it at meals.",
                "The council's orders are to finish the drilling, cap the bore, and go on to Titan with what we have. We are finishing the drilling. The rest we will argue about when it is done.");
        // ---- EUROPAN ICE DRILL ----
        add(RuinKind.EUROPAN_ICE_DRILL,
            "ice_drill", "Drill Master's Log",
                "Down through the ice one step at a time, the pit terraced so the ice does not slump, the bore through the middle for the string. At four hundred paces the core comes up wet. At five hundred it comes up warm.",
                "Lithium in the brine, magnesite in the rock rafts, spodumene between. The ore shed crushes it all and ships it to the yards. The FV drill head is the only one that does not blunt in a shift.",
            "ice_capped", "The Bore Capped",
                "By order: the bore is capped at the bottom of the pit. The listening line is pulled. The drill string stays in the hole, because pulling it would take a season and nobody wants to be here a season longer.",
                "The ice will close over the cap in a year. After that, only the drill rig will show where we were. Leave it standing. Whoever comes next should know that someone looked.");
        // ---- EUROPAN LISTENING POST ----
        add(RuinKind.EUROPAN_LISTENING_POST,
            "listening_log", "Listening Post Log",
                "Line down the bore to the water: a microphone in a cryogenic can. At night we hear the ocean: currents, cracking, the slow tide. And once every forty minutes, something regular, like a signal lamp in sound.",
                "It is the signal the crystal array heard on the End's islands. The same rhythm. We have checked it three ways. It is coming from below us, and it is coming from beyond Pluto, and it is the same.",
            "listening_sealed", "Sealed Page",
                "We pulsed the line once, three long and two short, the old relay signal. Forty minutes later the regular sound came back, three long and two short. Then it stopped.",
                "We have not pulsed the line again. We have not stopped listening. Recommend the post is closed, the bore capped, and that the ships go past Pluto to find whatever answered, rather than wait for it here.");

        // ---- TITANIAN CAMP ----
        add(RuinKind.TITANIAN_CAMP,
            "titan_camp", "Camp Log, Titan",
                "Orange sky, orange ground, rain of fuel falling slow as snow. The camp is warm, the only warm thing for a thousand miles. The shore of the fuel sea is a short walk; the refinery stands on it.",
                "Graphite in the veins for the electrodes, barite for the drilling mud, diamonds in the deep rock for the cutting heads. Everything a tanker yard needs, and a sea of fuel to fill the tankers with.",
            "titan_tankers", "Tanker Board",
                "Tankers out: eleven. Tankers back: nine. The two that did not come back were bound for the edge, charting the long road out past Pluto for the ships that will follow.",
                "We keep their column open on the board. We keep a light on the camp mast. When the camp is struck, we will take the board with us to Pluto. The column goes wherever we go.");
        // ---- TITANIAN METHANE REFINERY ----
        add(RuinKind.TITANIAN_METHANE_REFINERY,
            "methane_refinery", "Methane Refinery Ledger",
                "The sea is methane and ethane with a skin of heavier things. The columns split it: fuel for the tankers, feedstock for the plastics, and a black residue that makes better graphite than any mine.",
                "Two columns at the FV tier, five tanks, the process hall. The far ships' fuel, all of it, comes through here. The refinery at home would have taken a hundred years to make one fill.",
            "methane_last", "Last Fill",
                "The last tanker is filled and gone to Pluto. The columns are cold. The sea is as full as it was the day we came; we took a cupful out of an ocean.",
                "Leave the valves shut and the tanks empty. If you need fuel, the sea is there. If you need a refinery, this one will run again with a little work. We built it to last.");
        // ---- TITANIAN FUEL LAB ----
        add(RuinKind.TITANIAN_FUEL_LAB,
            "fuel_lab", "Fuel Laboratory Notebook",
                "The long ships need a fuel that burns hotter than anything from the sea. We make it here: the sea's fuel, cracked and mixed with veltrium salts from the Ganymede works. It burns blue-white. It frightens the lab crew.",
                "It is the fuel for the UV ships' engines. The first test burn took the roof off the test cell. The second took the test cell. The third burned for an hour, clean.",
            "fuel_charts", "The Charts of the Edge",
                "The lost tankers' last signals put a cold body far past the charted worlds. The lab is set to one question now: can the long ships carry enough fuel to reach it and turn around?",
                "The answer is no. The answer is that they will go anyway, and not turn around, and find fuel where they arrive. The council has agreed. The last of us go to Pluto to see them off.");

        // ---- PLUTONIAN CAMP ----
        add(RuinKind.PLUTONIAN_CAMP,
            "pluto_camp", "Camp Log, Pluto",
                "The sun is a bright star. The cold is past anything a number means. The camp is three modules of the best plate we ever made, and the heaters never stop, and the frost still grows on the inside of the windows.",
                "Uraninite for the reactors, monazite and thorium for the long burners, and veltrium everywhere in the dark ice, more than every world we had charted put together. This is the last world on the old charts. It was worth the road.",
            "pluto_last_camp", "The Last Camp",
                "Everyone who came out along the road is here now: the pit crews and the dome crews, the smelters, the acid men, the drillers, the tanker crews. Most of us are going on with the long ships. Some are staying; young Hale, who kept the seals on Venus, is one.",
                "Those who stay will keep the beacon. Those who go will keep going. We came from forges and bronze boilers; we climbed a ladder of our own building. The ladder does not end here.");
        // ---- PLUTONIAN VELTRIUM WORKS ----
        add(RuinKind.PLUTONIAN_VELTRIUM_WORKS,
            "veltrium_works", "Veltrium Works Ledger",
                "At last veltrium by the ton, not the handful: a seam on Mars, a hillside on Ganymede, and here a whole sea of it under the ice, with osmium and iridium in the same ore. It pours like quicksilver and cools the colour of deep water.",
                "The long ships' hulls, their coils, their reactor cores: all superconductor, the UV tier's metal of veltrium, iridium and osmium, all poured here. The works runs day and night, if the words mean anything this far out. The ore shed never empties.",
            "veltrium_last", "Last Pour",
                "The last hull is poured and fitted. The long ships leave at the next alignment. The furnace is banked, not cold; it will hold its heat for a long time in this dark.",
                "Everything here is yours, whoever you are. You climbed the same ladder we did. You will need a furnace like this for what comes after. Light it and follow us.");
        // ---- PLUTONIAN DEEP ARRAY ----
        add(RuinKind.PLUTONIAN_DEEP_ARRAY,
            "deep_array", "Deep Array Log",
                "From here the signal is loud. The same rhythm the crystal array heard, and the listening post under the ice, and the lunar receiver: regular, patient, from a cold body past every world we have charted.",
                "The array's receiver is the most sensitive thing we have ever built, all the tiers of our climb in one room. At full power we can hear a lost tanker's beacon, still pinging, far out along the road.",
            "deep_array_reply", "The Reply",
                "We sent three long and two short on the full array, as the listening post did under the ice. The reply came back in seventeen hours. Three long, two short. Then three more, of a kind we do not know.",
                "The long ships go to answer it. The array stays tuned. If you are reading this, listen at half tune, at night, with the station quiet. If you hear it, you know where we went.");
    }
}
