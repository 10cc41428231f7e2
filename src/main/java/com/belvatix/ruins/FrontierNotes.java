/*
 * Holds the fixed text of the notes placed at frontier sites and looks each note up by world and
 * site. Every note is built once, while the class initializes, through a helper that derives its
 * id from the world and site. The lookups rebuild that same id and scan the list for it, returning
 * the stored instance itself, so repeated lookups give the same object. A second lookup turns a
 * FrontierSite into its site string and sends COMPLEX to the archive entries. The closing-order
 * constant is resolved through the same lookup during initialization, so it depends on the list
 * already existing.
 */
package com.belvatix.ruins;

import java.util.List;

/**
 * The notes found at the frontier worlds' sites.
 */
public final class FrontierNotes {
    /**
     * Builds the id as frontier_, then the world's world value, an underscore and the site string.
     * A site of landing_site therefore gives an id that starts with frontier_ and ends with
     * _landing_site. The pair of world and site is exactly what the lookups must reproduce. The
     * site string is used as given, with no check for case, spaces or a repeated pair.
     */
    private static FerrantNotes.Note note(FrontierWorld world, String site, String title, String... pages) {
        // List.of copies the varargs pages into an unmodifiable list, so later changes to an array
        // passed in do not reach the note. A null page throws NullPointerException, which here
        // happens during class initialization.
        return new FerrantNotes.Note("frontier_" + world.world + "_" + site, title, List.of(pages));
    }

