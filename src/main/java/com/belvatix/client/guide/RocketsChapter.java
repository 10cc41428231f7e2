/*
 * Builds the rockets guide chapter. chapter() returns a Chapter with three text pages in this
 * order: Launch Pad, Rocket fuel and Flying. Icons come either straight from the registries or
 * through rocket(), which looks up the rocket item for a RocketKind. page() turns a title, text
 * and icons into a TextPage. The chapter's own icon is the tier 1 rocket.
 */
package com.belvatix.client.guide;

import com.belvatix.registry.MachineMultiblocks;
import com.belvatix.rocket.RocketKind;
import com.belvatix.rocket.RocketRegistry;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.level.ItemLike;

/** The rockets chapter: the launch pad, fuel and flying between worlds. */
public final class RocketsChapter {
    public static final String TITLE = "Rockets";

    /**
     * Each call builds new pages. All text here is fixed literals with no values formatted in, so
     * the flow rates, tiers and destinations it states do not follow any change to game values.
     */
    public static GuideContent.Chapter chapter() {
        return new GuideContent.Chapter(TITLE, rocket(RocketKind.TIER_1), List.of(
                page("Launch Pad",
                        "Lay a 3 x 3 square of Launch Pad blocks and use a rocket on the middle one to stand it there.\n\nPut a Fuel Loading Tower beside the square and pipe rocket fuel and liquid oxygen into it: it pumps both into the rocket, 100 mB of each a tick.",
                        RocketRegistry.LAUNCH_PAD_ITEM, RocketRegistry.FUEL_TOWER_ITEM),
                page("Rocket fuel",
                        "Tier 1 burns Rocket Kerosene: light fuel and hydrogen in a Chemical Reactor.\n"
                                + "Tier 2 burns Hydrazine: ammonia and oxygen with Programmed Circuit 1 (HV).\n"
                                + "Tier 3 burns Naquadah Rocket Fuel: hydrazine and a little naquadria (IV).\n"
                                + "Tier 4 burns Enriched Rocket Fuel: naquadah rocket fuel and enriched naquadah dust (LuV).\n"
                                + "Tier 5 burns Plasma Propellant: enriched rocket fuel and helium plasma (ZPM).\n"
                                + "Tier 6 burns Metallic Hydrogen Propellant: plasma propellant with hydrogen crushed until it is a metal (UV).\n\n"
                                + "Every rocket also needs liquid oxygen (oxygen through a Vacuum Freezer). A rocket takes its own fuel or a better one, but never two kinds at once.",
                        rocket(RocketKind.TIER_1), rocket(RocketKind.TIER_3), rocket(RocketKind.TIER_5)),
                page("Flying",
                        "Right-click a rocket to board it; sneak-right-click to open its cargo hold. From the seat, right-click it again to launch.\n\nA launch burns half a full load, so a full rocket can fly there and back. A rocket reaches every world of its tier or lower: Tier 1 the Moon, Tier 2 Mars, Tier 3 the Asteroid Belt, Ceres, Venus and Mercury, Tier 4 Io, Europa, Titan, Ganymede, Callisto and Enceladus, Tier 5 Pluto and Triton, Tier 6 Eris. From the Overworld it flies to the world its tier opens; from anywhere else it flies home. It climbs out of the sky and comes down slowly over the same spot on the other world.\n\nTo pick the world, hold a Destination Card: right-click it in the air to step through the worlds (a rocket course), or sneak-right-click a block on a world you have been to, to land on that spot. Where a tier opens several worlds (Tiers 3, 4 and 5) the rocket will not launch from the Overworld without one.\n\nThere is no air out there: take a Pressure Suit and oxygen.",
                        rocket(RocketKind.TIER_2), MachineMultiblocks.DESTINATION_CARD)));
    }

    /**
     * Returns whatever ROCKET_ITEMS holds for kind, unchecked. When the result goes through
     * page(), List.of throws NullPointerException if it is null.
     */
    private static Supplier<? extends ItemLike> rocket(RocketKind kind) {
        return RocketRegistry.ROCKET_ITEMS.get(kind);
    }

    @SafeVarargs
    private static GuideContent.TextPage page(String title, String text, Supplier<? extends ItemLike>... icons) {
        return new GuideContent.TextPage(title, List.of(icons), text);
    }

    /**
     * No instances: every member is static.
     */
    private RocketsChapter() {}
}
