package com.belvatix.tidy;

import com.belvatix.lib.integration.Integrations;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Which slots a sweep has already entered this hold. The first slot is
 * counted at press time and never again: dragging back over where you started
 * must not move it twice.
 */
public final class SweepTracker {
	/** The feature's setting key. */
	public static final String FEATURE = "sweepMove";

	/**
	 * These are the mods whose presence Integrations.decide weighs.
	 */
	public static final List<String> SAME_JOB =
			List.of("mousetweaks");

	/** How finely a fast drag is sampled: the largest step between samples. */
	static final double STEP = 2.0;

	/**
	 * Whether to run: the setting, and what {@link Integrations#decide} says about
	 * the mods that do the same job.
	 */
	public static boolean enabled(final boolean setting, final Integrations.Mode mode, final Predicate<String> loaded) {
		return setting && Integrations.decide(mode, loaded, SAME_JOB);
	}

	private final Set<Integer> visited = new HashSet<>();
	private boolean active;
	private double lastX;
	private double lastY;

	/**
	 * @param pressedSlot the slot under the press, or {@code -1}, marked visited
	 * so a drag back over it does not move it
	 */
	public void begin(final double x, final double y, final int pressedSlot) {
		// Marks from the previous hold are dropped.
		visited.clear();

		active = true;
		lastX = x;
		lastY = y;
		if (pressedSlot >= 0) visited.add(pressedSlot);
	}

	public boolean active() {
		return active;
	}

	public void end() {
		active = false;
		visited.clear();
	}

	/**
	 * Where a sweep from the last point to {@code (x, y)} crossed, sampled finely
	 * enough that a fast drag past a gap still visits it.
	 *
	 * @param slots the slot under a point, or {@code -1}
	 * @return the slots newly entered, in order, once each
	 */
	public List<Integer> moveTo(final double x, final double y, final SlotAt slots) {
		final List<Integer> entered = new ArrayList<>();

		// While inactive, the last point is not updated either.
		if (!active) return entered;

		final double dx = x - lastX;
		final double dy = y - lastY;
		// There is at least one sample, so even a zero move checks the end point. For example, a
		// move from x 0 to x 9 takes ceil(9 / 2) = 5 samples, spaced 1.8 apart.
		final int steps = Math.max(1, (int) Math.ceil(Math.max(Math.abs(dx), Math.abs(dy)) / STEP));

		for (int i = 1; i <= steps; i++) {
			// Sampling starts at i = 1, because the start point was already handled by the
			// previous call or by begin.
			final int slot = slots.at(lastX + dx * i / steps, lastY + dy * i / steps);

			// Set.add returns false for a slot already seen, so each slot is reported once per
			// hold.
			if (slot >= 0 && visited.add(slot)) entered.add(slot);
		}

		lastX = x;
		lastY = y;
		return entered;
	}

	/** Returns the slot under the point, or {@code -1}. */
	@FunctionalInterface
	public interface SlotAt { int at(double x, double y); }
}
