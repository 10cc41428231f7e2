/*
 * Keeps the written notes found in the ruins as fixed, unmodifiable lists grouped by where they
 * lie: the surface outposts, the deepworks, the surface camps, the Nether foundry and the End
 * islands. Each Note carries an id, a title and its page texts, and builds the lookup key for any
 * one page from its id. Lookup by id exists for the camp, Nether and End groups; each scans only
 * its own group and fails loudly when the id is absent. all() joins these five groups with the
 * planet and site notes into one ordered list, and that combined list is where the ids must stay
 * distinct so that page keys do not collide.
 */
package com.belvatix.ruins;

import java.util.List;
import java.util.stream.Stream;

/**
 * The notes found in the ruins, grouped by where they lie.
 */
public final class FerrantNotes {

	/**
	 * One note: its id, its title and its pages.
	 */
	public record Note(String id, String title, List<String> pages) {
		/**
		 * Builds the key for one page from the note id and the page number as passed. For example,
		 * id "kiln_log" and page 1 give "lore.belvatix.note.kiln_log.1". Two notes with the same
		 * id in any list would share every key, so ids must stay distinct across everything all()
		 * returns.
		 */
		public String key(final int page) {
			// Nothing here checks the number against pages(), so key(0) or key(9) on a two-page
			// note still return a key; the caller chooses whether pages count from 0 or 1 and
			// keeps the number within the list.
			return "lore.belvatix.note." + id + "." + page;
		}
	}

	/**
	 * The class only holds static lists and lookups, so the private constructor keeps it from
	 * being instantiated.
	 */
	private FerrantNotes() {
	}

	/** Notes from the surface outposts. */
	public static final List<Note> OUTPOST = List.of(

			new Note("kiln_log", "Outpost Log, Third Kiln", List.of(
					"Day 40. The boiler held pressure all night. Tamsin says the rivets on the east seam are weeping"
							+ " again. I told her bronze weeps; it is how it tells you it is still alive.",
					"Day 41. The east seam split at dawn. Nobody was standing near it, which the foreman calls luck"
							+ " and I call the only rule we keep. We are hauling the good plates back to the road."))

		, new Note("surveyor", "Surveyor's Note", List.of(
					"Found a dark pebble on the ridge path, heavy as a fist of lead. The old surveyors called them"
							+ " deep stones: the ground pushes them up from under the stone under the stone.",
					"Where a deep stone lies, a vein runs through the bedrock itself. It cannot be dug. It can only"
							+ " be drilled, slowly, and it never runs out. Mark the place. Come back with a drill."))

		, new Note("relief_crew", "To the Relief Crew", List.of(
					"If you are reading this, the relief crew came after all. We waited nine days. The chest holds"
							+ " what we could not carry: plates, a few ingots, the spare circuits.",
					"Do not light the boiler. Do not trust the ladder. We have gone down to the deepworks to help"
							+ " them. The door is open, as the road's custom is: we mean to come back, and until we"
							+ " do, the place is yours."))

		, new Note("camp_chores", "Camp Chore Board", List.of(
					"Bellows: the youngest, until the coke glows white. Spouts: every weeping tree on the ridge,"
							+ " cups emptied at noon. Skeps: leave them be until the heather is done. Fish traps:"
							+ " the river, both bends.",
					"Salt pans: turn the water when the sun is high. Nobody likes the chores. The boiler will not"
							+ " light without the bellows, and nobody eats without the traps. (Below, in chalk:)"
							+ " Tamsin at the bellows. Again."))

	);

