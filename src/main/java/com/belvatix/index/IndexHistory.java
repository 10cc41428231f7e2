/*
 * Keeps a browser-style trail: `current` plus a back and a forward stack, each pushed at the
 * front, so removing from the last end drops the oldest entry once a stack exceeds `cap`. `open`
 * starts or extends the trail and empties forward; `back` and `forward` move `current` between the
 * stacks.
 */
package com.belvatix.index;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Objects;

import org.jspecify.annotations.Nullable;

public final class IndexHistory<T> {

    private final Deque<T> back = new ArrayDeque<>();
    private final Deque<T> forward = new ArrayDeque<>();
    private final int cap;
    private @Nullable T current;

    public IndexHistory(int cap) {
        // A cap below one is raised to one.
        this.cap = Math.max(1, cap);
    }

    /**
     * Navigates from {@code from} to {@code to}. When {@code from} is current it is
     * filed as the back step. Anything else starts a fresh trail from {@code from}.
     * The forward list is discarded.
     */
    public void open(@Nullable T from, T to) {
        // A null current never counts as matching, so the first `open` starts a fresh trail.
        if (Objects.equals(current, from) && current != null) {
            back.push(current);
        } else {
            back.clear();
            if (from != null) back.push(from);
        }
        while (back.size() > cap) back.removeLast();
        forward.clear();
        current = to;
    }

    public @Nullable T back() {
        // Nothing moves while there is no current entry, even if the back stack holds entries.
        if (back.isEmpty() || current == null) return null;
        forward.push(current);
        while (forward.size() > cap) forward.removeLast();
        current = back.pop();
        return current;
    }

    public @Nullable T forward() {
        if (forward.isEmpty() || current == null) return null;
        back.push(current);
        while (back.size() > cap) back.removeLast();
        current = forward.pop();
        return current;
    }

    public @Nullable T current() { return current; }

    public boolean canBack() { return !back.isEmpty(); }
    public boolean canForward() { return !forward.isEmpty(); }

    public int backSize() { return back.size(); }
    public int forwardSize() { return forward.size(); }

    public void clear() {
        back.clear();
        forward.clear();
        current = null;
    }

    public boolean isEmpty() { return current == null && back.isEmpty() && forward.isEmpty(); }
}
