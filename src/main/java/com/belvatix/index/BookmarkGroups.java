package com.belvatix.index;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The journal's groups of pinned entries. Every group has a name and keeps its
 *  own order; the first group is the default home for new pins. Keys are
 *  EntryKey strings.
 *
 *  Pure Java — no game types.
 *
 *  File lines:
 *      <name>|<0/1 collapsed>|<space-joined entry keys>
 *  The first line is the default group, which keeps the name "General".
 *
 *  Share string:  techy-index-group:<name>|<space-joined keys>.
 *  One group per paste, one line per share. The first '|' ends the name;
 *  cleaned names never contain '|' or newlines. */
public final class BookmarkGroups {
    /** One bookmark group: a name, a collapsed flag, and its ordered keys. */
    public static final class Group {
        private String name;
        private boolean collapsed;
        private final List<String> keys = new ArrayList<>();

        Group(String name, boolean collapsed) {
            this.name = name;
            this.collapsed = collapsed;
        }

        public String name() {
            return name;
        }

        public boolean collapsed() {
            return collapsed;
        }

        public List<String> keys() {
            return Collections.unmodifiableList(keys);
        }
    }

    public static final String GENERAL = "General";
    public static final int NAME_LENGTH = 24;
    public static final String SHARE_PREFIX = "techy-index-group:";
    public static final int SHARE_MAX_KEYS = 512;

    private final List<Group> groups = new ArrayList<>();

    public BookmarkGroups() {
        // Group 0 always exists. rename and delete refuse index 0, so it is never removed.
        groups.add(new Group(GENERAL, false));
    }

    public List<Group> groups() {
        return Collections.unmodifiableList(groups);
    }

    public int size() {
        return groups.size();
    }

    public Group group(int index) {
        return groups.get(index);
    }

    /**
     * A key sits in at most one group, because add refuses duplicates and move removes before it
     * adds.
     */
    public int groupOf(String key) {
        for (int g = 0; g < groups.size(); g++)
            if (groups.get(g).keys.contains(key)) return g;
        return -1;
    }

    public boolean has(String key) {
        return groupOf(key) >= 0;
    }

    /** Every bookmark across all groups. */
    public int count() {
        int n = 0;
        for (Group group : groups) n += group.keys.size();
        return n;
    }

    /** Pin a key to a group (the default one for an out-of-range index); a
     *  duplicate or a bad key does nothing. */
    public boolean add(String key, int into) {
        if (!EntryKey.valid(key) || has(key)) return false;
        // An out-of-range index falls back to the default group.
        Group target = groups.get(into >= 0 && into < groups.size() ? into : 0);
        target.keys.add(key);
        return true;
    }

    /** Unpin a key wherever it lives. */
    public boolean remove(String key) {
        for (Group group : groups)
            if (group.keys.remove(key)) return true;
        return false;
    }

    /** Pin or unpin; returns whether the key is pinned afterwards. */
    public boolean toggle(String key, int into) {
        // A pinned key is unpinned wherever it lives, whatever into says.
        if (remove(key)) return false;
        return add(key, into);
    }

    /** Move a key between groups, keeping it pinned; re-homing a pin is not a
     *  duplicate. False for a missing key or an out-of-range target. */
    public boolean move(String key, int to) {
        if (to < 0 || to >= groups.size()) return false;
        int from = groupOf(key);
        if (from < 0) return false;
        // This counts as a success, and the key keeps its place in the order.
        if (from == to) return true;
        groups.get(from).keys.remove(key);
        groups.get(to).keys.add(key);
        return true;
    }

    /** One paste line for a group: techy-index-group:NAME|keys. */
    public String share(int group) {
        return share(group, groups.get(group).name);
    }

    /** As above, overriding the name shown. '|' is the one character the
     *  format cannot carry, so it becomes a space. */
    public String share(int group, String shownName) {
        Group g = groups.get(group);
        // The shown name is not otherwise cleaned. For example, "Ores" with keys k1 and k2 gives
        // techy-index-group:Ores|k1 k2.
        return SHARE_PREFIX + shownName.replace('|', ' ') + "|"
                + String.join(" ", g.keys);
    }

    /** Paste a group share line (the default name for a blank one). Returns the
     *  index the group landed at, or -1 for anything that is no group line.
     *  Keys that fail EntryKey's own grammar are dropped and duplicates
     *  ignored; a line with no keys at all brings no group. */
    public int paste(String text) {
        return paste(text, "Shared");
    }

    /** As above, with the name a blank line brings. */
    public int paste(String text, String blankName) {
        String line = text.strip();
        // The prefix is matched ignoring case.
        if (!line.regionMatches(true, 0, SHARE_PREFIX, 0, SHARE_PREFIX.length()))
            return -1;
        // Limit 2, so only the first '|' splits. Anything after it, including a further '|', is
        // key text.
        String[] parts = line.substring(SHARE_PREFIX.length()).split("\\|", 2);
        if (parts.length < 2) return -1;
        List<String> keys = new ArrayList<>();
        for (String key : parts[1].trim().split("\\s+")) {
            // At most 512 accepted keys are taken, and the rest of the line is ignored.
            if (keys.size() >= SHARE_MAX_KEYS) break;
            // Duplicates are checked against existing pins and against keys already taken from
            // this line.
            if (EntryKey.valid(key) && !has(key) && !keys.contains(key)) keys.add(key);
        }
        // Keys are checked before the group is made, so a rejected line leaves no empty group
        // behind.
        if (keys.isEmpty()) return -1;
        int made = create(parts[0].isBlank() ? blankName : parts[0]);
        for (String key : keys) add(key, made);
        return made;
    }