	/**
	 * Notes from the deepworks.
	 */
	public static final List<Note> DEEPWORKS = List.of(

			new Note("roster", "Barracks Roster", List.of(
					"Night shift: Oren, Hale, Petra, Ansel, Wick. Day shift: Mar, Iola, the twins.",
					"(Every name after the first line has been crossed out, carefully, in the same ink.)"))

		, new Note("librarian", "Librarian's Warning", List.of(
					"Copy the Codex by hand and you will make mistakes. Copy it by machine and you will make the"
							+ " same mistake a thousand times. We keep both kinds of copy here, and we check them"
							+ " against each other every winter.",
					"If the copies ever disagree, trust the one with the burn marks. It was in the room when the"
							+ " thing it describes went wrong."))

		, new Note("hall_ledger", "Machine Hall Ledger", List.of(
					"The furnace cracked a coil on the fourth heat. We shut the hall and pulled the hulls for parts."
							+ " What still hums is not ours to explain.",
					"Salvage owed to the vault: two motors, a crate of plates, every circuit that still passes the"
							+ " lamp test. Owed to the surface: nothing. The surface stopped asking."))

		, new Note("vault_charter", "The Vault Charter", List.of(
					"We build the vault on the bedrock because nothing below it can fall, and nothing above it can"
							+ " dig down faster than we can climb up.",
					"What goes in the vault is what the next people will need first, not what we loved most. Those"
							+ " are rarely the same. Seal it well, and do not write down why."))

		, new Note("last_entry", "Last Entry", List.of(
					"The drills are quiet. The shaft lamps still burn. We are going up to see the sky once more, all"
							+ " of us together, as we promised the children we would.",
					"Leave the doors open. Whoever comes next should not have to break anything to find us. We did"
							+ " enough of that ourselves."))

		, new Note("tool_crib", "Tool Crib Rules", List.of(
					"Every tool out is a tool back, signed for in the book. File your blade before you return it."
							+ " The file gives the edge back and takes a little of the blade with it; that is the"
							+ " bargain, and it is a fair one.",
					"When a blade is too thin to file, it goes to the furnace, not the rack. Wick has filed his pick"
							+ " down to a spoon and will not give it up. The foreman has stopped asking."))

	);

	/**
	 * Notes from the surface camps.
	 */
	public static final List<Note> CAMPS = List.of(

			new Note("desert_depot", "Depot Manifest", List.of(
					"Loaded: forty bronze plates, six crates of tin, one boiler for the coast road. Unloaded: sand."
							+ " The wind brings more of it every night than we can carry out by day.",
					"New orders from the east: all steel north to the mountain works. They are building something"
							+ " tall up there. Nobody here has seen it, but everyone here has paid for it."))

		, new Note("jungle_relay", "Relay Log", List.of(
					"Signal from the mountain station at dusk: three long, two short. It means clear skies, lenses"
							+ " ready. We pass it on to the coast. That is all a relay is: a voice between two people"
							+ " who never meet.",
					"The mast took lightning again. The rods held; the operator did not. We buried Ivo under the"
							+ " fig and kept the relay running, because the mountain was still talking."))

		, new Note("timber_camp", "Winter Camp Journal", List.of(
					"Ice cut from the lake and stacked in the cellar under sawdust. It keeps the samples cold. The"
							+ " surveyors say the deep stones sweat if you warm them too fast.",
					"Snowed in for twelve days. Rationing the lamp oil. Hale says the observatory crew have it"
							+ " worse: all glass and no stove, and they will not leave the telescope for anything."))

		, new Note("pump_house", "Pump House Tally", List.of(
					"Water in: more than the swamp should hold. Water out: brown, then black, then clear. Somewhere"
							+ " under the peat the ground is full of oil, and the pump brings up a little with every"
							+ " stroke.",
					"The engineers want the oil for fuel. They say the new engines drink it faster than any boiler"
							+ " drinks water, and that they will need seas of it before the end."))

		, new Note("mining_camp", "Shaft Foreman's Book", List.of(
					"Red rock, then white, then red again. The deeper we go the more the layers remember. Hit a good"
							+ " seam at forty rungs; the carts fill every hour.",
					"Word came down the rails, after twenty years of carts, to cap the shaft. The ore is wanted, but"
							+ " the hands are wanted more, at the launch grounds. I do not know what a launch ground"
							+ " is. I capped the shaft."))

		, new Note("observatory", "Observatory Notebook", List.of(
					"The moon is not smooth. Through the long lens it is pocked and grey, like the slag heaps at the"
							+ " foundry, and in the dark parts something catches the light that is not rock.",
					"We have measured the distance three ways and three times got a number too big to say. The"
							+ " foreman says a number is only too big until you have built a ladder long enough. He"
							+ " is already drawing the ladder."))

		, new Note("coastal_wreck", "Barge Captain's Log", List.of(
					"Cargo: pump casings, steel plate, sealed cells of something the engineers would not name."
							+ " Bound for the launch grounds on the far coast. Weather: worsening.",
					"We took on water past the point. The crew are ashore with what they could carry. I stayed with"
							+ " the cargo, as the charter says. If you find this, the cells are sealed. Leave them"
							+ " sealed."))

	);

