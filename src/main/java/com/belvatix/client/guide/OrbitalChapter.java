/*
 * Builds the Orbit & Beyond guide chapter by adding pages one at a time to a mutable list: text
 * pages about the station, the stopover, the elevator, its assembler modules and the gas siphon,
 * plus structure pages for the elevator and the siphon. The figures in the text come either from
 * literals at the call or from the indexed arrays in OrbitBalance, where index 0, 1 and 2 line up
 * with Mk I, II and III. The list is handed to the Chapter together with the TITLE constant and
 * the station core icon.
 */
package com.belvatix.client.guide;

import com.belvatix.registry.MachineMultiblocks;
import com.belvatix.space.GasSiphon;
import com.belvatix.space.ModuleKind;
import com.belvatix.space.OrbitBalance;
import com.belvatix.space.OrbitalBlocks;
import com.belvatix.space.SpaceElevator;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.level.ItemLike;

/** The Orbit & Beyond chapter: the station, the space elevator and the gas siphon. */
public final class OrbitalChapter {
    /**
     * The chapter heading, also passed as the title of the Chapter returned below.
     */
    public static final String TITLE = "Orbit & Beyond";

    /**
     * Each call builds a new page list and Chapter, re-reading the OrbitBalance arrays and the
     * module item maps every time.
     */
    public static GuideContent.Chapter chapter() {
        // An ArrayList is used because pages are appended in reading order; each add sets where
        // that page appears.
        List<GuideContent.Page> pages = new ArrayList<>();
        // Side length of the square plating floor, used for both %d in "%d x %d". For example,
        // formatted(3, 9, 9, 3) gives "Tier 3 rocket", "9 x 9 floor" and "3 blocks south".
        int floor = 9;
        pages.add(page("The station", ("""
            Chart Orbit on a Destination Card and fly there with a Tier %d \
            rocket or better. There is no ground: a first arrival comes \
            down on a small landing raft laid in the void.

            Place a Station Core up there to anchor your station: every \
            team, and every player outside one, has a station of their own. \
            It lays a %d x %d floor of Station Plating round itself, and \
            every rocket of yours that arrives without a marked spot docks \
            %d blocks south of the core: put a Launch Pad and a Fuel \
            Loading Tower there to refuel.

            Right-click the core to make it your respawn point. A world \
            from before stations were per team keeps its station shared, until \
            an operator right-clicks its core to claim it for their team. \
            There is no air and almost no gravity: bring a Pressure Suit \
            or an Oxygen Distributor.""".formatted(
                3,
                floor, floor, 3)),
                OrbitalBlocks.STATION_CORE_ITEM, OrbitalBlocks.STATION_PLATING_ITEM,
                MachineMultiblocks.DESTINATION_CARD));
        // The 50 fills "%d%%", so the text reads "burns only 50% of the usual fuel"; the doubled
        // percent sign is needed to print one literal percent sign.
        pages.add(page("The stopover", ("""
            The climb out of the Overworld is the costly part of any \
            flight. From the station, a launch burns only %d%% of the usual \
            fuel and liquid oxygen, and a rocket reaches worlds one tier \
            beyond its own: a Tier 3 rocket flies on to the moons of the \
            giant planets, a Tier 4 to Pluto or Triton, a Tier 5 to Eris.

            The way home is the same as from anywhere else: with no card, \
            a rocket flies back to the Overworld.""".formatted(
                50)),
                OrbitalBlocks.STATION_CORE_ITEM));
        // The elevator pattern is passed as a field value, without a get(), and its caption is
        // plain text.
        pages.add(new GuideContent.MultiblockPage("Space Elevator",
            SpaceElevator.PATTERN, "Built on the Overworld, tied to the station in orbit."));
        // The parentheses close around the whole concatenated string before formatted, so all
        // eight placeholders are filled. Without them, formatted would bind only to the last
        // literal. The arguments follow the placeholders in order: three ore counts, 5 seconds,
        // 100 mB, then three pump multipliers. Too few arguments would throw
        // MissingFormatArgumentException. Paragraph breaks are written as \n\n because this is not
        // a text block.
        pages.add(page("Space Elevator", (
            "The Space Elevator (UV) runs up to four modules on the corners of its base, "
            + "powered from its Energy Hatches. It works only on the Overworld and only once a "
            + "station is anchored in orbit.\n\nEach module works the world on the Destination "
            + "Card in it (right-click the module with the card; sneak-right-click to take it "
            + "out). The card must be marked on that world, by sneak-right-clicking a block "
            + "there: you must have been.\n\nOrbital Mining Modules bring up ores of that world's "
            + "veins, %d, %d or %d every %d seconds for Mk I, II and III (UV, UHV, SV), into "
            + "Output Buses, for %d mB of Lubricant a haul per mark. Orbital Pump Modules draw "
            + "its gases into Output Hatches, %dx, %dx or %dx a siphon's base amounts (Mk I UV, "
            + "Mk II UHV, Mk III SV).").formatted(
            OrbitBalance.MINING_ORES[0], OrbitBalance.MINING_ORES[1], OrbitBalance.MINING_ORES[2],
            5, 100,
            OrbitBalance.PUMP_MULTIPLIER[0], OrbitBalance.PUMP_MULTIPLIER[1],
            OrbitBalance.PUMP_MULTIPLIER[2]),
            OrbitalBlocks.SPACE_ELEVATOR_ITEM,
            OrbitalBlocks.MODULE_ITEMS.get(ModuleKind.MINING_MK1),
            OrbitalBlocks.MODULE_ITEMS.get(ModuleKind.PUMP_MK1)));
        // As with the elevator page, the parentheses make formatted apply to the whole
        // concatenation. ASSEMBLER_PARALLEL indices 0 to 2 fill the Mk I, II and III run counts in
        // that order.
        pages.add(page("Space Assembler Modules", (
            "A Space Assembler Module on an elevator port needs no card: it builds in orbit. "
            + "It runs Assembler recipes from the elevator's Input Buses (each bus on its own, "
            + "with its circuit setting) and fluids from its Input Hatches, many at once: up "
            + "to %d, %d or %d runs for Mk I, II and III (UV, UHV, SV), as many as the inputs "
            + "and the elevator's voltage allow, overclocked to the elevator's tier. "
            + "Orbit is clean, so recipes that need a cleanroom run here without one.\n\nIt takes "
            + "a batch's inputs when it starts and puts the results into the elevator's Output "
            + "Buses and Hatches when it finishes. With nothing to make it waits for the inputs "
            + "to change.").formatted(
            OrbitBalance.ASSEMBLER_PARALLEL[0], OrbitBalance.ASSEMBLER_PARALLEL[1],
            OrbitBalance.ASSEMBLER_PARALLEL[2]),
            OrbitalBlocks.MODULE_ITEMS.get(ModuleKind.ASSEMBLER_MK1),
            OrbitalBlocks.MODULE_ITEMS.get(ModuleKind.ASSEMBLER_MK3)));
        // The siphon's structure page comes just before its text page, in the same order as the
        // elevator's.
        pages.add(new GuideContent.MultiblockPage("Planetary Gas Siphon",
            GasSiphon.PATTERN, "Built on a moon or planet with air."));
        // "LuV" fills the %s, and 1 and 7680 fill the two %d, giving "every 1 second(s), for 7680
        // EU a tick". The list of worlds and gases is fixed text, not read from any table.
        pages.add(page("Planetary Gas Siphon", """
            The Planetary Gas Siphon (%s) draws the air of the world \
            it stands on, every %d second(s), for %d EU a tick:
            - the Moon: helium-3
            - Mars: carbon dioxide, nitrogen
            - the Asteroid Belt: hydrogen, water
            - Venus: carbon dioxide, sulfuric acid
            - Mercury: helium
            - Io: hydrogen sulfide
            - Europa: water, oxygen
            - Titan: methane, nitrogen
            - Pluto: nitrogen, methane
            - Ceres: water, ammonia
            - Ganymede: water, oxygen
            - Callisto: carbon dioxide, oxygen
            - Enceladus: water, ammonia
            - Triton: nitrogen, methane
            - Eris: nitrogen, methane

            On the Overworld or at the station it stands idle.""".formatted(
                "LuV", 1,
                7680),
            OrbitalBlocks.GAS_SIPHON_ITEM));
        // The chapter takes the finished list together with the station core item as its icon.
        return new GuideContent.Chapter(TITLE, OrbitalBlocks.STATION_CORE_ITEM, pages);
    }

    /**
     * Safe: the generic icon array is only read, once, by List.of.
     */
    @SafeVarargs
    private static GuideContent.TextPage page(String title, String text,
            Supplier<? extends ItemLike>... icons) {
        // The icons keep their given order, and a null supplier makes List.of throw
        // NullPointerException.
        return new GuideContent.TextPage(title, List.of(icons), text);
    }

    /**
     * No instances are made: chapter() and TITLE are used statically.
     */
    private OrbitalChapter() {}
}
