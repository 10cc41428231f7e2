/*
 * Works out how to make a target recipe a number of times from a stock of items. Each input is
 * taken from the stock first, and any shortfall is made by recursively running a recipe that
 * produces it. Leftovers and sure byproducts are fed back into the stock. A CraftPlan holds all of
 * one walk's state, so each call to `of` builds a fresh one, runs the target, then orders the
 * collected steps so that feeders come before the steps that use them. The walk stops growing at
 * fixed depth, step and shortfall limits, and the result flags when a limit was hit.
 */
package com.belvatix.index;

import com.belvatix.registry.ModItems;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;

import org.jspecify.annotations.Nullable;

public final class CraftPlan {

    /**
     * Deepest recipe nesting tried; a shortfall found at this depth is listed as missing and marks
     * the plan cut.
     */
    public static final int MAX_DEPTH = 8;
    /**
     * Number of distinct steps after which further shortfalls are listed as missing instead of
     * made.
     */
    public static final int MAX_STEPS = 200;
    /**
     * Cap on shortfalls across the whole walk; `needs` counts each `need` call the stock could not
     * fully cover.
     */
    public static final int MAX_NEEDS = 5000;

    private final Function<Item, List<IndexRecipe>> recipesFor;
    private final Function<Item, @Nullable IndexRecipe> preferred;

    /**
     * A missing item carries a count-1 display stack and a null fluid; a fluid total carries an
     * empty stack and its fluid.
     */
    public record Line(ItemStack item, @Nullable Fluid fluid, long need) {}

    public record Step(IndexRecipe recipe, long times) {}

    /**
     * `cut` is true when a depth, step or shortfall limit stopped the walk, so the plan may be
     * incomplete even when `ready` holds.
     */
    public record Plan(List<Step> steps, List<Line> missing, List<Line> fluids, boolean cut) {
        public boolean ready() { return missing.isEmpty(); }
    }

    /**
     * Items still on hand: filled from the given stacks, drawn down by inputs and refilled by
     * surplus and byproducts.
     */
    private final Map<Item, Long> pool = new IdentityHashMap<>();
    /**
     * Runs per recipe, summed over every place it is needed; a recipe is inserted when its first
     * run finishes, after the recipes it needed.
     */
    private final Map<IndexRecipe, Long> steps = new LinkedHashMap<>();
    private final Map<Item, Long> missing = new LinkedHashMap<>();
    /**
     * Stack shown for each missing item, taken from the first time it fell short.
     */
    private final Map<Item, ItemStack> shownAs = new IdentityHashMap<>();
    private final Map<Fluid, Long> fluids = new LinkedHashMap<>();
    /**
     * Recipes whose catalysts have been handled, so catalysts are needed once per recipe however
     * many times it runs.
     */
    private final Set<IndexRecipe> catalystsCounted = new HashSet<>();
    private boolean cut;
    private int needs;

    // step `u` must run after every step listed at `u` here
    private final Map<IndexRecipe, Set<IndexRecipe>> feeds = new HashMap<>();
    /**
     * The recipe whose inputs are being resolved; `need` records the recipe it picks as a feeder
     * of this one.
     */
    private @Nullable IndexRecipe running;

    /**
     * Empty stacks are skipped and equal items are summed, e.g. two stacks of 32 of one item give
     * a pool entry of 64.
     */
    private CraftPlan(Function<Item, List<IndexRecipe>> recipesFor, Function<Item, @Nullable IndexRecipe> preferred, List<ItemStack> have) {
        this.recipesFor = recipesFor;
        this.preferred = preferred;
        for (ItemStack stack : have) {
            if (!stack.isEmpty()) pool.merge(stack.getItem(), (long) stack.getCount(), Long::sum);
        }
    }

    public static Plan of(IndexRecipe target, int sets, Function<Item, List<IndexRecipe>> recipesFor,
                          Function<Item, @Nullable IndexRecipe> preferred, List<ItemStack> have) {
        CraftPlan plan = new CraftPlan(recipesFor, preferred, have);
        plan.run(target, Math.max(1, sets), 0, new HashSet<>());

        List<Step> steps = new ArrayList<>();
        Set<IndexRecipe> placed = new HashSet<>();
        // Starting from every recipe covers those no other step feeds; `placed` keeps each step to
        // a single entry.
        for (IndexRecipe recipe : plan.steps.keySet()) plan.place(recipe, placed, new HashSet<>(), steps);

        List<Line> missing = new ArrayList<>();
        plan.missing.forEach((type, need) -> missing.add(new Line(plan.shownAs.get(type), null, need)));
        List<Line> fluids = new ArrayList<>();
        plan.fluids.forEach((fluid, need) -> fluids.add(new Line(ItemStack.EMPTY, fluid, need)));
        return new Plan(steps, missing, fluids, plan.cut);
    }

