/*
 * Builds the ruins guide chapter. chapter() fills a mutable list page by page, so the order of the
 * add calls is the reading order, then hands the list to a Chapter. Most pages are literal text,
 * and two pages format numbers into their text. The last three pages are generated from enums.
 * timeline() walks FerrantEra in declaration order. works() walks RuinKind, splits kinds into home
 * or other worlds by whether their world is set, and groups them under place headings from
 * where(), which turns an era into a readable phrase.
 */
package com.belvatix.client.guide;

import com.belvatix.registry.MachineMultiblocks;
import com.belvatix.registry.ModItems;
import com.belvatix.ruins.BedrockDrill;
import com.belvatix.ruins.FerrantEra;
import com.belvatix.ruins.RuinKind;
import com.belvatix.ruins.Ruins;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

/** The ruins chapter: bedrock veins, the Bedrock Drill and the Ferrant ruins. */
public final class RuinsChapter {
    public static final String TITLE = "Ruins & Deep Veins";

    public static GuideContent.Chapter chapter() {
        // An ArrayList because pages are appended one at a time. This method passes the same list
        // object to the Chapter and makes no copy of it.
        List<GuideContent.Page> pages = new ArrayList<>();
        // formatted binds tighter than +, so .formatted(8, 8, 4) applies only to the literal just
        // before it, which holds all three %d. That literal becomes "cells of 8 x 8 chunks, and
        // one cell in 4". A %d written in any other literal of this concatenation would be shown
        // as is.
        pages.add(page("Bedrock veins",
                "Under the ordinary veins lies a second, deeper layer: veins grown into the bedrock itself. "
                        + "The world is split into cells of %d x %d chunks, and one cell in %d holds a bedrock vein under the 3 x 3 chunks at its middle. "
                        .formatted(8, 8, 4)
                        + "It holds the same four ores as one of the ordinary veins of that world (never one tied to a biome). "
                        + "The Overworld and the Nether have them; the End has no bedrock floor to hold one.\n\n"
                        + "You cannot dig a bedrock vein. A handful of Bedrock Ore blocks, just above the bedrock in the vein's middle chunk, show where it lies, and a Deep Sample or two sits on the ground above: right-click one to learn which vein it is.\n\n"
                        + "A Prospector lists every bedrock vein under the chunks it surveys, with its middle.",
                Ruins.DEEP_SAMPLE_ITEM, Ruins.BEDROCK_ORE_ITEM, MachineMultiblocks.PROSPECTOR));
        // Shares its title with the text page added next, so the chapter has two pages called
        // Bedrock Drill, with the pattern first.
        pages.add(new GuideContent.MultiblockPage("Bedrock Drill", BedrockDrill.PATTERN,
                "Build it anywhere in the 3 x 3 chunks over a bedrock vein."));
        // Here the whole concatenation is in parentheses, so .formatted(5, 512, 25) fills the
        // three %d in order across all the literals: one ore every 5 seconds, 512 EU a tick and 25
        // mB of Lubricant a haul.
        pages.add(page("Bedrock Drill",
                ("The Bedrock Drill (EV) bores into a bedrock vein and brings up its ores for ever: one ore block every %d seconds, "
                        + "picked like the vein's own layers (the primary and secondary ores most often, the sporadic ore least), two a haul on IV power.\n\n"
                        + "It draws %d EU a tick while drilling and uses %d mB of Lubricant (creosote mixed with talc or redstone dust) a haul. "
                        + "Away from a bedrock vein it stands idle; right-click the controller to see why.\n\n"
                        + "It is slow next to an Ore Drilling Plant, but it never empties the ground: a base built on a bedrock vein has that ore for good.")
                        .formatted(5, 512, 25),
                Ruins.BEDROCK_DRILL_ITEM));
        // Items.LECTERN is a plain Item rather than a Supplier, so a lambda adapts it to page's
        // parameter. ModItems.BRONZE_HULL is passed as it is.
        pages.add(page("Ferrant outposts",
                "Along the old roads stand the ruins of Ferrant outposts: a collapsed workshop with its machine row and a "
                        + "cracked boiler, a boiler house under a broken chimney, or a surveyor's tower. They are rare, and only "
                        + "on dry, fairly level ground in forests, plains and savannas; the other lands have Ferrant ruins of their "
                        + "own (next page).\n\n"
                        + "Each keeps a lectern with a note in a Ferrant hand and a chest of early salvage: bronze plates and "
                        + "parts, tin and a little steel, cable, circuit scraps, sometimes a worn bronze tool. Worth a detour in "
                        + "the Steam Age; it will not carry you past it.\n\n"
                        + "/locate structure belvatix:ferrant_outpost finds the nearest.",
                () -> Items.LECTERN, ModItems.BRONZE_HULL));
        pages.add(page("Camps of the far lands",
                "Where the roads ran out, the Ferrant built for the land they found:\n"
                        + "- Deserts: a sandstone depot sunk into the dunes, its hall drifted with sand.\n"
                        + "- Jungles: a relay station under a broken steel mast.\n"
                        + "- Taigas and snowfields: a timber camp, its cabin over an ice cellar.\n"
                        + "- Swamps: a pump house on stilts, its drop pipe still in the mire.\n"
                        + "- Badlands: a mining camp with a cart line to a timbered shaft; carts of ore wait on the rails, above and below.\n"
                        + "- Mountains and hills: an observatory under a broken glass dome, its telescope still turned to the sky.\n"
                        + "- Beaches and shallow shores: a pier and harbour shed beside a steel barge sunk in the shallows.\n\n"
                        + "Each has a note on a lectern and loot of its own, Steam Age to MV. Their notes follow the Ferrant as they "
                        + "turned every road towards the launch grounds.\n\n"
                        + "/locate structure belvatix:ferrant_desert_depot (or _jungle_relay, _timber_camp, _pump_house, "
                        + "_mining_camp, _observatory, _coastal_wreck) finds the nearest.",
                () -> Items.CHEST_MINECART, () -> Items.SPYGLASS));
        pages.add(page("Beyond the portals",
                "The Ferrant did not stop at the Overworld's edge.\n\n"
                        + "In the Nether, on a cavern floor, stands a Ferrant foundry: a gatehouse arch, a blackstone hall round "
                        + "a split blast furnace whose hearth is still hot, a slag yard, a casting room with its crucible line, and "
                        + "a vault under the hall's floor, down a ladder at the back. A blaze spawner guards the vault and magma "
                        + "cubes the slag. Its loot reaches HV: aluminium, advanced circuits, HV motors and pumps.\n\n"
                        + "Out on the End's far islands, a thousand blocks and more from the centre, the Ferrant kept a star relay: "
                        + "a terrace with a caged light on a tall frame, an observatory, the crew's quarters and a vault sunk into "
                        + "the island below. Its loot reaches EV: titanium, elite circuits, EV motors and pumps.\n\n"
                        + "/locate structure belvatix:ferrant_foundry (in the Nether) or belvatix:ferrant_star_relay (in the "
                        + "End) finds the nearest.",
                () -> Items.BLACKSTONE, () -> Items.END_ROD));
        pages.add(page("The deepworks",
                "Rarer still, a lone ruined tower stands over a ladder shaft into a Ferrant deepworks: a buried level of rooms "
                        + "joined by corridors, far below the surface. A hub under the shaft, barracks, storerooms stacked with "
                        + "ore crates, a library of notes, a machine hall round the wreck of a blast furnace, and a stair room "
                        + "whose shaft drops all the way to a vault on the bedrock.\n\n"
                        + "Spawners still guard the barracks, the machine hall and the vault: bring light and armour. The loot is "
                        + "LV and MV: ores and ingots, motors, pumps and circuits, now and then a whole LV machine or a spare "
                        + "Codex; the vault holds the best of it.\n\n"
                        + "/locate structure belvatix:ferrant_deepworks finds the nearest.",
                () -> Items.SPAWNER, () -> Items.LADDER));
        // The worlds, tiers and structure ids here are literal text, not read from RocketKind or
        // RuinKind, so they change only when this text is edited.
        pages.add(page("Ruins beyond the sky",
                "The Ferrant got there first. Every world a rocket reaches holds a great Ferrant ruin of its own (and smaller "
                        + "works besides, later pages), built of that world's own regolith and rock and the casings they flew out:\n"
                        + "- The Moon: the first lander, down hard in a crater, one leg short, its flag still up.\n"
                        + "- Mars: a research dome, half its panes gone, and the rover shed beside it.\n"
                        + "- The Asteroid Belt: a scaffold tether over a pit, the winch house above and a strongroom at the bottom.\n"
                        + "- Venus: a bunker sunk in the rock, test racks eaten through, a strongroom behind bars.\n"
                        + "- Mercury: rows of mirrors round a sunshade hut, the keepers' strongroom under its floor.\n"
                        + "- Io, Europa and Titan: a watch station on stilts, a drilling derrick over the ice, a refinery among its "
                        + "tanks; each stands over a shaft down to rooms in the rock (labs, stores, quarters, an archive) and a "
                        + "vault below them.\n"
                        + "- Pluto: the beacon, a tower with its light still burning, over the largest complex of all.\n\n"
                        + "Each holds its world's ores and materials, research data and the parts the Ferrant brought, never more "
                        + "than a tier above the rocket that reaches the world; the strongrooms and vaults hold the best of it. "
                        + "Their notes carry the Ferrant's story from the first landing to the last beacon, and the archives keep "
                        + "a second note each.\n\n"
                        + "/locate structure belvatix:ferrant_lunar_lander (or _martian_dome, _asteroid_tether, _venusian_bunker, "
                        + "_mercurian_array, _ionian_station, _europan_cryolab, _titanian_refinery, _plutonian_beacon) finds the "
                        + "nearest, on its own world.",
                () -> Items.LECTERN, () -> Items.SEA_LANTERN));
        // The last three pages are generated: the timeline from FerrantEra, works(false) from
        // RuinKind entries with no world, and works(true) from those that have one.
        pages.add(page("The Ferrant timeline", timeline(), () -> Items.CLOCK, () -> Items.WRITTEN_BOOK));
        pages.add(page("Works of home and the portals", works(false), () -> Items.RAIL, ModItems.BRONZE_HULL));
        pages.add(page("Works of the other worlds", works(true), () -> Items.SPYGLASS, () -> Items.SEA_LANTERN));
        return new GuideContent.Chapter(TITLE, Ruins.DEEP_SAMPLE_ITEM, pages);
    }

