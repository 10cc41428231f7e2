package com.belvatix.index;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * For a list of required inputs and a snapshot of an inventory, report which
 * inputs the inventory can't cover. Each unit in the inventory is handed to at
 * most one input, and stacks with different components count as different items.
 */
public final class MissingIngredients {
    /** One required input: the stacks it accepts and how many units it needs. */
    public record Need(List<ItemStack> choices, int count) {}

    /**
     * The indices of the needs that can't be fully covered. A need with no
     * choices is always covered.
     */
    public static List<Integer> missing(List<Need> needs, List<ItemStack> have) {
        int[] deficit = shortfall(needs, have);
        List<Integer> missing = new ArrayList<>();
        // Only needs with units still uncovered are reported, in need order.
        for (int n = 0; n < deficit.length; n++) if (deficit[n] > 0) missing.add(n);
        return missing;
    }

    /**
     * How many units of each need are left uncovered. Needs are served in order;
     * each takes from one kind of stack (same item and components): the first
     * kind, in inventory order, with enough units left, or else the kind with the
     * most units left.
     */
    public static int[] shortfall(List<Need> needs, List<ItemStack> have) {
        // Remaining units per inventory slot, shared by all needs. A unit taken by an earlier need
        // can't serve a later one.
        int[] left = new int[have.size()];
        for (int i = 0; i < left.length; i++) left[i] = have.get(i).getCount();
        Map<Item, int[]> byItem = byItem(have);
        int[] shortBy = new int[needs.size()];
        List<Integer> candidates = new ArrayList<>();
        for (int n = 0; n < needs.size(); n++) {
            Need need = needs.get(n);
            if (need.choices().isEmpty()) continue; // an empty need always covers itself
            // A count of zero or less still needs one unit.
            int wanted = Math.max(1, need.count());
            // Only stacks the need accepts are considered.
            candidates.clear();
            for (ItemStack choice : need.choices()) {
                int[] at = byItem.get(choice.getItem());
                if (at == null) continue;
                // Two choices with the same item list the same slots, so each slot is added once.
                for (int i : at) if (!candidates.contains(i) && accepts(need, have.get(i))) candidates.add(i);
            }
            // With a null comparator, sort uses natural order: ascending slot indices.
            candidates.sort(null); // inventory order
            // Pick the first kind that covers the whole need, else the fullest kind.
            int kind = -1;
            long most = 0;
            for (int i : candidates) {
                if (left[i] <= 0) continue;
                long total = 0;
                // Units left across every candidate slot of the same kind as slot i. A kind spread
                // over several slots can cover a need together.
                for (int j : candidates) if (left[j] > 0 && ItemStack.isSameItemSameComponents(have.get(i), have.get(j))) total += left[j];
                // With wanted 4, kinds A (slots 0 and 3, 2 units each) and B (slot 1, 3 units): A
                // totals 4 and is picked at slot 0, before B is checked.
                if (total >= wanted) { kind = i; break; }
                if (total > most) { most = total; kind = i; }
            }
            for (int i : candidates) {
                // kind stays -1 when no candidate has units left, so the whole count is reported
                // short.
                if (wanted <= 0 || kind < 0) break;
                if (left[i] <= 0 || !ItemStack.isSameItemSameComponents(have.get(kind), have.get(i))) continue;
                int taken = Math.min(wanted, left[i]);
                left[i] -= taken;
                wanted -= taken;
            }
            // What one kind couldn't supply. The need never draws on a second kind.
            shortBy[n] = wanted;
        }
        return shortBy;
    }

    // The index from item to its positions in the inventory, memoized for the
    // last list seen.
    private static ItemStack[] indexedStacks = new ItemStack[0];
    private static Map<Item, int[]> indexed = Map.of();
    /**
     * The cache is static and shared, hence synchronized. Items are keyed by identity.
     */
    private static synchronized Map<Item, int[]> byItem(List<ItemStack> have) {
        // Reuse the cached index only for the same list holding the same stack
        // instances in the same slots.
        if (have == indexedList && have.size() == indexedStacks.length) {
            boolean same = true;
            for (int i = 0; same && i < indexedStacks.length; i++) same = have.get(i) == indexedStacks[i];
            if (same) return indexed;
        }
        Map<Item, List<Integer>> lists = new IdentityHashMap<>();
        for (int i = 0; i < have.size(); i++) {
            // Empty stacks are never indexed, so they never become candidates.
            if (!have.get(i).isEmpty()) lists.computeIfAbsent(have.get(i).getItem(), item -> new ArrayList<>()).add(i);
        }
        Map<Item, int[]> map = new IdentityHashMap<>();
        lists.forEach((item, at) -> map.put(item, at.stream().mapToInt(Integer::intValue).toArray()));
        indexedList = have;
        // A snapshot of the stack instances, compared slot by slot on the next call.
        indexedStacks = have.toArray(ItemStack[]::new);
        indexed = map;
        return map;
    }
    // The list the cached index was built from, compared by identity.
    private static @Nullable List<ItemStack> indexedList;

    /** Does one of the need's choices accept this stack (item, then components if the choice has any)? */
    private static boolean accepts(Need need, ItemStack stack) {
        if (stack.isEmpty()) return false;
        for (ItemStack choice : need.choices()) {
            if (!ItemStack.isSameItem(choice, stack)) continue;
            var patch = choice.getComponentsPatch();
            // A choice with no component patch accepts any components. One with a patch needs an
            // exact component match.
            if (patch.isEmpty() || ItemStack.isSameItemSameComponents(choice, stack)) return true;
        }
        return false;
    }

    private MissingIngredients() {}
}
