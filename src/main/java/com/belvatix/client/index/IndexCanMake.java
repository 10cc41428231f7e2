package com.belvatix.client.index;

import com.belvatix.index.CraftPlan;
import com.belvatix.index.IndexCategory;
import com.belvatix.index.IndexRecipe;
import com.belvatix.index.ItemIndex;
import com.belvatix.index.OwnedMachines;
import com.belvatix.index.RecipeAvailability;
import com.belvatix.index.RecipeIndex;
import com.belvatix.index.RecipeInfo;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/** What the carried items make, remembered between frames and handed to the item list. */
final class IndexCanMake {
    /** How often carried items are searched for what they make. */
    private static final long EVERY_NANOS = 500_000_000L;

    /** What the carried items make. */
    private static final Set<Item> CAN_MAKE = Collections.newSetFromMap(new IdentityHashMap<>());
    /** The last clock when the carried items were searched. */
    private static long lookedAt;
    /** The carried items the previous search looked at. */
    private static int heldPrint;
    /** The recipes the last search looked at. */
    private static @Nullable RecipeIndex madeFrom;
    /** The list the marks were last handed to. */
    private static @Nullable ItemIndex givenTo;
    /** The ownership the last search looked at. */
    private static int ownedSeen = -1;

    private IndexCanMake() {
    }

    /**
     * Brings the marks up to date: reaches the current list and searches the carried items, unless they
     * have been searched lately or nothing changed.
     *
     * @return whether the carried items were searched again
     */
    static boolean refresh(ItemIndex items, @Nullable Screen screen) {
        // The list reads the set through this reference on every check, so it is handed over only
        // when the list changes; later clears and refills show up without handing it again.
        if (givenTo != items) {
            givenTo = items;
            items.setCanMake(CAN_MAKE::contains);
        }
        long now = System.nanoTime();
        // Searches at most twice a second. The difference of two nanoTime readings is compared
        // rather than the readings themselves, as the clock's origin is arbitrary.
        if (now - lookedAt < EVERY_NANOS) {
            return false;
        }
        // Stamped before the recipe check, so a missing recipe index is also asked for again only
        // every half second.
        lookedAt = now;
        RecipeIndex index = TechyIndexClient.recipes();
        if (index == null) {
            return false;
        }
        List<ItemStack> held = IndexExtras.have(screen);
        int print = RecipeAvailability.fingerprint(held);
        // Nothing is searched when the carried items, the recipe index and the ownership are all
        // unchanged. On the first search madeFrom is null, so a matching zero fingerprint still
        // searches.
        if (print == heldPrint && index == madeFrom && ownedSeen == TechyIndexClient.ownedVersion()) {
            return false;
        }
        heldPrint = print;
        ownedSeen = TechyIndexClient.ownedVersion();
        madeFrom = index;
        // Emptied before refilling so items no longer makeable lose their mark.
        CAN_MAKE.clear();
        Set<Item> kinds = RecipeAvailability.kinds(held);
        for (IndexCategory category : index.categories()) {
            // Only categories whose layout counts as craftable are searched.
            if (!category.layout().craftable()) {
                continue;
            }
            for (IndexRecipe recipe : index.recipes(category)) {
                // The cheap kinds test prunes first. Crafting layouts and categories without
                // stations need no machine; otherwise a station of the recipe's voltage tier must
                // be owned.
                if (RecipeAvailability.mayBeMakeable(recipe, kinds, true)
                        && RecipeAvailability.check(recipe, held, true).makeable()
                        && RecipeAvailability.fromWhatIsCarried(recipe, held)
                        && (category.layout() == IndexCategory.Layout.CRAFTING
                        || category.stations().isEmpty()
                        || OwnedMachines.ownsFor(TechyIndexClient.owned(), category.stations(),
                        RecipeInfo.tier(recipe.euPerTick())))) {
                    // Only outputs certain to come out are marked.
                    for (ItemStack stack : CraftPlan.surelyMade(recipe)) {
                        CAN_MAKE.add(stack.getItem());
                    }
                }
            }
        }
        return true;
    }

    /** Drops the marks and what they were made from, so the next refresh starts over. */
    static void forget() {
        // ownedSeen and lookedAt are kept, so the next search may still wait up to half a second;
        // madeFrom being null then forces it, and givenTo being null hands the set over again.
        CAN_MAKE.clear();
        madeFrom = null;
        givenTo = null;
        heldPrint = 0;
    }
}
