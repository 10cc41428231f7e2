package com.belvatix.lib.integration;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A list of hooks, each registered under an id.
 *
 * <p>Order is registration order.
 */
public final class HookList<T> {

    /**
     * One entry of the list.
     *
     * @param id      names the entry
     * @param builtIn whether it is one of ours
     * @param hook    the thing itself
     */
    public record Entry<T>(String id, boolean builtIn, T hook) {}

    // Copy-on-write, because the list is read far more often than anything is added.
    private final List<Entry<T>> entries = new CopyOnWriteArrayList<>();

    /** Registers an entry, taking the place of one already with {@code id}. */
    public synchronized void register(String id, boolean builtIn, T hook) {
        // Removing first means a re-registered id moves to the end of the order, and no id ever
        // appears twice.
        entries.removeIf(entry -> entry.id().equals(id));
        entries.add(new Entry<>(id, builtIn, hook));
    }

    /** Removes the entry with {@code id}. Returns {@code true} if there was one. */
    public synchronized boolean remove(String id) {
        // This is synchronized like register, so a remove never interleaves with another writer's
        // remove-then-add.
        return entries.removeIf(entry -> entry.id().equals(id));
    }

    /** Every entry. A copy: the list may go on changing. */
    public List<Entry<T>> entries() {
        // This is a snapshot, so entries registered after this call never show in it.
        return List.copyOf(entries);
    }

    /** Just the hooks, in order, for the code that runs them. */
    public List<T> hooks() {
        return entries.stream().map(Entry::hook).toList();
    }
}
