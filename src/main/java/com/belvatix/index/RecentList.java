package com.belvatix.index;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A most-recent-first list of entry keys, capped in length, saved as one key per line.
 */
public final class RecentList {

    /** How far a recent list reaches before the oldest falls off. */
    public static final int DEFAULT_CAP = 20;

    /** And the ceiling the setting is clamped to. */
    public static final int MAX_CAP = 50;

    private final List<String> keys = new ArrayList<>();
    private int cap;

    public RecentList(int cap) {
        // Clamped to 0 through MAX_CAP; a cap of 0 or less stores nothing.
        this.cap = Math.clamp(cap, 0, MAX_CAP);
    }

    /**
     * Move to the front, deduplicated, trimmed to the cap. Invalid keys are
     * ignored rather than stored.
     */
    public void add(String key) {
        if (!EntryKey.valid(key) || cap <= 0) {
            return;
        }
        // Adding the newest key again changes nothing.
        if (!keys.isEmpty() && keys.getFirst().equals(key)) {
            return;
        }
        // Keys are never duplicated, so this removes at most the one older copy before the key
        // goes to the front.
        keys.remove(key);
        keys.addFirst(key);
        trim();
    }

    public void remove(String key) {
        keys.remove(key);
    }

    /** The cap dropping below the current length throws the tail away; moving it
     *  back does not bring anything back -- the past is not stored beyond the cap. */
    public void setCap(int cap) {
        this.cap = Math.clamp(cap, 0, MAX_CAP);
        trim();
    }

    private void trim() {
        while (keys.size() > cap) {
            // The tail holds the oldest keys, so trimming drops those first.
            keys.removeLast();
        }
    }

    public List<String> keys() {
        // A read-only view that follows later changes to the list.
        return Collections.unmodifiableList(keys);
    }

    public int size() {
        return keys.size();
    }

    public void clear() {
        keys.clear();
    }

    // --- persistence -----------------------------------------------------

    /**
     * One key per line, most recent first, exactly as they will read back.
     */
    public List<String> save() {
        return List.copyOf(keys);
    }

    public static RecentList load(List<String> lines, int cap) {
        RecentList list = new RecentList(cap);
        for (String line : lines) {
            String key = line.trim();
            if (EntryKey.valid(key) && !list.keys.contains(key)) {
                // Earlier lines are more recent; keep them in the file's order.
                if (list.keys.size() < list.cap) {
                    list.keys.add(key);
                }
            }
        }
        return list;
    }

    // --- file names ------------------------------------------------------

    /**
     * The file name for a list of the given kind and name: lower-cased, every
     * character outside {@code a-z 0-9 . - _} replaced by an underscore, and the
     * name part cut once the result reaches 64 characters.
     */
    public static String fileName(String kind, String name) {
        StringBuilder safe = new StringBuilder(kind).append('_');
        String lower = name.toLowerCase(java.util.Locale.ROOT);
        // The 64-character limit counts the kind and underscore as well, and the kind is copied
        // unfiltered: kind recent with name My List! gives recent_my_list_.txt.
        for (int i = 0; i < lower.length() && safe.length() < 64; i++) {
            char c = lower.charAt(i);
            safe.append(c >= 'a' && c <= 'z' || c >= '0' && c <= '9'
                    || c == '.' || c == '-' || c == '_' ? c : '_');
        }
        // No path escapes through "..".
        String result = safe.toString().replace("..", "__");
        return result + ".txt";
    }
}
