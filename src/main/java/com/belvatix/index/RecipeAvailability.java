package com.belvatix.index;

import com.belvatix.registry.ModItems;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.fluid.FluidResource;

/**
 * What a recipe costs in what the player is carrying: per-slot shortfalls, how many crafts
 * are covered, and quick filters for recipes that may be makeable.
 */
public final class RecipeAvailability {

    /** What one ingredient still lacks, with an item to show for it. */
    public record Missing(ItemStack item, int count) {
    }

    /**
     * The answer in the recipe's own shape: per-input and per-catalyst shortfalls, index-aligned with
     * {@code inputs} then {@code catalysts}, plus the missing items merged by kind.
     */
    public record Result(int[] inputs, int[] catalysts, List<Missing> missing) {
        /** True when no item is missing. */
        public boolean makeable() {
            return missing.isEmpty();
        }
    }

    public static final Result NOTHING_MISSING = new Result(new int[0], new int[0], List.of());

    public static Result check(IndexRecipe recipe, List<ItemStack> have) {
        return check(recipe, have, true);
    }

    /**
     * The shortfall of one craft. With {@code circuitSelector} set, a programmed circuit slot is not
     * counted as a need.
     */
    public static Result check(IndexRecipe recipe, List<ItemStack> have, boolean circuitSelector) {
        // Needs are laid out inputs first, then catalysts; the split below relies on shortfall
        // returning one entry per need in the same order.
        var needs = needs(recipe, circuitSelector, 1);
        int player = recipe.inputs().size();
        int[] shortFor = MissingIngredients.shortfall(needs, have);
        List<Missing> shortfall = new ArrayList<>();
        for (int slot = 0; slot < shortFor.length; slot++) {
            if (shortFor[slot] <= 0) {
                continue;
            }
            // The first choice stands for the need; needs for the same item are merged.
            ItemStack item = needs.get(slot).choices().getFirst();
            // Matches are merged as they come, so the list holds each item once and at most one
            // index matches.
            int merged = -1;
            for (int i = 0; i < shortfall.size(); i++) {
                if (ItemStack.isSameItemSameComponents(shortfall.get(i).item(), item)) {
                    merged = i;
                }
            }
            if (merged >= 0) {
                shortfall.set(merged, new Missing(shortfall.get(merged).item(), shortfall.get(merged).count() + shortFor[slot]));
            } else {
                // The shown stack holds one item; the amount lives in count.
                shortfall.add(new Missing(item.copyWithCount(1), shortFor[slot]));
            }
        }
        int[] inputs = new int[player];
        int[] catalysts = new int[shortFor.length - player];
        System.arraycopy(shortFor, 0, inputs, 0, player);
        System.arraycopy(shortFor, player, catalysts, 0, catalysts.length);
        return new Result(inputs, catalysts, List.copyOf(shortfall));
    }

    /**
     * How many crafts the carried stacks cover at once, capped by {@code ceiling} and by what fits in
     * one stack of each input; 0 when not even one craft is covered.
     */
    public static int sets(IndexRecipe recipe, List<ItemStack> have, boolean circuitSelector, int ceiling) {
        // A ceiling below 1 makes the answer 0.
        int most = ceiling;
        // Needs without choices (fluids, the selected circuit) don't lower the cap.
        var zero = needs(recipe, circuitSelector, 1);
        for (int slot = 0; slot < recipe.inputs().size(); slot++) {
            var need = zero.get(slot);
            if (need.choices().isEmpty()) {
                continue;
            }
            // Each item input limits crafts to one stack's worth: a max stack of 64 at 3 per craft
            // allows 21, and a need larger than a stack still allows 1. Catalysts don't lower the
            // cap.
            most = Math.min(most, Math.max(1,
                    need.choices().getFirst().getMaxStackSize() / Math.max(1, need.count())));
        }
        if (most < 1 || !covered(recipe, have, circuitSelector, 1)) {
            return 0;
        }
        // Coverage only shrinks as crafts grow, so bisect for the largest covered count.
        int low = 1;
        int high = most;
        while (low < high) {
            // Rounding mid up lets low advance when high is low + 1, so 1 and 2 test 2; the
            // unsigned shift keeps a large sum from going negative.
            int mid = (low + high + 1) >>> 1;
            if (covered(recipe, have, circuitSelector, mid)) {
                low = mid;
            } else {
                high = mid - 1;
            }
        }
        return low;
    }

    private static boolean covered(IndexRecipe recipe, List<ItemStack> have, boolean circuitSelector, int crafts) {
        var need = needs(recipe, circuitSelector, crafts);
        for (int shortfall : MissingIngredients.shortfall(need, have)) {
            if (shortfall > 0) {
                return false;
            }
        }
        return true;
    }

    private static List<MissingIngredients.Need> needs(IndexRecipe recipe, boolean circuitSelector, int crafts) {
        List<MissingIngredients.Need> needs = new ArrayList<>(recipe.inputs().size() + recipe.catalysts().size());
        for (IndexRecipe.Slot slot : recipe.inputs()) {
            needs.add(need(slot, false, circuitSelector, crafts));
        }
        for (IndexRecipe.Slot slot : recipe.catalysts()) {
            needs.add(need(slot, true, circuitSelector, crafts));
        }
        return needs;
    }

