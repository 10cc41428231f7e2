package com.belvatix.index;

import com.belvatix.material.Branding;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * The item search index over a list of item stacks. Names, mods, tags, kinds, ids
 * and tabs are precomputed per item in parallel arrays, so the
 * {@link SearchQuery#parse query language} runs against stored data; tooltip text
 * is read lazily and cached.
 */
public final class ItemIndex {
    /**
     * Every per-item array below shares this one's indexing: entry i of each array describes
     * stacks[i].
     */
    private final ItemStack[] stacks;
    /** "display name registry path path with spaces" plus former names, lowercased. */
    private final String[] names;
    /** "namespace mod name", lowercased. */
    private final String[] mods;
    /** The tag locations of each item, for {@code #}. */
    private final String[][] tags;
    /** The KIND sort keys: blocks (0), damageable items (1) and other items (2). */
    private final String[] kinds;
    /** Lowercased tooltip text, or null for items whose tooltip hasn't been read yet. */
    private final @Nullable String[] tooltips;
    /**
     * Applied only when a tooltip is first needed, by a search or by readTooltips; the result is
     * lowercased and kept in tooltips.
     */
    private final Function<ItemStack, String> tooltip;
    /** Registry ids, for {@code &}. */
    private final String[] ids;
    /** Lowercased creative tab names, for {@code %} and {@code =}. */
    private final String[] tabs;

    /**
     * The orders a result list can be sorted by. {@code TAB} is the index's own
     * order. NAME sorts by name, MOD by mod then index order, KIND by kind then name.
     */
    public enum Sort { TAB, NAME, MOD, KIND }

    /**
     * The most tooltips one search may build for the {@code $} term. An item whose
     * tooltip can't be read within the budget counts as not matching, and
     * {@link #tooltipsPending} is raised.
     */
    private int tooltipBudget = Integer.MAX_VALUE;

    /**
     * Tooltips built by the current search. It is reset at the start of each search and compared
     * against tooltipBudget.
     */
    private int builtThisSearch;
    /** The predicate for {@code ^}. */
    private Predicate<Item> canMake = item -> false;
    /** Entries searches leave out unless the query uses {@code !}. */
    private boolean[] hidden = new boolean[0];
    /** Whether the last search skipped a tooltip read because the budget was spent. */
    private boolean tooltipsPending;
    /** Per-item family head: the index of the family's first member. */
    private int[] family = new int[0];
    /**
     * Indexed by family head. After countShown it holds only members not hidden, so hiding entries
     * can shrink a family to 1.
     */
    private int[] familySize = new int[0];
    /**
     * Indexed by family head, like familySize.
     */
    private boolean[] open = new boolean[0];
    private boolean collapse;
    /**
     * Reused across searches and cleared at the start of each one.
     */
    private final IntList folded = new IntList();
    /** {@link #modIds} and {@link #tagNames}, computed once. */
    private @Nullable List<String> modIds;
    private @Nullable List<String> tagNames;
    /** The next entry {@link #readTooltips} looks at. */
    private int tooltipCursor;

    /** An index without creative tab names. */
    public ItemIndex(List<ItemStack> shown, Function<ItemStack, String> name,
            Function<String, String> modName, Function<ItemStack, String> tooltip) {
        // Every item gets an empty tab string, so % matches only an empty term and = never
        // matches.
        this(shown, name, modName, tooltip, stack -> "");
    }

    /** Same, plus each item's creative tab names. */
    public ItemIndex(List<ItemStack> shown, Function<ItemStack, String> name,
            Function<String, String> modName, Function<ItemStack, String> tooltip,
            Function<ItemStack, String> tabs) {
        int n = shown.size();
        this.ids = new String[n];
        this.tabs = new String[n];
        this.stacks = shown.toArray(ItemStack[]::new);
        this.names = new String[n];
        this.mods = new String[n];
        this.tags = new String[n][];
        this.kinds = new String[n];
        this.tooltips = new String[n];
        this.tooltip = tooltip;
        for (int i = 0; i < n; i++) {
            ItemStack stack = this.stacks[i];
            Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
            String display = name.apply(stack);
            // belvatix items can also be found by their former names.
            names[i] = (display + " " + id.getPath() + " " + id.getPath().replace('_', ' ')
                    + (id.getNamespace().equals("belvatix")
                    ? Branding.formerNames(display) : "")).toLowerCase(Locale.ROOT);
            mods[i] = (id.getNamespace() + " " + modName.apply(id.getNamespace())).toLowerCase(Locale.ROOT);
            tags[i] = stack.getItem().builtInRegistryHolder().tags()
                    .map(tag -> tag.location().toString()).toArray(String[]::new);
            // The digit prefixes make plain string order put blocks first, then damageable items,
            // then the rest.
            kinds[i] = stack.getItem() instanceof net.minecraft.world.item.BlockItem ? "0block"
                    : stack.getMaxDamage() > 0 ? "1tool" : "2item";
            ids[i] = id.toString();
            this.tabs[i] = tabs.apply(stack).toLowerCase(Locale.ROOT);
        }
    }

    public int size() {
        return stacks.length;
    }

    /** The namespaces of the indexed items, sorted. */
    public List<String> modIds() {
        if (modIds == null) {
            TreeSet<String> all = new TreeSet<>();
            for (String id : ids) {
                // Identifier strings are "namespace:path", so the part before the first colon is
                // the namespace.
                all.add(id.substring(0, id.indexOf(':')));
            }
            // Computed once and cached; the index's ids never change after construction.
            modIds = List.copyOf(all);
        }
        return modIds;
    }

    /** The tag locations of the indexed items, sorted. */
    public List<String> tagNames() {
        if (tagNames == null) {
            TreeSet<String> all = new TreeSet<>();
            for (String[] itemTags : tags) Collections.addAll(all, itemTags);
            tagNames = List.copyOf(all);
        }
        return tagNames;
    }

    /** Mark which entries searches leave out, and recount the families. */
    public void setHidden(Predicate<ItemStack> hide) {
        boolean[] mask = new boolean[stacks.length];
        for (int i = 0; i < stacks.length; i++) mask[i] = hide.test(stacks[i]);
        this.hidden = mask;
        countShown();
    }

    /** (Re)count the shown members of every family - the families or the mask changed. */
    private void countShown() {
        // Before setFamilies, family is empty. setFamilies calls this again once the heads exist.
        if (family.length != stacks.length) return; // families not set up yet
        int[] size = new int[stacks.length];
        for (int i = 0; i < stacks.length; i++) {
            if (!isHidden(i)) size[family[i]]++;
        }
        this.familySize = size;
    }

    public boolean isHidden(int index) {
        // Out-of-range indices, and every index before setHidden runs, count as shown.
        return index >= 0 && index < hidden.length && hidden[index];
    }

    /**
     * Group entries by {@code key}. A null key leaves an entry on its own; the
     * first entry with a key is the family head. Families start closed.
     */
    public void setFamilies(Function<ItemStack, @Nullable Object> key) {
        int n = stacks.length;
        int[] heads = new int[n];
        int[] size = new int[n];
        java.util.Map<Object, Integer> first = new java.util.HashMap<>();
        for (int i = 0; i < n; i++) {
            Object k = key.apply(stacks[i]);
            // putIfAbsent returns the earlier index for a key already seen, so that entry becomes
            // the head. It returns null for a new key, so the entry heads its own family.
            Integer seen = k == null ? null : first.putIfAbsent(k, i);
            int head = seen == null ? i : seen;
            heads[i] = head;
            // This counts every member. countShown then replaces it with counts of shown members
            // once a hidden mask exists.
            size[head]++;
        }
        this.family = heads;
        this.familySize = size;
        // A fresh array of falses, so regrouping closes every family again.
        this.open = new boolean[n];
        countShown();
    }

    /** The indices the last {@link #search} collapsed into their family's first match. */
    public IntList folded() {
        return folded;
    }

    /** Whether the next search collapses closed families. */
    public void setCollapse(boolean collapse) {
        this.collapse = collapse;
    }

    public boolean collapses() {
        return collapse;
    }

    /**
     * The number of shown members in the entry's family - 1 for entries outside
     * the index, including everything before {@link #setFamilies} runs.
     */
    public int familySize(int index) {
        return index < 0 || index >= family.length ? 1 : familySize[family[index]];
    }

    public boolean isFamilyOpen(int index) {
        return index >= 0 && index < family.length && open[family[index]];
    }

    /** Open or close the entry's family - false for entries that stand alone. */
    public boolean toggleFamily(int index) {
        // This also guards the array access. Indices outside the index report size 1 and return
        // before open is touched.
        if (familySize(index) <= 1) return false;
        open[family[index]] = !open[family[index]];
        return true;
    }

    /** The {@code ^} predicate. */
    public void setCanMake(Predicate<Item> canMake) {
        this.canMake = canMake;
    }

    /** Set how many tooltips one search may build, at least 1. */
    public void setTooltipBudget(int budget) {
        // A budget of 0 or less is raised to 1, so a $ search can always build at least one
        // tooltip.
        this.tooltipBudget = Math.max(1, budget);
    }

    /**
     * Read up to {@code count} uncached tooltips into the cache, continuing where
     * the last call stopped. Returns true once every entry has been passed.
     */
    public boolean readTooltips(int count) {
        // count limits how many tooltips are built, not how many entries are passed. Cached
        // entries are skipped without spending it. The cursor never moves back, so once this
        // returns true, later calls do nothing.
        while (tooltipCursor < stacks.length && count > 0) {
            if (tooltips[tooltipCursor] == null) {
                tooltips[tooltipCursor] = tooltip.apply(stacks[tooltipCursor]).toLowerCase(Locale.ROOT);
                count--;
            }
            tooltipCursor++;
        }
        return tooltipCursor >= stacks.length;
    }

    /** Whether the last search skipped a tooltip read because the budget was spent. */
    public boolean tooltipsPending() {
        return tooltipsPending;
    }

    public ItemStack get(int index) {
        return stacks[index];
    }

    /**
     * The entries matching a search term, sorted. {@code out} is cleared and
     * filled with indices.
     */
    public void search(String query, Sort sort, boolean descending, IntList out) {
        search(SearchQuery.parse(query), sort, descending, out);
    }

    /**
     * Search by a parsed query: hidden entries are skipped unless the query uses
     * {@code !}, the sort reorders the matches, and with {@link #setCollapse} each
     * closed family keeps only its first match; {@link #folded()} holds the rest.
     */
    public void search(SearchQuery parsed, Sort sort, boolean descending, IntList out) {
        out.clear();
        folded.clear();
        builtThisSearch = 0;
        tooltipsPending = false;
        Cursor cursor = new Cursor();
        boolean showHidden = parsed.uses('!');
        for (int i = 0; i < stacks.length; i++) {
            // The length check covers the time before setHidden, when hidden is empty and nothing
            // is left out.
            if (!showHidden && i < hidden.length && hidden[i]) continue;
            cursor.at = i;
            if (parsed.matches(cursor)) out.add(i);
        }
        // Index order is TAB ascending, so that case needs no sort.
        if (sort != Sort.TAB || descending) {
            Integer[] boxed = new Integer[out.size()];
            for (int i = 0; i < boxed.length; i++) boxed[i] = out.get(i);
            java.util.Comparator<Integer> order = switch (sort) {
                case TAB -> java.util.Comparator.comparingInt(i -> i);
                // Arrays.sort on objects is stable, so equal names keep index order before any
                // reversal.
                case NAME -> java.util.Comparator.comparing(i -> names[i]);
                case MOD -> java.util.Comparator.<Integer, String>comparing(i -> mods[i])
                        .thenComparingInt(i -> i);
                case KIND -> java.util.Comparator.<Integer, String>comparing(i -> kinds[i])
                        .thenComparing(i -> names[i]);
            };
            // Reversing the whole comparator also reverses the tie-breaks. For MOD descending,
            // entries of one mod come out in reverse index order.
            Arrays.sort(boxed, descending ? order.reversed() : order);
            out.clear();
            for (Integer i : boxed) out.add(i);
        }
        // Families are in use only after setFamilies has sized family to match the index.
        if (collapse && family.length == stacks.length) {
            boolean[] seen = new boolean[stacks.length];
            int kept = 0;
            for (int r = 0; r < out.size(); r++) {
                int i = out.get(r);
                int head = family[i];
                // Only closed families with more than one shown member fold. An open family, or a
                // single entry, always keeps every match.
                if (familySize[head] > 1 && !open[head]) {
                    if (seen[head]) { folded.add(i); continue; } // fold the sibling, keep the first match
                    seen[head] = true;
                }
                // kept never exceeds r, so this in-place compaction never overwrites a position
                // that hasn't been read yet.
                out.set(kept++, i);
            }
            out.truncate(kept);
        }
    }

    /** The query's view of one entry. */
    private final class Cursor implements SearchQuery.Fields {
        int at;

        @Override
        public boolean contains(char kind, String text) {
            return matchesWord(at, kind, text);
        }

        /**
         * The word matcher with the tooltip budget respected: when the budget is
         * spent and this entry's tooltip is unread, a {@code $} term answers
         * {@code negate} instead of reading it.
         */
        @Override
        public boolean contains(char kind, String text, boolean negate) {
            // A name hit still goes to matchesWord, which answers it without reading the tooltip.
            if (kind == '$' && tooltips[at] == null && builtThisSearch >= tooltipBudget
                    && !names[at].contains(text)) {
                tooltipsPending = true;
                return negate;
            }
            return matchesWord(at, kind, text);
        }
    }

    private boolean matchesWord(int i, char kind, String want) {
        return switch (kind) {
            case '@' -> mods[i].contains(want);
            case '#' -> {
                for (String tag : tags[i]) if (tag.contains(want)) yield true;
                yield false;
            }
            case '$' -> {
                // A name hit answers without building the tooltip, so it spends none of the
                // budget.
                if (names[i].contains(want)) yield true; // names are checked first
                if (tooltips[i] == null) {
                    if (builtThisSearch >= tooltipBudget) { tooltipsPending = true; yield false; }
                    builtThisSearch++;
                    tooltips[i] = tooltip.apply(stacks[i]).toLowerCase(Locale.ROOT);
                }
                yield tooltips[i].contains(want);
            }
            case '&' -> ids[i].contains(want);
            case '%' -> tabs[i].contains(want);
            // A match must be a whole newline-terminated line of tabs[i]. With tabs
            // "building\ntools\n", "tools" matches and "tool" does not.
            case '=' -> ("\n" + tabs[i]).contains("\n" + want + "\n"); // exact tab only
            // The ~ kind never matches any entry here.
            case '~' -> false;
            case '!' -> true; // search already let hidden entries through
            case '^' -> canMake.test(stacks[i].getItem());
            default -> names[i].contains(want);
        };
    }

    /** A growable int buffer, reused across searches. */
    public static final class IntList {
        private int[] values = new int[256];
        private int size;

        public void clear() {
            size = 0;
        }

        public void add(int value) {
            // Doubling from 256 gives 512, then 1024, and so on; the buffer never shrinks.
            if (size == values.length) values = java.util.Arrays.copyOf(values, size * 2);
            values[size++] = value;
        }

        public int get(int index) {
            return values[index];
        }

        void set(int index, int value) {
            values[index] = value;
        }

        void truncate(int size) {
            // This only ever shrinks the list. A larger size leaves it unchanged.
            this.size = Math.min(this.size, size);
        }

        public int size() {
            return size;
        }

        /**
         * A boxed copy; later searches that reuse this buffer don't change it.
         */
        public List<Integer> toList() {
            List<Integer> list = new java.util.ArrayList<>(size);
            for (int i = 0; i < size; i++) list.add(values[i]);
            return list;
        }
    }
}