    /** The Ferrant timeline: every era with its place, its tiers and what the notes say, read in order. */
    private static String timeline() {
        // The intro ends with a newline and each era adds one more before it. This leaves a blank
        // line between the intro and entry 1, while the entries follow line by line.
        StringBuilder text = new StringBuilder("The Ferrant's notes, read in order, tell one story. Every ruin belongs to a "
                + "moment of it, and shows the machines of the tier they had reached then: bronze and steam on the first roads, "
                + "HV in the Nether's foundry, EV on the End's islands, and a tier more on every world outwards. Their loot "
                + "never passes what the trip there allows.\n");
        // Declaration order is kept, so reordering the FerrantEra constants reorders and renumbers
        // the list.
        for (FerrantEra era : FerrantEra.values()) {
            // Numbering uses ordinal() + 1, so the first constant is "1.". Each entry reads "<n>.
            // <title> (<place from where()>, <from tier> to <to tier>): <built>. <next>".
            text.append("\n").append(era.ordinal() + 1).append(". ").append(era.title)
                    .append(" (").append(where(era)).append(", ")
                    .append(FerrantEra.tierName(era.from)).append(" to ").append(FerrantEra.tierName(era.to)).append("): ")
                    .append(era.built).append(". ").append(era.next);
        }
        text.append("\n\nAlongside the later eras, some crews went to the worlds the old charts skipped: Ceres with the belt crews "
                + "(IV), the moons of Jupiter and Saturn beside Io, Europa and Titan (LuV), Triton as Pluto was reached (ZPM), and "
                + "last of all far Eris (UV). The Frontier chapter has their worlds.");
        return text.toString();
    }