    /**
     * Entries are grouped by world. Ceres has landing_site, outpost, mining_works and
     * research_station. Ganymede, Callisto, Enceladus and Triton have those four plus archive, and
     * Eris adds closing_order to those five, giving 30 notes with two pages each. List order
     * decides which entry the lookup returns if two ever share an id. ALL must stay declared above
     * CLOSING_ORDER, because static fields initialize in textual order and CLOSING_ORDER calls of,
     * which reads ALL. Placed below it, ALL would still be null at that point and class
     * initialization would fail.
     */
    public static final List<FerrantNotes.Note> ALL = List.of(
        note(FrontierWorld.CERES, "landing_site", "Ceres Landing Log",
            "Down on the largest stone in the belt. It is round, which the belt rocks never are, and there are white spots in the crater floors that shine like frost. They are salt. The whole world is wet under its skin.",
            "The tungsten steel held. The legs did not, quite. We are here, and the depot can start: everything the belt crews dig will come through this plain, and leave again as hulls."),
        note(FrontierWorld.CERES, "outpost", "Depot Tally",
            "Crates in: forty. Crates out: thirty-one, all bound for the yards. The strongroom under the yard keeps what we cannot spare to lose: the first iridium ingots, and the circuits that sort them.",
            "Night shift hears the ice creak under the floor. Brine rises through the cracks and dries white by morning. The quartermaster has started a salt ration for the scrubbers. It is the only thing here we have too much of."),
        note(FrontierWorld.CERES, "mining_works", "Works Foreman's Book",
            "Cooperite in the north cut, platinum in the south, and in the middle a seam that carries iridium like freckles. Cobalt with the nickel, barite with the lead. Every sample goes to the crushers before the crew has finished swearing at it.",
            "The assayer says the barite gives up strontium in acid and the lead ores give up bismuth. With the copper we already have, that is the next superconductor. Iridium for the hulls, a new wire for the coils. One stone, one tier."),
        note(FrontierWorld.CERES, "research_station", "Dome Notebook, Ceres",
            "The brine is old seawater, from an ocean this world had when it was young. The scanners find ammonia in it, and clays that only form in water. Something here was warm once, for a long time.",
            "Proposal to the council: a Tier 4 hull, iridium plate on a tungsten steel frame, to reach the ice moons of the great planet. Attached: the first AV circuits, tested. They run hot. They run."),
        note(FrontierWorld.GANYMEDE, "landing_site", "Ganymede Landing Log",
            "The largest moon there is, bigger than the smallest planet. Our compasses work here: it has a field of its own, inside the great planet's field, and the needles shiver when the two cross.",
            "Came down between the bright ice and the dark ridges. The iridium hull came through the radiation belts with its paint scorched and its circuits whole. The fusion crews call that a pass."),
        note(FrontierWorld.GANYMEDE, "outpost", "Station Roster",
            "Twelve berths, eleven filled. The twelfth is kept for the magnetometer crew, who never sleep at the same time as anyone else. The field swings with the planet's day and they swing with it.",
            "Battery banks full on fusion power. The station drinks more each week; the refinery drinks the rest. We are building faster than we are digging, and the council says that is how it should be."),
        note(FrontierWorld.GANYMEDE, "mining_works", "Veltrium Assay",
            "The dark terrain is old crust, and under it the veltrium runs nearer the surface than anywhere since Mars. With it, magnetite banded with vanadium and chromite, and a rare earth seam for the magnets.",
            "Veltrium plate for the hulls, rare earth magnets for the motors, vanadium for the steels. The foreman calls this world the forge of the next tier. The crew calls it the place where the drills never stop."),
        note(FrontierWorld.GANYMEDE, "research_station", "Magnetometer Readings",
            "Under the ice there is salt water, more of it than on our home world, held between two shells of ice. The field tells us so: it rings like a bell whenever the planet's field sweeps past.",
            "We have mapped the ringing for two hundred days. It never repeats, which is how we know it is only the sea. What the Europa post heard repeats. Somewhere under this moon the ocean moves in patterns our instruments were not built to follow."),
        note(FrontierWorld.GANYMEDE, "archive", "Charter of the FV Yards",
            "By order of the council: all veltrium from the Ganymede works to be cast into FV hulls and fusion casings, no other use permitted until the Tier 5 ship is flying.",
            "The ship will need more than veltrium. Indium from Saturn's small moon, osmium from the old moon Callisto. Three worlds for one hull. We have never needed so many at once. We will need more."),
        note(FrontierWorld.CALLISTO, "landing_site", "Callisto Landing Log",
            "The most cratered ground we have ever seen. Nothing has changed here since the first days of the sun. Every crater has a crater in it, and every one of those has another.",
            "It lies outside the great planet's radiation, the only large moon that does. The crews can walk out here with light suits. After Io, it feels like a holiday. The doctor says it is not."),
        note(FrontierWorld.CALLISTO, "outpost", "Shelter Orders",
            "Every hut is heaped with rock to the roof. The belts cannot reach us, but the sun still can, and the rock is free. Shovels before supper, every day, no exceptions, including the quartermaster.",
            "This is where the crews come to rest from the inner moons. Fusion lamps, real beds, the old songs. Callisto is the camp the ships are refitted from, and every refit leaves us a little further out."),
        note(FrontierWorld.CALLISTO, "mining_works", "Deep Cut Ledger",
            "Four billion years of meteorites have churned platinum metals through this crust. Cooperite with rhodium in it, and osmium dense enough that a pail of it tips the cart.",
            "Rhodium to the wire works, osmium to the hull yards. The new refinery takes the whole ore at once: one charge of acid, a hum you feel in your teeth, every metal sorted. The crews bet on which cart will break next. The osmium usually wins."),
        note(FrontierWorld.CALLISTO, "research_station", "Crater Count",
            "Counting craters is how we tell the age of a surface. Callisto's is as old as surfaces get. We have learnt more about the early sun here in a season than in all the years at home.",
            "And one thing we cannot explain: a line of craters, perfectly straight, running from the south pole to the rim of the great basin. Too straight for chance. We have asked for a Tier 5 survey."),
        note(FrontierWorld.CALLISTO, "archive", "Refit Register",
            "Ships refitted: seven. Hulls reclad in veltrium: five. The other two went out on iridium and the council accepted the risk. One of them was bound for Neptune.",
            "The survey of the straight craters came back: a chain of impacts from a single broken body, long ago. Not a sign, only a scar. The crews are disappointed. The council is relieved. I am neither."),
        note(FrontierWorld.ENCELADUS, "landing_site", "Enceladus Landing Log",
            "A tiny white moon, the brightest thing in the sky round the ringed planet. We came down beside the tiger stripes at the south, where the ice splits and the geysers throw water into space.",
            "The ship weighs almost nothing here. A crewman jumped at the landing and took a minute to come down. The captain has forbidden jumping. The captain has also been seen jumping."),
        note(FrontierWorld.ENCELADUS, "outpost", "Lookout Watch Book",
            "The plumes rise every day at the same hours, as the planet squeezes this moon. We time the shifts by them. The frost falls back as snow finer than flour, and covers everything by the second week.",
            "The water is salt, and warm at the vents, and full of the stuff of rock. We pump it, we filter it, we drink some of it. The rest goes to the works."),
        note(FrontierWorld.ENCELADUS, "mining_works", "Vent Mine Accounts",
            "The hot water has laid down minerals round the old vents: sphalerite with indium in it, silica, and pyrochlore heavy with niobium. The purest ores we have found anywhere, grown rather than dug.",
            "Indium, rhodium and veltrium make the FV superconductor. This moon gives the first, Callisto the second, Ganymede the third. The shipwrights have started calling the three of them the triangle."),
        note(FrontierWorld.ENCELADUS, "research_station", "Plume Sampler Notes",
            "Sampled the plume from above with a probe on a tether. Silica grains, salts, and molecules we could not name. The sea under the ice has been making them for a long time.",
            "The chemists want an FV laboratory here, to follow the chemistry of a sea that has never seen the sun. The council says after the Tier 5 ship. The chemists say that is what the council always says."),
        note(FrontierWorld.ENCELADUS, "archive", "First FV Wire",
            "Drawn today: the first reel of FV superconducting wire, indium, rhodium and veltrium, cold enough to frost the drum. It carried current that would have melted our old coils.",
            "With it, the Tier 5 engines can be built. Neptune, and the moon that goes round it backwards, are in reach. We are going. Somebody has to watch the plumes. It will not be me."),
        note(FrontierWorld.TRITON, "landing_site", "Triton Landing Log",
            "A moon that orbits the wrong way round its planet. It was not born here: Neptune caught it from the far dark and kept it. The ground is pink nitrogen frost with black streaks where the geysers blow.",
            "The FV engines brought us here in a third of the time the old ships took to Saturn. The veltrium hull is frosted white from the crossing and nobody has had the heart to scrape it."),
        note(FrontierWorld.TRITON, "outpost", "Relay Crew Journal",
            "We are the relay now. Every word from the ships further out passes through this mast, and every word from home. At this distance the light takes hours. We answer questions nobody remembers asking.",
            "The crew has taken to leaving the lamps on all night so the ships can see us. They cannot, at this range. We leave them on anyway."),
        note(FrontierWorld.TRITON, "mining_works", "Captured Ore Survey",
            "A world from the far dark has far-dark metals. Iridium and osmium in seams thicker than anything in the inner system, and veltrium through all of it. The drills bite slowly in the cold.",
            "Veltrium, iridium, osmium: the three that make the superconductor. Here they are in one place. The shipwrights say a UV hull could be built from this moon alone. They are already building it."),
        note(FrontierWorld.TRITON, "research_station", "Geyser Survey",
            "The black streaks are dust carried up by nitrogen geysers, driven by the faint sun warming the ice beneath the frost. Even here, even this far, the sun still moves things.",
            "Our instruments are all FV now. The oldest crewman remembers when an HV scanner was a marvel. He says that every world we reach makes the one before it look like a camp. He is right."),
        note(FrontierWorld.TRITON, "archive", "Signal from the Tanker",
            "Heard at last: a carrier signal on the frequency of the tankers lost from Titan. Faint, regular, from far past Pluto. One of them reached the cold body and is still calling.",
            "The UV ship is ready. Superconducting coils, a new propellant of hydrogen crushed until it is a metal. It will go to the cold world and bring the tanker's crew home, or bring home what they found."),
        note(FrontierWorld.ERIS, "landing_site", "Eris Landing Log",
            "The cold body is a world. As large as Pluto and heavier, so far out that the sun is a bright star and nothing more. The ground is frozen air over dark rock, and the rock is dense with metal.",
            "We found the tanker. Down whole, its tanks empty, its crew's camp beside it and nobody in it. Their tracks lead toward a light on the horizon. We are following."),
        note(FrontierWorld.ERIS, "outpost", "Last Camp Roster",
            "The tanker crew's camp, rebuilt with our UV hulls round it. They lived here years. They left the doors open and the lamps charged, the old custom of the roads: someone means to come back, and until then the place is yours.",
            "Their log ends with one line: the gate is finished. We have not found a gate. We have found their works, their instruments, and a road of cleared ground leading away from all of them."),
        note(FrontierWorld.ERIS, "mining_works", "Heavy Metal Ledger",
            "Osmium and iridium together in one ore, veltrium beside them, thorium in the dark seams. This world is heavy all the way through. The drills ring when they strike it.",
            "Voltarium is superconductor stirred with veltrium and iridium in helium plasma, and all of it is here. The tanker crew knew: their furnaces hold veltrium and osmium, cooled to the colour of a bruise. They tried without the heat. We have the heat."),
        note(FrontierWorld.ERIS, "research_station", "The Tanker Crew's Notebook",
            "We came for fuel and stayed for the metal. Then we stayed for the sky. From here the whole solar system is one small bright patch, and the rest of the dark is full of stars no one has charted.",
            "Our ships cannot reach them. Nothing we have built can, and nothing we know how to build will. The road ends here, and we have made our peace with it. The council does not answer; perhaps our words die on the long road. We have stopped asking."),
        note(FrontierWorld.ERIS, "archive", "The Ring",
            "It stands at the end of the road: a ring as tall as a tower, the tanker crew's monument to the long dark. They called it finished when its frame stood. It was not; we closed the ring in voltarium, the first we ever poured.",
            "The old signal is loudest here, three long and two short, and still nobody can say what sends it. We have listened as far out as ships can carry us. The council has sat three nights over what comes next. Its answer is in the vault below."),
        note(FrontierWorld.ERIS, "closing_order", "The Council's Answer",
            "This is as far as the roads go. Past Eris the dark runs on, and no ship we know how to build would cross it in a lifetime. We walked every road the old charts drew and the ones they skipped, and every one of them ends here.",
            "The long ships turn for home with every ingot of voltarium the holds will take. Home has work for all of it. Leave the ring charged and the lamps lit. Leave the doors open: whoever comes this far after us may use what we left."));

