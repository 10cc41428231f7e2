/*
 * Lists each stone that can host ore, with its id, display-name prefix, texture, host body,
 * hardness and the block or tag its ores replace. oreModel joins a model folder, an overlay name
 * and the stone id into a model path.
 */
package com.belvatix.material;

import com.belvatix.material.TechMaterial.OreHost;

/**
 * A kind of stone that ore can be generated in.
 */
public enum OreStone {

	/**
	 * STONE has an empty name prefix, and every other prefix ends in a space so it can be joined
	 * straight onto a following word. It and DEEPSLATE replace block tags, not single blocks.
	 */
	STONE("stone", "", "minecraft:block/stone", OreHost.OVERWORLD, 3.0F, "#minecraft:stone_ore_replaceables"),
	/**
	 * At 4.5 DEEPSLATE has the highest hardness here; the others range from 2.5 to 4.0.
	 */
	DEEPSLATE("deepslate", "Deepslate ", "minecraft:block/deepslate", OreHost.OVERWORLD, 4.5F, "#minecraft:deepslate_ore_replaceables"),

	GRANITE("granite", "Granite ", "minecraft:block/granite", OreHost.OVERWORLD, 3.0F, "minecraft:granite"),
	DIORITE("diorite", "Diorite ", "minecraft:block/diorite", OreHost.OVERWORLD, 3.0F, "minecraft:diorite"),
	ANDESITE("andesite", "Andesite ", "minecraft:block/andesite", OreHost.OVERWORLD, 3.0F, "minecraft:andesite"),
	/**
	 * Custom stones take their textures and replaced blocks from the belvatix namespace, not the
	 * minecraft one.
	 */
	RED_GRANITE("red_granite", "Red Granite ", "belvatix:block/red_granite", OreHost.OVERWORLD, 3.5F, "belvatix:red_granite"),
	BLACK_GRANITE("black_granite", "Black Granite ", "belvatix:block/black_granite", OreHost.OVERWORLD, 3.5F, "belvatix:black_granite"),
	MARBLE("marble", "Marble ", "belvatix:block/marble", OreHost.OVERWORLD, 3.0F, "belvatix:marble"),
	BASALT("basalt", "Basalt ", "belvatix:block/basalt", OreHost.OVERWORLD, 3.5F, "belvatix:basalt"),
	KOMATIITE("komatiite", "Komatiite ", "belvatix:block/komatiite", OreHost.OVERWORLD, 4.0F, "belvatix:komatiite"),
	SILTSTONE("siltstone", "Siltstone ", "belvatix:block/siltstone", OreHost.OVERWORLD, 2.5F, "belvatix:siltstone"),
	LIMESTONE("limestone", "Limestone ", "belvatix:block/limestone", OreHost.OVERWORLD, 2.5F, "belvatix:limestone"),
	SHALE("shale", "Shale ", "belvatix:block/shale", OreHost.OVERWORLD, 2.5F, "belvatix:shale"),
	SLATE("slate", "Slate ", "belvatix:block/slate", OreHost.OVERWORLD, 3.5F, "belvatix:slate"),
	GREENSCHIST("greenschist", "Greenschist ", "belvatix:block/greenschist", OreHost.OVERWORLD, 3.5F, "belvatix:greenschist"),
	GNEISS("gneiss", "Gneiss ", "belvatix:block/gneiss", OreHost.OVERWORLD, 4.0F, "belvatix:gneiss"),

	/**
	 * NETHERRACK replaces the whole base_stone_nether tag, and its prefix is Nether, not the
	 * stone's own name.
	 */
	NETHERRACK("netherrack", "Nether ", "minecraft:block/netherrack", OreHost.NETHER, 3.0F, "#minecraft:base_stone_nether"),
	END_STONE("end_stone", "End ", "minecraft:block/end_stone", OreHost.END, 3.0F, "minecraft:end_stone"),

	/**
	 * Each stone from here down has its own OreHost, so its ores belong to that body.
	 */
	MOON_ROCK("moon_rock", "Lunar ", "belvatix:block/moon_rock", OreHost.MOON, 3.0F, "belvatix:moon_rock"),
	MARS_ROCK("mars_rock", "Martian ", "belvatix:block/mars_rock", OreHost.MARS, 3.0F, "belvatix:mars_rock"),
	ASTEROID_ROCK("asteroid_rock", "Asteroid ", "belvatix:block/asteroid_rock", OreHost.ASTEROIDS, 3.0F, "belvatix:asteroid_rock"),

	VENUS_ROCK("venus_rock", "Venusian ", "belvatix:block/venus_rock", OreHost.VENUS, 3.0F, "belvatix:venus_rock"),
	MERCURY_ROCK("mercury_rock", "Mercurian ", "belvatix:block/mercury_rock", OreHost.MERCURY, 3.0F, "belvatix:mercury_rock"),
	IO_ROCK("io_rock", "Ionian ", "belvatix:block/io_rock", OreHost.IO, 3.0F, "belvatix:io_rock"),
	EUROPA_ROCK("europa_rock", "Europan ", "belvatix:block/europa_rock", OreHost.EUROPA, 3.0F, "belvatix:europa_rock"),
	TITAN_ROCK("titan_rock", "Titanian ", "belvatix:block/titan_rock", OreHost.TITAN, 3.0F, "belvatix:titan_rock"),
	PLUTO_ROCK("pluto_rock", "Plutonian ", "belvatix:block/pluto_rock", OreHost.PLUTO, 3.0F, "belvatix:pluto_rock"),
	CERES_ROCK("ceres_rock", "Cererian ", "belvatix:block/ceres_rock", OreHost.CERES, 3.0F, "belvatix:ceres_rock"),
	GANYMEDE_ROCK("ganymede_rock", "Ganymedean ", "belvatix:block/ganymede_rock", OreHost.GANYMEDE, 3.0F, "belvatix:ganymede_rock"),
	CALLISTO_ROCK("callisto_rock", "Callistoan ", "belvatix:block/callisto_rock", OreHost.CALLISTO, 3.5F, "belvatix:callisto_rock"),
	ENCELADUS_ROCK("enceladus_rock", "Enceladean ", "belvatix:block/enceladus_rock", OreHost.ENCELADUS, 3.0F, "belvatix:enceladus_rock"),
	TRITON_ROCK("triton_rock", "Tritonian ", "belvatix:block/triton_rock", OreHost.TRITON, 3.5F, "belvatix:triton_rock"),
	ERIS_ROCK("eris_rock", "Eridian ", "belvatix:block/eris_rock", OreHost.ERIS, 4.0F, "belvatix:eris_rock");

	/**
	 * The last segment of the path returned by oreModel.
	 */
	public final String id;
	public final String namePrefix;
	public final String texture;
	public final OreHost host;
	public final float hardness;
	/** The block, or block tag when prefixed with {@code #}, that an ore in this stone replaces. */
	public final String replaces;

	/**
	 * Stores each argument as given; no value is checked or changed.
	 */
	OreStone(String id, String namePrefix, String texture, OreHost host, float hardness, String replaces) {
		this.id = id;
		this.namePrefix = namePrefix;
		this.texture = texture;
		this.host = host;
		this.hardness = hardness;
		this.replaces = replaces;
	}

	/**
	 * For GRANITE with overlay x, small gives small_ore/x/granite and not small gives
	 * ore/x/granite.
	 */
	public String oreModel(boolean small, String overlay) {
		return small ? "small_ore/" + overlay + "/" + id : "ore/" + overlay + "/" + id;
	}
}