	/** The camp note with the given id. */
	public static Note camp(final String id) {
		// Scans CAMPS in declared order and returns the first note whose id matches exactly, so
		// camp("observatory") gives the sixth camp note. An unknown id, or null (for which equals
		// is false on every note), leaves the Optional empty, and orElseThrow then throws
		// NoSuchElementException rather than returning null.
		return CAMPS.stream().filter(n -> n.id().equals(id)).findFirst().orElseThrow();
	}

	/** Notes from the Nether foundry. */
	public static final List<Note> NETHER = List.of(

			new Note("foundry_master", "Foundry Master's Log", List.of(
					"The surface furnaces could not hold the heat the new alloys wanted. Down here the rock itself"
							+ " is hot enough to start a melt, so we brought the blast furnace down in pieces and"
							+ " built it again on the basalt.",
					"The new high voltage hulls need a skin that will not soften in a fire three times hotter than"
							+ " this place. We pour it, we test it, we pour it again. The slag goes in the yard; the"
							+ " good plate goes up through the portal."))

		, new Note("casting_floor", "Casting Floor Tally", List.of(
					"Plates poured: ninety. Plates passed: eleven. The rest crack as they cool, and the cracks"
							+ " sing. Old Morrow says the metal remembers where it came from and does not want to go"
							+ " up.",
					"We found the answer in the ash: cool it slower, and let the portal's breath reach it. Eleven"
							+ " became forty. Forty became enough."))

		, new Note("foundry_vault", "Vault Seal, Lower Foundry", List.of(
					"Kept here: the good plate, the circuits that survived the heat, the ledger of every pour."
							+ " Taken up: everything else.",
					"The ones who went up through the portal did not come back down. The ones who stayed did not"
							+ " go up. Both halves of us are still waiting for a letter."))

	);

	/** Notes from the End islands. */
	public static final List<Note> END = List.of(

			new Note("relay_keeper", "Relay Keeper's Watch", List.of(
					"The crews went home through the gateway to build the launch grounds, and left the keepers the"
							+ " light. From this island the yards are a whole world away, and still the beacon reaches"
							+ " them. Every ship that leaves the sky passes over us first.",
					"We count them out and we count them back. The count has not balanced for a long time. The keeper"
							+ " before me stopped counting. I have not, yet.")),

			new Note("beacon_charter", "The Beacon Charter", List.of(
					"The frame holds a light that does not burn and does not go out. The engineers took it from the"
							+ " black towers and caged it, and it has guided every crossing since.",
					"When the last ship is home, put the light out. If you are reading this and the light still"
							+ " burns, a ship is still out there.")));

	/**
	 * Finds the Nether note with the given id, for example nether("casting_floor") gives the tally
	 * of plates poured and passed.
	 */
	public static Note nether(final String id) {
		// Same lookup rule as camp: a linear scan of NETHER, exact and case-sensitive id match,
		// first match wins, and NoSuchElementException when none matches; with three notes the
		// scan is at most three comparisons.
		return NETHER.stream().filter(n -> n.id().equals(id)).findFirst().orElseThrow();
	}

	/**
	 * Finds the End note with the given id; only "relay_keeper" and "beacon_charter" exist in that
	 * group, so any other id throws.
	 */
	public static Note end(final String id) {

		// orElseThrow with no argument throws NoSuchElementException, so a misspelt id fails at
		// the call instead of passing a null note onward.
		return END.stream().filter(n -> n.id().equals(id)).findFirst().orElseThrow();
	}

	/**
	 * Every note: outposts, deepworks, camps, Nether, End, then the planet and site notes.
	 */
	public static List<Note> all() {

		// Stream.of keeps the groups in the order listed and flatMap keeps each group's own order,
		// so the result runs outposts, deepworks, camps, Nether, End, then whatever
		// PlanetNotes.all() and SiteNotes.all() return. Nothing removes duplicates, so a note id
		// used in two groups appears twice and both share every page key. Stream.toList returns an
		// unmodifiable list, and a new list is built on every call rather than cached.
		return Stream.of(OUTPOST, DEEPWORKS, CAMPS, NETHER, END
					, PlanetNotes.all(), SiteNotes.all())
				.flatMap(List::stream).toList();
	}
}
