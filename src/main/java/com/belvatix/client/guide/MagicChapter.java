/*
 * Builds the Codex chapter on magic as a static factory: chapter() returns a GuideContent.Chapter
 * with a stick icon and two text pages, each pairing item icons with its prose. The class holds no
 * state and cannot be instantiated, so callers use only chapter() and the title constants.
 */
package com.belvatix.client.guide;

import com.belvatix.nature.NatureBlocks;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

/**
 * Magic: the Codex chapter on the Stick of No Truths and the Spark of Man.
 */
public final class MagicChapter {

    /**
     * Chapter title; chapter() passes the same text as a literal, so a rename must change both
     * places.
     */
    public static final String TITLE = "Magic";

    /** Page titles of the two magic pages. */
    public static final String STICK = "Stick of No Truths";
    /**
     * As with STICK, this must stay equal to the second page's literal title in chapter().
     */
    public static final String SPARK = "Spark of Man";

    /**
     * Builds a fresh Chapter on each call, with the pages in fixed order: stick first, spark
     * second.
     */
    public static GuideContent.Chapter chapter() {
        // Icons are suppliers, so entries such as NatureBlocks.ROCK.get() are resolved only when
        // the icon is asked for, not when the chapter is built.
        return new GuideContent.Chapter("Magic", () -> Items.STICK, List.of(

            new GuideContent.TextPage("Stick of No Truths",
                List.of(() -> Items.STICK, () -> Items.DIRT),
                "Written after the ships turned for home, when we had stopped building for the sky"
                    + " and begun asking what else the world would do if we asked it properly. A"
                    + " world with others beside it is thinner than we thought, and in places it"
                    + " gives.\n\n"
                    + "The first place we found was the smallest. Take a plain stick, nothing"
                    + " worked into it, and strike a block of dirt with it. Whatever lies on that"
                    + " dirt is there twice. Not made: there. The ore crews named it the Stick of"
                    + " No Truths, because it makes a liar of every ledger we ever kept.\n\n"
                    + "We found no cost and no limit. That frightened the council more than a cost"
                    + " would have. It works for anyone, and always did; in all our years nobody had"
                    + " struck the ground and looked."),

            new GuideContent.TextPage("Spark of Man",
                List.of(() -> NatureBlocks.ROCK.get(), () -> Items.STONE),
                "The second place was older than any of us. Drop a loose rock, the kind every"
                    + " Ferrant child picked up before they had a name, so that it comes to rest on"
                    + " stone or against it. Where it lies it strikes a small yellow light, as bright"
                    + " as a lamp, and the rock is gone.\n\n"
                    + "The light burns without fuel and without end. It breaks at a touch and leaves"
                    + " nothing behind. The old ones called it the Spark of Man, and said it was how"
                    + " the first fire was ever lit, before bow drills and before tinder: a stone"
                    + " that remembered it had once been a star.\n\n"
                    + "We had walked over the stones our whole lives. Nobody had ever let one fall"
                    + " and watched.")));
    }

    /**
     * Private so the class is used only through its static members.
     */
    private MagicChapter() {}
}