    /** A readable phrase for where a Ferrant era took place. */
    private static String where(FerrantEra era) {
        String area = era.area.name().charAt(0) + era.area.name().substring(1).toLowerCase(Locale.ROOT);
        // The switch tests the era, not its area. The listed eras get a fixed phrase or a "the"
        // prefix; every other era gets the bare capitalised area.
        return switch (era) {
            // The area is ignored, so this era's phrase stays the same whatever its area is.
            case OVERWORLD_RETURN -> "the Overworld, again";
            case ASTEROIDS -> "the Asteroid Belt";
            case MOON, NETHER, END -> "the " + area;
            default -> area;
        };
    }

    /** The text of a page listing the Ferrant works, at home or on the other worlds, grouped by place. */
    private static String works(boolean worlds) {
        // worlds picks the intro: true for works on rocket worlds, false for home and portal
        // works. The same flag later selects the RuinKind entries and the closing line.
        StringBuilder text = new StringBuilder(worlds
                ? "On every world a rocket reaches, the Ferrant left more than the one ruin: a camp by a landing pad, the works "
                + "they came to that world for (a mine, a refinery or a foundry, larger on the far worlds, heaped with the world's "
                + "own ore) and a laboratory under a dome. Each is built of the world's rock and the casings flown there, with "
                + "machines of the tier they had reached."
                : "Besides the camps and outposts, the Ferrant left works at every stage of their climb. Each holds two notes "
                + "and its own loot, its machines of the tier it was built at (the launch grounds were stripped for the "
                + "launches: only what was too heavy or too cheap to lift remains).");
        // place holds the last heading written, so a new heading is added only when the place
        // differs from the previous kind's. The first kept kind always opens one.
        String place = "";
        // RuinKind is walked in declaration order with no sorting, so kinds of one place must be
        // declared next to each other. Otherwise the same heading appears a second time further
        // down.
        for (RuinKind kind : RuinKind.values()) {
            // A kind is kept only when having a world matches the flag. Kinds with world null go
            // to the home page and the rest go to the other-worlds page.
            if ((kind.world != null) != worlds) {
                continue;
            }
            // Two kinds share a heading exactly when their eras give equal phrases from where().
            String here = where(kind.era);
            if (!here.equals(place)) {
                // Only the first character is uppercased, so an era phrase "the Nether" heads its
                // group as "The Nether:".
                text.append("\n\n").append(Character.toUpperCase(here.charAt(0))).append(here.substring(1)).append(":");
                place = here;
            }
            // Each line reads "- <structure> (<tier name of kind.shown()>)".
            text.append("\n- ").append(kind.structure)
                    .append(" (").append(FerrantEra.tierName(kind.shown())).append(")");
        }
        // The closing line says where /locate applies, chosen by the same flag as the intro.
        text.append("\n\n/locate structure belvatix:<name> finds the nearest")
                .append(worlds ? ", on its own world." : " (the Nether's and the End's in their own dimension).");
        return text.toString();
    }

    @SafeVarargs
    private static GuideContent.TextPage page(String title, String text, Supplier<? extends ItemLike>... icons) {
        return new GuideContent.TextPage(title, List.of(icons), text);
    }

    /**
     * Not instantiable; every member is static.
     */
    private RuinsChapter() {}
}
