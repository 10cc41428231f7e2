/*
 * Keeps the listed fluids as rows, each with precomputed lowercase search text for name, mod and
 * tags plus its full id, all in parallel arrays sharing one index. A search parses the query once,
 * moves a single cursor over every row so the parsed query can test that row's fields, collects
 * the matching row indices and then sorts them when asked. Rows are fixed at construction, so
 * indices handed out stay valid for `get`.
 */
package com.belvatix.index;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/**
 * Fluids as index entries, parallel to {@link ItemIndex}.
 * Owns its rows, its flat search table, its filtering, and sorting.
 */
public final class FluidIndex {

    /** Which kinds of entries are shown. */
    public enum Filter { BOTH, ITEMS, FLUIDS }

    private final Fluid[] fluids;
    private final String[] names;
    private final String[] mods;
    private final String[] ids;
    private final String[][] tags;

    /**
     * @param modName display name of a mod namespace
     */
    public FluidIndex(List<Fluid> fluids, Function<Fluid, String> name, Function<String, String> modName) {
        int n = fluids.size();
        this.fluids = fluids.toArray(Fluid[]::new);
        names = new String[n];
        mods = new String[n];
        ids = new String[n];
        tags = new String[n][];
        for (int i = 0; i < n; i++) {
            Fluid fluid = this.fluids[i];
            Identifier id = BuiltInRegistries.FLUID.getKey(fluid);
            // The path appears as written and again with underscores turned to spaces, so a query
            // using spaces still matches it.
            names[i] = (name.apply(fluid) + " " + id.getPath() + " " + id.getPath().replace('_', ' ')).toLowerCase(Locale.ROOT);
            mods[i] = (id.getNamespace() + " " + modName.apply(id.getNamespace())).toLowerCase(Locale.ROOT);
            // Kept in its original case, unlike the name and mod text.
            ids[i] = id.toString();
            tags[i] = fluid.builtInRegistryHolder().tags().map(tag -> tag.location().toString()).toArray(String[]::new);
        }
    }

    /** Only non-empty fluids are listed, and of flowing fluids only the source. */
    public static boolean listed(Fluid fluid) {
        if (fluid == Fluids.EMPTY || fluid.defaultFluidState().isEmpty()) return false;
        // The flowing variant of a fluid is dropped, leaving only its source form.
        return !(fluid instanceof FlowingFluid flowing) || flowing.getSource() == fluid;
    }

    /** The listed fluids, in registry order. */
    public static List<Fluid> listed(Iterable<Fluid> registry) {
        List<Fluid> out = new ArrayList<>();
        for (Fluid fluid : registry) if (listed(fluid)) out.add(fluid);
        return out;
    }

    public int size() { return fluids.length; }
    public Fluid get(int index) { return fluids[index]; }

    public int indexOf(Fluid fluid) {
        // Compared by identity; -1 when the fluid is not a row.
        for (int i = 0; i < fluids.length; i++) if (fluids[i] == fluid) return i;
        return -1;
    }

    public void search(String query, ItemIndex.Sort sort, boolean descending, ItemIndex.IntList out) {
        search(SearchQuery.parse(query), sort, descending, out);
    }

    public void search(SearchQuery parsed, ItemIndex.Sort sort, boolean descending, ItemIndex.IntList out) {
        // `out` is cleared first, so earlier contents never mix into the result.
        out.clear();
        Cursor cursor = new Cursor();
        for (int i = 0; i < fluids.length; i++) {
            cursor.at = i;
            if (parsed.matches(cursor)) out.add(i);
        }
        // Without a NAME or MOD order and without descending, results stay in row order and no
        // sorting is done.
        if (sort == ItemIndex.Sort.NAME || sort == ItemIndex.Sort.MOD || descending) {
            Integer[] boxed = new Integer[out.size()];
            for (int i = 0; i < boxed.length; i++) boxed[i] = out.get(i);
            Comparator<Integer> order = switch (sort) {
                // Arrays.sort on objects is stable, so rows with the same name keep their row
                // order.
                case NAME -> Comparator.comparing(i -> names[i]);
                case MOD -> Comparator.<Integer, String>comparing(i -> mods[i]).thenComparingInt(i -> i);
                default -> Comparator.comparingInt(i -> i);
            };
            // Reversing also flips the row tie-break, so equal names or mods come out in
            // descending row order.
            Arrays.sort(boxed, descending ? order.reversed() : order);
            out.clear();
            for (Integer i : boxed) out.add(i);
        }
    }

    private final class Cursor implements SearchQuery.Fields {

        /**
         * Set to each row in turn before `matches`, which reads that row's fields.
         */
        int at;

        @Override
        public boolean contains(char field, String needle) {
            return switch (field) {
                // Fields for which fluids hold no data never match, while `!` matches every row.
                case '%' -> false;
                case '=' -> false;
                case '^' -> false;
                case '@' -> mods[at].contains(needle);
                case '#' -> {
                    for (String tag : tags[at]) if (tag.contains(needle)) yield true;
                    yield false;
                }
                case '&' -> ids[at].contains(needle);
                case '!' -> true;
                default -> names[at].contains(needle);
            };
        }
    }
}
