/*
 * Holds the item index's view options and bookmarks, and converts them to and from
 * java.util.Properties. save writes every field as a string. load starts from a fresh instance's
 * defaults and replaces a field only when its property parses, so a missing or malformed value
 * leaves the default. enabled is independent of the stored settings and decides whether the
 * built-in index is used at all.
 */
package com.belvatix.index;

import com.belvatix.lib.integration.Integrations;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.function.Predicate;

/// Settings of the item index, saved as properties.
public final class IndexSettings {

	/// The built-in index is only used when JEI is not loaded and the recipe viewer
	/// integration allows it.
	public static boolean enabled(Predicate<String> loaded, Integrations.Mode mode) {
		// A loaded JEI always disables the index; otherwise Integrations.decide weighs the mode
		// against the recipe viewer integration's external mods.
		return !loaded.test("jei")
				&& Integrations.decide(mode, loaded, Integrations.RECIPE_VIEWER.externalMods());
	}

	/// Grid size in slots.
	public int columns = 9;
	public int rows = 12;

	public ItemIndex.Sort sort = ItemIndex.Sort.TAB;
	public boolean descending;
	/// Whether hidden items are included.
	public boolean hidden;
	/// Whether the bookmarks sidebar is shown.
	public boolean bookmarksShown;
	public String query = "";
	/// Background opacity in percent.
	public int opacity = 85;

	/// Bookmarked ids, saved space-separated.
	public final List<String> bookmarks = new ArrayList<>();

	public Properties save() {
		Properties p = new Properties();
		p.setProperty("columns", Integer.toString(columns));
		p.setProperty("rows", Integer.toString(rows));
		// The sort is written as a lowercase name; parse uppercases it again when reading.
		p.setProperty("sort", sort.name().toLowerCase(Locale.ROOT));
		p.setProperty("descending", Boolean.toString(descending));
		p.setProperty("hidden", Boolean.toString(hidden));
		p.setProperty("bookmarks_shown", Boolean.toString(bookmarksShown));
		p.setProperty("query", query);
		p.setProperty("opacity", Integer.toString(opacity));
		// Ids are joined with single spaces, so load recovers them by splitting on spaces.
		p.setProperty("bookmarks", String.join(" ", bookmarks));
		return p;
	}

	public static IndexSettings load(Properties p) {
		IndexSettings s = new IndexSettings();
		s.columns = number(p.getProperty("columns"), s.columns);
		s.rows = number(p.getProperty("rows"), s.rows);
		s.sort = parse(ItemIndex.Sort.class, p.getProperty("sort"), ItemIndex.Sort.TAB);
		// parseBoolean reads anything other than "true", in any case, as false.
		s.descending = Boolean.parseBoolean(p.getProperty("descending", "false"));
		s.hidden = Boolean.parseBoolean(p.getProperty("hidden", "false"));
		s.bookmarksShown = Boolean.parseBoolean(p.getProperty("bookmarks_shown", "false"));
		s.query = p.getProperty("query", "");
		s.opacity = number(p.getProperty("opacity"), s.opacity);
		// Splitting an empty property, or a run of spaces, yields empty pieces; the isBlank check
		// drops them, so there are no blank bookmarks.
		for (String id : p.getProperty("bookmarks", "").split(" "))
			if (!id.isBlank())
				s.bookmarks.add(id);
		return s;
	}

	/**
	 * A null or unknown name gives the fallback, and "name" matches the NAME constant.
	 */
	private static <E extends Enum<E>> E parse(Class<E> type, String value, E fallback) {
		if (value == null)
			return fallback;
		try {
			return Enum.valueOf(type, value.toUpperCase(Locale.ROOT));
		} catch (IllegalArgumentException e) {
			return fallback;
		}
	}

	/**
	 * Surrounding whitespace is trimmed, so " 10 " reads as 10, while "ten" or a missing value
	 * gives the fallback. Zero and negative numbers are kept as read.
	 */
	private static int number(String value, int fallback) {
		try {
			return value == null ? fallback : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}
}