    private void run(IndexRecipe recipe, long times, int depth, Set<Item> path) {
        // Saved and restored around the inputs so that nested runs, which reset `running`, leave
        // the caller's value intact.
        IndexRecipe outer = running;
        running = recipe;
        // Fluid slots scale their amount by the run count; item slots scale the first stack's
        // count, e.g. 3 per run times 4 runs needs 12.
        for (IndexRecipe.Slot slot : recipe.inputs()) need(slot, slot.fluid() != null ? slot.amount() * times : count(slot) * times, depth, path);
        if (catalystsCounted.add(recipe)) for (IndexRecipe.Slot slot : recipe.catalysts()) catalyst(slot, depth, path);
        running = outer;
        // Recorded after the inputs, so the insertion order of `steps` lists deeper recipes before
        // this one.
        steps.merge(recipe, times, Long::sum);
    }

    // every step's feeders go first
    private void place(IndexRecipe recipe, Set<IndexRecipe> placed, Set<IndexRecipe> visiting, List<Step> out) {
        // A recipe already on the current chain is a feeder cycle; returning here breaks it, and
        // that recipe is placed when the outer call finishes.
        if (placed.contains(recipe) || !visiting.add(recipe)) return;
        for (IndexRecipe feeder : feeds.getOrDefault(recipe, Set.of())) place(feeder, placed, visiting, out);
        visiting.remove(recipe);
        placed.add(recipe);
        out.add(new Step(recipe, steps.get(recipe)));
    }

    private void catalyst(IndexRecipe.Slot slot, int depth, Set<Item> path) {
        // a programmed circuit is never counted as a need
        if (!slot.items().isEmpty() && slot.items().getFirst().is(ModItems.PROGRAMMED_CIRCUIT.get())) return;
        // Fluid catalysts are needed at their amount; an item slot with no stacks reaches `need`,
        // which ignores it.
        if (slot.fluid() != null || slot.items().isEmpty()) {
            need(slot, slot.fluid() != null ? slot.amount() : 1, depth, path);
            return;
        }
        // a catalyst already on hand is reused, so one is enough
        for (ItemStack choice : slot.items()) {
            // Any stocked choice is enough, and nothing is taken from the pool.
            if (pool.getOrDefault(choice.getItem(), 0L) > 0) return;
        }
        Item made = need(slot, 1, depth, path);
        // The catalyst is not used up, so the one item obtained goes back into the pool for later
        // steps.
        if (made != null) pool.merge(made, 1L, Long::sum);
    }

    private @Nullable Item need(IndexRecipe.Slot slot, long amount, int depth, Set<Item> path) {
        if (amount <= 0) return null;
        if (slot.fluid() != null) {
            fluids.merge(slot.fluid(), amount, Long::sum);
            return null;
        }
        if (slot.items().isEmpty()) return null;
        ItemStack chosen = slot.items().getFirst();
        long rest = amount;
        // Choices are drawn in slot order until the amount is covered; the first choice that had
        // stock becomes the item to make or report for any remainder. Example: needing 10 when the
        // pool holds 4 of the first choice and 3 of the second leaves 3 still needed of the first.
        for (ItemStack choice : slot.items()) {
            long held = pool.getOrDefault(choice.getItem(), 0L);
            long take = Math.min(held, rest);
            if (take <= 0) continue;
            if (rest == amount) chosen = choice;
            pool.put(choice.getItem(), held - take);
            if ((rest -= take) <= 0) return choice.getItem();
        }

        Item target = chosen.getItem();
        // Counted even once the limit is passed, so the counter keeps rising beyond MAX_NEEDS.
        boolean spent = ++needs > MAX_NEEDS;
        // An item already on the path would need itself, so it is not made again and is listed as
        // missing.
        IndexRecipe way = spent || depth >= MAX_DEPTH || path.contains(target) || steps.size() >= MAX_STEPS ? null : wayToMake(target);
        if (way == null) {
            // Only the limits set `cut`; a cycle or an item with no usable recipe is simply listed
            // as missing.
            if (spent || depth >= MAX_DEPTH || steps.size() >= MAX_STEPS) cut = true;
            missing.merge(target, rest, Long::sum);
            shownAs.putIfAbsent(target, chosen.copyWithCount(1));
            return target;
        }

        // the step that needs it runs after this one
        if (running != null) feeds.computeIfAbsent(running, recipe -> new LinkedHashSet<>()).add(way);

        long made = madePerRun(way, target);
        // no sure output: run often enough to expect the amount by chance
        long runs = made > 0 ? (rest + made - 1) / made : (long) Math.ceil(rest / Math.max(1e-6, chancePerRun(way, target)));
        // A copy, so items on one branch do not block the same item on a sibling branch.
        Set<Item> deeper = new HashSet<>(path);
        deeper.add(target);
        run(way, runs, depth + 1, deeper);

        // Surplus from rounding up, e.g. 2 runs of 4 for a need of 5 leaves 3 in the pool; chance
        // outputs add nothing.
        long extra = made > 0 ? runs * made - rest : 0;
        if (extra > 0) pool.merge(target, extra, Long::sum);
        // every sure byproduct of the runs goes back into the pool too
        for (IndexRecipe.Slot also : way.outputs()) {
            // Only sure outputs count, and slots listing the target are skipped since its surplus
            // is added above; each byproduct slot adds only its first stack's item.
            if (also.chance() < 1f || also.items().isEmpty() || also.items().stream().anyMatch(it -> it.is(target))) continue;
            pool.merge(also.items().getFirst().getItem(), runs * count(also), Long::sum);
        }
        return target;
    }

