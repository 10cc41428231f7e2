/*
 * Holds the fixed text of the planet logs and bookshelf archives as two immutable lists of notes,
 * each built by note() from an id, a title and its pages. world() and archive() turn a theme into
 * an id by prefixing theme.world with "planet_" or "archive_", and byId() looks that id up across
 * both lists. all() hands both lists back as one, with the worlds first. The lists are static and
 * are built once when the class initialises, so no call order is needed before any lookup.
 */
package com.belvatix.ruins;

import java.util.List;
import java.util.stream.Stream;

/**
 * The notes found on each world: logs and journals per planet, plus the bookshelf archives.
 */
public final class PlanetNotes {

    // ------------------------------------------------------------------ Worlds ----

    public static final List<FerrantNotes.Note> WORLDS = List.of(
            note("planet_moon", "Lander Log, First Crossing",
                    "Down hard on the grey plain, one leg short. The foreman's ladder was long enough after all; it was the last rung that bent. Nobody hurt. The dust gets into everything and smells of spent powder.",
                    "We raised the mast and flashed the lamp home: three long, two short. Clear skies. Somewhere on the far coast a relay operator is passing it on to people who will never meet us. That is enough."),
            note("planet_mars", "Dome Journal",
                    "The red ground is iron, like the hematite of the badlands, but deeper down the veins go dark and strange. The assayers call it veltrium. It sings in the crucible and will not melt.",
                    "Two crews now, one inside the dome and one always on the ridge with the scopes. The ridge crew says the belt beyond is full of metal waiting to be picked up. Metal that does not have to be dug."),
            note("planet_asteroids", "Tether Master's Tally",
                    "Anchored to a rock the size of a mountain and hauled it round by hand. Platinum, nickel, iron that has never known rust. The winch crews sing to keep the pull even; they sound like the barge crews did.",
                    "Everything we mine goes to the yards for the next hull. The engineers say a ship that can reach the ice moons must be built out here, where lifting it costs nothing. So we build it here."),
            note("planet_venus", "Bunker Orders",
                    "Nothing survives outside for long: the air eats seals, the heat cooks the lamps. We sank the bunker into the rock and lined it with the inert plate. Test pieces go out on poles and come back in pieces.",
                    "What lasts here will last anywhere. That is the whole point of this place. Every hull plate for the far ships is tested on this hill first, and most of them fail, and that is how it should be."),
            note("planet_mercury", "Array Keeper's Book",
                    "So close to the sun that the shade is cold and the light is a hammer. Row upon row of mirrors, turned by hand every dawn, feed the charge banks that the far ships will carry.",
                    "The keepers work in pairs and never both in the light at once. We lost the east rows to a flare. We rebuilt them. We will rebuild them again. The sun does not know it is being useful."),
            note("planet_io", "Station Watch Book",
                    "The ground breathes here. Sulphur plumes, lava in lakes, a sky full of the great banded world that pulls this moon one way and the other until it bleeds fire.",
                    "We came for the tantalum; the circuits for the long ships need it. We stayed because the tides of fire keep time better than any clock we brought. The watch never misses a plume."),
            note("planet_europa", "Cryolab Notebook",
                    "Under the ice there is an ocean. We drilled for a year to reach it, and the core we brought up was warm at the bottom. Warm. On a moon that has never seen the sun up close.",
                    "The listening line goes down the bore to the water. At night, when the station is quiet, it hears something that is not ice cracking. We have not written down what we think it is."),
            note("planet_titan", "Refinery Ledger",
                    "Seas of fuel lie under the orange sky, cold enough to pour like water. The refinery drinks them and fills the long ships' tanks. More fuel here than every oil field at home together.",
                    "Tankers out: eleven. Tankers back: nine. The two that did not come back were bound for the edge. The ledger has a column for them, and we keep it open."),
            note("planet_pluto", "The Beacon",
                    "This is the last world on our charts. The lost tankers' charts put one more past it, cold and far, then only the long dark. We built the beacon so that whoever follows can find the road. It burns on the small sun the elders called the Last Light.",
                    "The long ships have gone on. We stayed to keep the light burning, as long as the fuel lasts. If you are reading this, it lasted long enough. Follow it. We left the doors open."));

