package com.belvatix.material;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Byproduct tables for ore processing, keyed by ore material id.
 */
public final class OreByproducts {

	/** A byproduct material and the chance of getting it. */
	public record Extra(String material, double chance) {
	}

	/** Builds an unmodifiable map, in order, from alternating keys and values. */
	private static <V> Map<String, V> table(Object... pairs) {
		// LinkedHashMap keeps the pairs in the order written. A repeated key keeps its last value.
		// An odd count of arguments throws ArrayIndexOutOfBoundsException. The casts are
		// unchecked, so a non-String key fails here with ClassCastException, while a value of the
		// wrong type goes unnoticed until read.
		Map<String, V> map = new LinkedHashMap<>();

		for (int i = 0; i < pairs.length; i += 2) {
			map.put((String) pairs[i], (V) pairs[i + 1]);
		}

		// No other reference to the backing map escapes, so the table is fixed once built.
		return Collections.unmodifiableMap(map);
	}

	/** The byproduct, with its chance, of an ore processed with mercury. */
	public static final Map<String, Extra> MERCURY = table(
			"gold", new Extra("gold", 0.70), "silver", new Extra("silver", 0.70),
			"copper", new Extra("gold", 0.70), "lead", new Extra("silver", 0.70),
			"galena", new Extra("silver", 0.70), "chalcopyrite", new Extra("gold", 0.70),
			"bornite", new Extra("gold", 0.70), "magnetite", new Extra("gold", 0.70),
			"chalcocite", new Extra("silver", 0.70), "nickel", new Extra("platinum", 0.15));

	/** The byproduct, with its chance, of an ore processed with persulfate. */
	public static final Map<String, Extra> PERSULFATE = table(
			"copper", new Extra("cobalt", 0.70), "tin", new Extra("zinc", 0.70),
			"cassiterite", new Extra("bismuth", 0.30), "sphalerite", new Extra("gallium", 0.30),
			"tetrahedrite", new Extra("cadmium", 0.30), "chalcopyrite", new Extra("cadmium", 0.30),
			"pentlandite", new Extra("cobalt", 0.70), "bornite", new Extra("cobalt", 0.70),
			"garnierite", new Extra("cobalt", 0.70), "nickel", new Extra("cobalt", 0.70),
			"cobaltite", new Extra("arsenic", 0.30));

	/** The byproduct of an ore's magnetic separation. */
	public static final Map<String, String> MAGNETIC = table(
			"iron", "iron", "magnetite", "iron", "hematite", "iron", "goethite", "iron",
			"pyrite", "iron", "chromite", "iron",
			"ilmenite", "iron", "pentlandite", "iron", "garnierite", "iron",
			"nickel", "iron", "tantalite", "iron", "cobaltite", "iron",
			"gold", "gold", "bornite", "gold",
			"chalcopyrite", "gold",
			"bastnasite", "neodymium", "monazite", "neodymium", "neodymium", "neodymium");

	/** The third byproduct of an ore, where it has its own. */
	public static final Map<String, String> THIRD = table(
			"iron", "nickel", "copper", "cobalt", "gold", "nickel", "tin", "zinc", "nickel", "platinum",
			"aluminium", "gallium", "bauxite", "gallium",
			"galena", "lead", "sphalerite", "zinc", "pyrite", "iron", "chalcopyrite", "cadmium",
			"bornite", "cadmium", "magnetite", "gold",
			"cassiterite", "bismuth", "tetrahedrite", "zinc", "pentlandite", "cobalt", "garnierite",
			"nickel", "chalcocite", "silver", "ilmenite", "rutile", "tungstate", "lithium",
			"uraninite", "thorium", "pitchblende", "lead", "tantalite", "tantalum",
			"cooperite", "iridium", "platinum", "iridium", "cobaltite", "cobalt",
			"hematite", "iron", "goethite", "iron", "yellow_limonite", "nickel", "brown_limonite",
			"nickel", "malachite", "zinc",
			"wulfenite", "molybdenum", "powellite", "molybdenum",
			"vanadium_magnetite", "vanadium");

	/**
	 * An ore's {@link #THIRD third byproduct}, or its second one where the table has none.
	 *
	 * @param material an ore material's id
	 * @param second the ore's second byproduct
	 * @return the third byproduct
	 */
	public static String third(String material, String second) {
		// third("iron", s) gives "nickel". Any ore missing from THIRD gives back s unchanged.
		return THIRD.getOrDefault(material, second);
	}

	/** The ids of the fuel materials that are sifted. */
	public static final Set<String> SIFTED_FUELS = Set.of("coal", "lignite");

	/**
	 * Holds only constants; not instantiated.
	 */
	private OreByproducts() {
	}
}