    // null when no craftable recipe makes the item
    private @Nullable IndexRecipe wayToMake(Item target) {
        // the preferred recipe goes first, if it makes the item without taking it
        IndexRecipe chosen = preferred.apply(target);
        // The preferred recipe is not checked for a craftable layout here, unlike the listed ones
        // below.
        if (chosen != null && makes(chosen, target) && !takes(chosen, target)) return chosen;

        IndexRecipe byChance = null;
        for (IndexRecipe recipe : recipesFor.apply(target)) {
            if (!recipe.category().layout().craftable() || !makes(recipe, target) || takes(recipe, target)) continue;
            // A recipe with a sure output wins at once; otherwise the first recipe that makes the
            // item only by chance is used.
            if (surelyMakes(recipe, target)) return recipe;
            if (byChance == null) byChance = recipe;
        }
        return byChance;
    }

    /**
     * Whether `recipe` is craftable and makes `target` without taking it as an input.
     */
    public static boolean canMake(IndexRecipe recipe, Item target) {
        return recipe.category().layout().craftable() && makes(recipe, target) && !takes(recipe, target);
    }

    /**
     * The stacks `recipe` makes for sure - every output with full chance.
     */
    public static List<ItemStack> surelyMade(IndexRecipe recipe) {
        List<ItemStack> made = new ArrayList<>();
        // Every stack of a sure slot is included, so a slot listing alternatives contributes all
        // of them.
        for (IndexRecipe.Slot slot : recipe.outputs()) if (slot.chance() >= 1f) made.addAll(slot.items());
        return made;
    }

    private static boolean makes(IndexRecipe recipe, Item target) {
        for (IndexRecipe.Slot slot : recipe.outputs()) {
            for (ItemStack produced : slot.items()) {
                if (produced.is(target)) return true;
            }
        }
        return false;
    }

    private static boolean surelyMakes(IndexRecipe recipe, Item target) {
        for (IndexRecipe.Slot slot : recipe.outputs()) {
            if (slot.chance() < 1f) continue;
            for (ItemStack produced : slot.items()) {
                if (produced.is(target)) return true;
            }
        }
        return false;
    }

    private static boolean takes(IndexRecipe recipe, Item target) {
        for (IndexRecipe.Slot slot : recipe.inputs()) {
            for (ItemStack used : slot.items()) {
                if (used.is(target)) return true;
            }
        }
        return false;
    }

    private static double chancePerRun(IndexRecipe recipe, Item target) {
        double made = 0;
        for (IndexRecipe.Slot slot : recipe.outputs()) {
            for (ItemStack produced : slot.items()) {
                // Each slot adds at most once, at its chance times its stack count, so two slots
                // of 0.5 chance and one item each give 1.0 expected per run.
                if (produced.is(target)) { made += slot.chance() * Math.max(1, produced.getCount()); break; }
            }
        }
        return made;
    }

    private static long madePerRun(IndexRecipe recipe, Item target) {
        long made = 0;
        for (IndexRecipe.Slot slot : recipe.outputs()) {
            if (slot.chance() < 1f) continue;
            for (ItemStack produced : slot.items()) {
                if (produced.is(target)) { made += Math.max(1, produced.getCount()); break; }
            }
        }
        return made;
    }

    private static long count(IndexRecipe.Slot slot) {
        // Zero for a slot with no stacks; otherwise the first stack's count, at least one.
        return slot.items().isEmpty() ? 0 : Math.max(1, slot.items().getFirst().getCount());
    }
}
