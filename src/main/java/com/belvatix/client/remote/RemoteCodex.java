/*
 * Builds the guide chapter on remote signalling from four text pages and returns it from
 * chapter(), with the Field Terminal as the chapter icon. Bodies with placeholders are filled by
 * String.formatted when chapter() runs, one of them from ReadoutCover.maxProblems(). Every icon is
 * passed as a supplier through the private page helper.
 */
package com.belvatix.client.remote;

import com.belvatix.client.guide.GuideContent;
import com.belvatix.cover.CoverType;
import com.belvatix.registry.ModItems;
import com.belvatix.remote.ReadoutCover;
import com.belvatix.remote.RemoteBlocks;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.level.ItemLike;

/** The codex chapter on wireless redstone, linked hatches, the Readout Cover and the Field Terminal. */
public final class RemoteCodex {

    /**
     * Builds a new page list on each call, and pages keep the order they are appended in.
     */
    public static GuideContent.Chapter chapter() {
        List<GuideContent.Page> pages = new ArrayList<>();

        // The top channel is a literal 9999, the same upper bound FrequencyScreen clamps and wraps
        // at, so the two must change together. The cover icon looks up CoverType.WIRELESS_REDSTONE
        // in ModItems.COVERS inside the lambda, so the map is read only when the supplier is
        // called, not when the page is built.
        pages.add(page("Wireless redstone",
                ("A Wireless Redstone Transmitter puts the strongest signal reaching it, from any side, on "
                        + "its channel. Every Receiver on that channel in the same world gives out the "
                        + "strongest signal on it, to every side, however far away."
                        + "\n\nUse either block to tune it: a channel from 0 to %d, and public or private. "
                        + "A private channel belongs to you, or to your team if you are on one: only your "
                        + "own transmitters reach your receivers, and nobody else can retune the blocks."
                        + "\n\nThe Wireless Redstone Cover shares the same channels, 0 to 15. A Screwdriver "
                        + "steps its channel and then switches it between sending and receiving; sneak with "
                        + "the Screwdriver to make it private to you (again: public).")
                        .formatted(9999),
                RemoteBlocks.WIRELESS_REDSTONE_TRANSMITTER_ITEM,
                RemoteBlocks.WIRELESS_REDSTONE_RECEIVER_ITEM,
                () -> ModItems.COVERS.get(CoverType.WIRELESS_REDSTONE).get()));

        // Has no placeholders, so there is no formatted() call. The two icons are the first and
        // second entries of LINKED_HATCH_ITEMS, looked up inside the suppliers. If the list has
        // fewer than two entries when they are called, getFirst() throws NoSuchElementException or
        // get(1) throws IndexOutOfBoundsException.
        pages.add(page("Linked hatches",
                "From UV on, a multiblock can run on your wireless store: the store the Wireless Power "
                        + "Transmitters fill and the Receivers draw on, yours or your team's, shared by "
                        + "every world."
                        + "\n\nA Linked Energy Hatch goes in the wall where an Energy Hatch would. It takes "
                        + "no cables; every tick it tops itself up from the store, up to its amps of its "
                        + "tier. A Linked Dynamo Hatch does the reverse for a generator: every tick it "
                        + "sends up to its amps into the store."
                        + "\n\nThey come at 2, 16 and 64 A. They belong to whoever placed them: an "
                        + "unowned one does nothing. Use one to see the store.",
                () -> RemoteBlocks.LINKED_HATCH_ITEMS.getFirst().get(),
                () -> RemoteBlocks.LINKED_HATCH_ITEMS.get(1).get()));

        // The problem cap comes from ReadoutCover.maxProblems() at the moment the chapter is
        // built, so the text follows the cover's own value instead of a literal.
        pages.add(page("Readout Cover",
                ("One reading of the machine as a redstone signal. A Screwdriver steps through them: "
                        + "energy, input items, output items, input fluid, output fluid, progress, "
                        + "maintenance and no power; after the last it starts again inverted. A Redstone "
                        + "Torch steps the wireless channel it also sends the reading on (off, then 1 to "
                        + "15), for a receiving Wireless Redstone Cover on the same channel."
                        + "\n\nOn a formed multiblock's controller it reads the hatches: its Energy and "
                        + "Dynamo Hatches, its buses and its tanks. Fills give 1 to 15 (0 when empty). "
                        + "Maintenance gives one strength for each open problem, up to %d. No Power is a "
                        + "full signal while it stands idle with its Energy Hatches dry.")
                        .formatted(ReadoutCover.maxProblems()),
                () -> ModItems.COVERS.get(CoverType.READOUT).get()));

        // The limit of 16 multiblocks is a literal here, not read from the terminal item.
        pages.add(page("Field Terminal",
                ("A handheld board for up to %d multiblocks, in any world. Sneak-use a controller with it "
                        + "to link it; do it again to unlink."
                        + "\n\nFrom afar: sneak-use a controller with a Data Stick to copy its settings, "
                        + "then use the terminal with the stick in your other hand to link that controller."
                        + "\n\nUse it in the air to see them all: working, idle, out of power, maintenance "
                        + "problems (named), switched off, not formed or not loaded, with a line about "
                        + "each. It only reads; nothing about the machines changes.")
                        .formatted(16),
                RemoteBlocks.FIELD_TERMINAL));

        // The chapter icon is the same supplier as the Field Terminal page's icon.
        return new GuideContent.Chapter("Signals from Afar", RemoteBlocks.FIELD_TERMINAL, pages);
    }

    @SafeVarargs
    private static GuideContent.TextPage page(String title, String text, Supplier<? extends ItemLike>... icons) {
        return new GuideContent.TextPage(title, List.of(icons), text);
    }

    /**
     * The class only holds the static chapter() method, so the private constructor keeps it from
     * being instantiated.
     */
    private RemoteCodex() {}
}