    // -------------------------------------------------- Bookshelf archives ---------

    public static final List<FerrantNotes.Note> ARCHIVES = List.of(
            note("archive_io", "Tantalum Assay",
                    "Grade of the east seam falls with every plume. The mountain gives back into the lava what we take out of it. Ten years of ore, the assayer says, then nothing.",
                    "Ten years is enough. The circuits are finished in six. After that this station keeps only the watch, and the watch needs nothing but eyes."),
            note("archive_europa", "Sealed Report",
                    "To the council, by the next tanker, to be read by the council alone. The line heard it again. It is regular. It is not an echo. When we pulsed the line, it answered.",
                    "We have stopped pulsing the line. We have not stopped listening. Recommend the bore is capped when the station closes, and that nobody who follows us is told why."),
            note("archive_titan", "Chart of the Edge",
                    "Beyond Pluto the sun is only the brightest star. The two lost tankers were charting the road out. Their last signals put a cold body far past the charted worlds, as large as Pluto and further out than anything we have named.",
                    "If it is a world, it is the next one. If it is not, it is something that has been waiting. Either way, the ships will go and see. That is what ships are for."),
            note("archive_pluto", "Last Words of the Council",
                    "We came from forges and bronze boilers. We climbed a ladder of our own building until the sun was a star. We did not do it for glory. We did it because the next rung was always there.",
                    "To whoever reads this at the end of the charted road: you climbed the same ladder. The rest of it goes on from here, one world further. We are somewhere ahead of you. Bring a light."));

    // --------------------------------------------------------------- Lookups -------

    public static FerrantNotes.Note world(PlanetTheme theme) {
        // The id is the prefix joined to theme.world, so a theme whose world is "titan" resolves
        // to the "planet_titan" Refinery Ledger. WORLDS has nine entries: moon, mars, asteroids,
        // venus, mercury, io, europa, titan and pluto.
        return byId("planet_" + theme.world);
    }

    /**
     * Only four archives exist, for io, europa, titan and pluto. Any other world, such as "mars",
     * builds "archive_mars", finds nothing and makes byId throw instead of returning null. This
     * method may therefore only be called for those four worlds.
     */
    public static FerrantNotes.Note archive(PlanetTheme theme) {
        return byId("archive_" + theme.world);
    }

    /**
     * Shared by world() and archive(), so each can pass any prefixed id and search both lists at
     * once.
     */
    private static FerrantNotes.Note byId(String id) {
        // Searches WORLDS and then ARCHIVES with an exact, case-sensitive match on the id, and the
        // first match wins. If an id ever appeared in both lists, the WORLDS entry would shadow
        // the archive. With no match, orElseThrow raises NoSuchElementException.
        return Stream.concat(WORLDS.stream(), ARCHIVES.stream())
                .filter(n -> n.id().equals(id))
                .findFirst().orElseThrow();
    }

    /**
     * Returns the WORLDS entries in declaration order, followed by the four archives, for thirteen
     * notes in all.
     */
    public static List<FerrantNotes.Note> all() {
        // Stream.toList builds an unmodifiable list, so callers cannot add or remove notes through
        // the result.
        return Stream.concat(WORLDS.stream(), ARCHIVES.stream()).toList();
    }

    /**
     * Keeps the pages in argument order, one string per page, and every note here passes two.
     * List.of rejects null elements, so a null page would fail while the class initialises.
     */
    private static FerrantNotes.Note note(String id, String title, String... pages) {
        return new FerrantNotes.Note(id, title, List.of(pages));
    }

    /**
     * Private, so the class cannot be instantiated; it serves only its static lists and lookups.
     */
    private PlanetNotes() {
    }
}