    /**
     * An input needs crafts times the first choice's count, at least 1 each: 3 crafts of a choice
     * counted 2 need 6.
     */
    private static MissingIngredients.Need need(IndexRecipe.Slot slot, boolean catalyst,
            boolean circuitSelector, int crafts) {
        List<ItemStack> choices = slot.items();
        // The order matters: getFirst is reached only on a non-empty list, and the circuit test
        // applies only with circuitSelector set.
        if (slot.fluid() != null || choices.isEmpty()
                || circuitSelector && choices.getFirst().is(ModItems.PROGRAMMED_CIRCUIT.get())) {
            // Fluids, empty slots and the selected circuit are not item needs.
            return new MissingIngredients.Need(List.of(), 0);
        }
        // A catalyst is needed once, however many crafts.
        return new MissingIngredients.Need(choices,
                catalyst ? 1 : crafts * Math.max(1, choices.getFirst().getCount()));
    }

    /**
     * True when every fluid the recipe reads or consumes is carried in the held containers, and the
     * recipe takes at least one fluid or non-circuit item input.
     */
    public static boolean fromWhatIsCarried(IndexRecipe recipe, List<ItemStack> have) {
        // Item inputs are not counted here, only fluids; a recipe of only programmed circuits or
        // empty slots returns false.
        boolean found = false;
        for (IndexRecipe.Slot slot : recipe.inputs()) {
            if (slot.fluid() != null) {
                if (carried(slot.fluid(), have) < slot.amount()) {
                    return false;
                }
                found = true;
                continue;
            }
            // A programmed circuit alone doesn't count as an input.
            if (!slot.items().isEmpty() && !slot.items().getFirst().is(ModItems.PROGRAMMED_CIRCUIT.get())) {
                found = true;
            }
        }
        for (IndexRecipe.Slot slot : recipe.catalysts()) {
            if (slot.fluid() != null && carried(slot.fluid(), have) < slot.amount()) {
                return false;
            }
        }
        return found;
    }

    private static long carried(Fluid fluid, List<ItemStack> have) {
        long total = 0;
        for (ItemStack stack : have) {
            if (stack.isEmpty()) {
                continue;
            }
            ResourceHandler<FluidResource> tanks = ItemAccess.forStack(stack)
                    .getCapability(Capabilities.Fluid.ITEM);
            if (tanks == null) {
                continue;
            }
            // Every container in a stack holds the same, so the amount counts once per item.
            int count = Math.max(1, stack.getCount());
            for (int i = 0; i < tanks.size(); i++) {
                if (tanks.getResource(i).getFluid().isSame(fluid)) {
                    total += tanks.getAmountAsLong(i) * count;
                }
            }
        }
        return total;
    }

    /** The recipes that pass the test first, then the rest, each group in its original order. */
    public static <T> List<T> makeableFirst(List<T> recipes, Predicate<T> makeable) {
        List<T> sorted = new ArrayList<>(recipes.size());
        List<T> rest = new ArrayList<>();
        for (T recipe : recipes) {
            if (makeable.test(recipe)) {
                sorted.add(recipe);
            } else {
                rest.add(recipe);
            }
        }
        sorted.addAll(rest);
        return sorted;
    }

    /** The distinct items among the non-empty carried stacks. */
    public static Set<Item> kinds(List<ItemStack> have) {
        // Items are compared by identity, one entry per item whatever its components.
        Set<Item> kinds = Collections.newSetFromMap(new IdentityHashMap<>());
        for (ItemStack stack : have) {
            if (!stack.isEmpty()) {
                kinds.add(stack.getItem());
            }
        }
        return kinds;
    }

    /** A cheap pre-check: every item need has at least one of its choices among the carried kinds. */
    public static boolean mayBeMakeable(IndexRecipe recipe, Set<Item> kinds, boolean circuitSelector) {
        // Counts are ignored, so true still needs check to confirm; false means some item need has
        // no carried choice.
        for (IndexRecipe.Slot slot : recipe.inputs()) {
            if (!anyHeld(slot, kinds, circuitSelector)) {
                return false;
            }
        }
        for (IndexRecipe.Slot slot : recipe.catalysts()) {
            if (!anyHeld(slot, kinds, circuitSelector)) {
                return false;
            }
        }
        return true;
    }

    private static boolean anyHeld(IndexRecipe.Slot slot, Set<Item> kinds, boolean circuitSelector) {
        List<ItemStack> choices = slot.items();
        if (slot.fluid() != null || choices.isEmpty()
                || circuitSelector && choices.getFirst().is(ModItems.PROGRAMMED_CIRCUIT.get())) {
            // The slots need() skips pass here too, so this pre-check agrees with check about what
            // counts as a need.
            return true;
        }
        for (ItemStack choice : choices) {
            if (kinds.contains(choice.getItem())) {
                return true;
            }
        }
        return false;
    }

    /** A hash of the carried stacks, to tell when they changed. */
    public static int fingerprint(List<ItemStack> have) {
        // Starting from the size and weighting by position makes order and length count; empty
        // stacks add 0. Different stacks can still give the same value, so an equal fingerprint
        // does not prove nothing changed.
        int fingerprint = have.size();
        for (ItemStack stack : have) {
            fingerprint = fingerprint * 31 + (stack.isEmpty() ? 0
                    : ItemStack.hashItemAndComponents(stack) * 17 + stack.getCount());
        }
        return fingerprint;
    }

    private RecipeAvailability() {
    }
}
