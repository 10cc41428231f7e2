/*
 * Builds the "Hearth and Field" guide chapter: one Chapter holding seven text pages, each with a
 * title, a body and one or more icon suppliers. Each body is an English template whose %d
 * placeholders are filled by String.formatted with the numbers that page describes, so the numbers
 * live next to the sentence they complete. The private page() helper puts the title, icons and
 * text into a TextPage in the order its constructor expects. GuideKeys turns the chapter title and
 * each page title into i18n keys, and GuideLore supplies the chapter's opening passage by the same
 * title.
 */
package com.belvatix.client.guide;

import com.belvatix.hearth.HearthBlocks;
import com.belvatix.registry.ModItems;

import java.util.List;

import net.minecraft.world.item.Items;

/**
 * The {@code Hearth and Field} chapter: the small comforts an old smith kept
 * lit and full while the great machines roared.
 */
public final class HearthChapter {

    /**
     * Must equal the "Hearth and Field" entry in GuideLore's fragments, or this chapter's lore
     * falls back to the torn-page line. Its slug gives the chapter key
     * guide.belvatix.hearth_and_field.
     */
    public static final String TITLE = "Hearth and Field";

    /** The chapter: bellows, tapping spout, skep, trap, pan and the soft industries. */
    public static GuideContent.Chapter chapter() {
        // A new Chapter with fresh page objects is built on each call, with the bellows item as
        // the chapter's icon. Every template must receive at least as many arguments as it has %d
        // placeholders, or formatted throws when the chapter is built; extra arguments are
        // ignored. Tracing the Bellows page: 1, 3 and 4 give "each pump blows for 1 second, and it
        // holds 3 seconds of air" and "on 4 RP a tick". On the hides page Math.round(1.0F) is the
        // int 1, so with 2 and 5 the text reads "about 1 in 2 times" and "about 5 minutes". Page
        // titles feed GuideKeys.pageTitle through slug, so renaming "Hides, bark and tallow" (key
        // suffix hides_bark_and_tallow) moves its key and orphans existing translations, while
        // changing only a body's numbers alters the English fallback but keeps the key. Icons such
        // as Items.FURNACE are wrapped in lambdas because page() takes suppliers, and the field is
        // read only when the supplier is called.
        return new GuideContent.Chapter(TITLE, HearthBlocks.BELLOWS_ITEM, List.of(
                page("Bellows",
                        ("Point a Bellows' nozzle at a fire and give it air. Use it empty-handed "
                                + "to pump: each pump blows for %d second, and it holds %d seconds "
                                + "of air. Turned from a shaft into its back it blows without "
                                + "stopping, on %d RP a tick.\n\n"
                                + "While it blows, the fire in front works a second tick for every "
                                + "tick: a lit furnace, smoker or blast furnace cooks twice as fast "
                                + "(and burns its fuel twice as fast), a burning Burning Box heats a "
                                + "crucible or dries an evaporating pan on it twice as fast (a "
                                + "boiler takes no more heat than it does, so the bellows leave a "
                                + "box under one alone), and a Coke Oven, Primitive Blast "
                                + "Furnace or Brick Kiln (blow into its controller) gets through "
                                + "its work twice as fast. It does nothing to a cold fire.").formatted(
                                1, 3, 4),
                        HearthBlocks.BELLOWS_ITEM, () -> Items.FURNACE),
                page("Tapping Spout",
                        ("A Treetap and a Wooden Bucket make a Tapping Spout. Hang it on the side "
                                + "of a rubber, sugarwood or Pitchpine trunk and it taps the tree "
                                + "for you: whenever the trunk shows a resin spot or weeps sap, "
                                + "the spout takes 1 or 2 sticky resin or a Sugarwood Sap, and the "
                                + "spot heals over as after a treetap.\n\n"
                                + "The drip runs into whatever holds items right under the spout "
                                + "(a chest, a barrel, a hopper), or into its cup, which holds "
                                + "%d. With the cup full it waits. Use it empty-handed to empty "
                                + "the cup.").formatted(16),
                        HearthBlocks.TAPPING_SPOUT_ITEM, ModItems.STICKY_RESIN),
                page("Skep",
                        ("A Skep is a straw hive: dry grass over a row of slabs. Set it within "
                                + "%d blocks of a wild beehive, a bee nest or a beehive, or "
                                + "where bees fly, and sooner or later a swarm moves in.\n\n"
                                + "By day and out of the rain the bees work every flower within "
                                + "%d blocks (up to %d count). With no flowers there is no honey; "
                                + "with a full meadow the skep fills in about %d minutes. As they "
                                + "go they give the crops round the skep a little growth.\n\n"
                                + "Full, it drips at the door: shears cut out %d honeycomb and a "
                                + "Beeswax, a glass bottle takes a bottle of honey. A comparator "
                                + "reads how full it is.").formatted(6,
                                3, 8,
                                10,
                                3),
                        HearthBlocks.SKEP_ITEM, () -> Items.HONEYCOMB),
                page("Wicker Fish Trap",
                        ("Sink a Wicker Fish Trap in open water, with at least %d water source "
                                + "blocks in the 5 x 3 x 5 round it. It makes a catch every "
                                + "%d seconds, twice as often with bait in it: seeds, "
                                + "rotten flesh or a spider eye (one is eaten a catch).\n\n"
                                + "Rivers give mostly salmon, the sea mostly cod with pufferfish, "
                                + "warm seas tropical fish, and now and then something the river "
                                + "washed in. It holds %d slots of catch; take it empty-handed, or let a "
                                + "hopper or pipe draw it from underneath. Sneak-use it to see how "
                                + "it is doing.").formatted(16, 120,
                                4),
                        HearthBlocks.WICKER_FISH_TRAP_ITEM, () -> Items.COD),
                page("Evaporating Pan",
                        ("Five bricks make a shallow pan that holds %d mB. Pour in Sea Water, "
                                + "or plain water where the pan stands in an ocean or on a beach, "
                                + "with a bucket, a jug, a cell or a pipe.\n\n"
                                + "Under open sky by day it dries a mB every %d ticks; set on a "
                                + "Burning Box it dries %d mB a tick in any weather. Every %d mB "
                                + "of salt water dried leaves a salt dust (up to %d wait in the "
                                + "pan). Fresh water just dries away. Take the salt empty-handed.")
                                .formatted(4000, 3,
                                        1, 1000,
                                        16),
                        HearthBlocks.EVAPORATING_PAN_ITEM),
                page("Coking in the pile",
                        ("A charcoal pile cokes coal too. Build blocks of coal into the pile "
                                + "with the logs (or on their own), seal it with dirt as usual and "
                                + "light the igniter. Each coal block adds %d seconds to the burn "
                                + "and comes out as Brittle Coke, which breaks into %d to %d coal "
                                + "coke.\n\nA Coke Oven gets all 9 and creosote besides, but the "
                                + "pile needs no bricks and takes as much coal as you can bury.")
                                .formatted(3,
                                        5, 8),
                        ModItems.CHARCOAL_PILE_IGNITER, ModItems.COAL_COKE),
                page("Hides, bark and tallow",
                        ("Cows, mooshrooms, horses, donkeys, mules and llamas give Rawhide "
                                + "where they gave leather, as many (looting counts). Rawhide is "
                                + "not leather yet: put it in the crafting grid with a knife (the "
                                + "rock knife will do) to scrape it into Fleshed Hide, a little of "
                                + "the knife's edge each time.\n\nTanning takes Tannin. Strip logs "
                                + "with an axe and about %d in %d times a piece of Tree Bark "
                                + "falls off. Fill a Fermentation Barrel with water and use bark on it, "
                                + "one piece for each bucket; in about %d minutes the bark water "
                                + "turns to tannin. Soak fleshed hide in tannin in a Bathing Pot and it "
                                + "comes out as leather; a Chemical Bath does it faster, with power.\n\n"
                                + "Pigs give Tallow as well as pork. Tallow under string makes a "
                                + "candle, and a Juicer (or a Fluid Extractor) renders it into "
                                + "Lubricant.\n\nRather have plain leather? The Rawhide from Animals "
                                + "and Tallow from Pigs world settings turn these drops off.")
                                .formatted(Math.round(1.0F),
                                        2, 5),
                        HearthBlocks.RAWHIDE, HearthBlocks.TREE_BARK, HearthBlocks.TALLOW)));
    }

    /**
     * The varargs parameter has a generic type, which normally brings an unchecked-creation
     * warning at each call; the annotation, allowed here because the method is private and static,
     * suppresses it. The array is only read, never written or passed on.
     */
    @SafeVarargs
    private static GuideContent.TextPage page(String title, String text,
            java.util.function.Supplier<? extends net.minecraft.world.level.ItemLike>... icons) {
        // Note the argument order: the helper takes (title, text, icons) but TextPage takes
        // (title, icons, text). List.of copies the icon suppliers into an unmodifiable list and
        // throws on a null element, so a null icon fails when the chapter is built, not when the
        // page is drawn. Pages carry from one icon (the Evaporating Pan) to three (the hides
        // page).
        return new GuideContent.TextPage(title, java.util.List.of(icons), text);
    }

    /**
     * Only static members are used, so instances are never created.
     */
    private HearthChapter() {}
}