    /** The Eris closing order note. */
    public static final FerrantNotes.Note CLOSING_ORDER = of(FrontierWorld.ERIS, "closing_order");
    /** The world the closing order belongs to. */
    public static final FrontierWorld CLOSING_ORDER_WORLD = FrontierWorld.ERIS;

    /** The note for one frontier site. */
    public static FerrantNotes.Note of(FrontierWorld world, String site) {
        // Rebuilds the id in the same format that note uses; if only one of the two formats
        // changes, no lookup can match. A null world throws NullPointerException here, before the
        // search starts. Each call makes a linear pass over ALL, which is cheap for 30 entries.
        String id = "frontier_" + world.world + "_" + site;
        // Returns the first note whose id matches. A pair with no note throws
        // IllegalArgumentException naming the id. Every Ceres entry is made with one of four sites
        // and none with archive, so a Ceres archive id matches no Ceres entry. When this is thrown
        // while CLOSING_ORDER initializes, the class fails to load, so the Eris closing_order
        // entry must stay in ALL.
        return ALL.stream().filter(note -> note.id().equals(id)).findFirst()
            .orElseThrow(() -> new IllegalArgumentException("No note " + id));
    }

    /**
     * Lookups by site value go through the string overload, so they share its matching rules and
     * its exception for a pair with no note.
     */
    public static FerrantNotes.Note of(FrontierWorld world, FrontierSite site) {
        // COMPLEX is looked up as archive, and every other site by its id field. The comparison
        // runs before site.id is read, so a null site does not equal COMPLEX and then throws
        // NullPointerException when id is read.
        return of(world, site == FrontierSite.COMPLEX ? "archive" : site.id);
    }

    /**
     * With a private constructor in a final class holding only static members, no instance is ever
     * made, and everything is reached through the static fields and methods.
     */
    private FrontierNotes() {
    }
}