    /** Add a group with a unique name (a clash gets a number); returns its index. */
    public int create(String name) {
        // A name that cleans to nothing becomes "Group", numbered if that is taken.
        groups.add(new Group(unique(cleanName(name), -1), false));
        return groups.size() - 1;
    }

    /** Rename a group; the default (0) cannot be renamed. False + no change for
     *  0, a bad index, or an empty name. */
    public boolean rename(int group, String name) {
        String clean = cleanName(name);
        // The emptiness check runs after cleaning, so a name of only '|' or control characters is
        // refused.
        if (group <= 0 || group >= groups.size() || clean.isEmpty()) return false;
        // The group's own index is excluded, so renaming it to its own name, even in another case,
        // adds no number.
        groups.get(group).name = unique(clean, group);
        return true;
    }

    /** Delete a group; its keys fall back into the default, or leave with it. The
     *  default (0) cannot be deleted. */
    public boolean delete(int group, boolean keepBookmarks) {
        if (group <= 0 || group >= groups.size()) return false;
        Group gone = groups.remove(group);
        // Kept keys go to the end of the default group.
        if (keepBookmarks) groups.get(0).keys.addAll(gone.keys);
        return true;
    }

    public void setCollapsed(int group, boolean collapsed) {
        if (group >= 0 && group < groups.size()) groups.get(group).collapsed = collapsed;
    }

    private boolean named(String name, int except) {
        for (int g = 0; g < groups.size(); g++)
            if (g != except && groups.get(g).name.equalsIgnoreCase(name)) return true;
        return false;
    }

    private String unique(String name, int except) {
        String base = name.isEmpty() ? "Group" : name;
        if (!named(base, except)) return base;
        // The loop always ends, since each number gives a new name. A 24-character base clashing
        // becomes its first 22 characters plus " 2".
        for (int n = 2; ; n++) {
            String suffix = " " + n;
            // Trim the base so the numbered name still fits the length limit.
            String candidate = base.substring(0, Math.min(base.length(), NAME_LENGTH - suffix.length()))
                    + suffix;
            if (!named(candidate, except)) return candidate;
        }
    }

    /** Names are a line-format field: '|' is the separator, control characters
     *  are dropped, and the length is capped. */
    public static String cleanName(String name) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c != '|' && !Character.isISOControl(c)) sb.append(c);
        }
        String clean = sb.toString().trim();
        // Trims again after the cut so the name does not end in a space.
        return clean.length() > NAME_LENGTH ? clean.substring(0, NAME_LENGTH).trim() : clean;
    }

    /** File lines, groups in order: name, collapsed flag, keys. */
    public List<String> encode() {
        List<String> lines = new ArrayList<>(groups.size());
        for (Group group : groups)
            lines.add(group.name + "|" + (group.collapsed ? 1 : 0)
                    + "|" + String.join(" ", group.keys));
        return lines;
    }

    /** Item ids across all groups. */
    public List<String> itemIds() {
        return idsOf("item");
    }

    public List<String> recipeIds() {
        return idsOf("recipe");
    }

    private List<String> idsOf(String kind) {
        List<String> ids = new ArrayList<>();
        for (Group group : groups)
            for (String key : group.keys)
                if (kind.equals(EntryKey.kind(key))) ids.add(EntryKey.id(key));
        return ids;
    }

    /** Build groups from file lines; the first line fills the default group.
     *  The old item and recipe pin lists fold into the default group too.
     *  Invalid and duplicate keys drop. */
    public static BookmarkGroups decode(List<String> lines, List<String> oldItems,
                                        List<String> oldRecipes) {
        BookmarkGroups read = new BookmarkGroups();
        boolean first = true;
        for (String line : lines) {
            // Limit 3 keeps the key field whole. Cleaned names never contain '|', so field 0 is
            // the full name.
            String[] parts = line.split("\\|", 3);
            if (parts.length < 2) {
                if (!line.isBlank()) first = false; // a malformed non-blank line still counts as line one
                continue;
            }
            Group group;
            if (first) {
                group = read.groups.get(0);
                // The default group's name is never read from the file. It stays "General".
                group.collapsed = parts[1].trim().equals("1");
            } else {
                // Names from the file are cleaned and de-duplicated like new ones.
                group = new Group(read.unique(cleanName(parts[0]), -1),
                        parts[1].trim().equals("1"));
                read.groups.add(group);
            }
            first = false;
            if (parts.length == 3)
                for (String key : parts[2].trim().split(" "))
                    if (EntryKey.valid(key) && !read.has(key)) group.keys.add(key);
        }
        // Old pin lists fold into the default group.
        for (String id : oldItems) read.add(EntryKey.item(id.trim()), 0);
        for (String id : oldRecipes) read.add(EntryKey.recipe(id.trim()), 0);
        return read;
    }
}
