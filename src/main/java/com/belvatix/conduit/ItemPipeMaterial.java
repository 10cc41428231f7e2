package com.belvatix.conduit;

import com.belvatix.fluid.PipeSize;

/**
 * The material of an item pipe: it decides how many times faster than tin the pipe moves items,
 * and gives the pipe its id, name and colour.
 */
public enum ItemPipeMaterial {
	/**
	 * Factors double with each tier: 1, 2, 4, 8, 16 times tin.
	 */
	TIN("", "", "tin", 1, 0x6FA8DC),
	BRASS("brass_", "Brass ", "brass", 2, 0xE0A020),
	ELECTRUM("electrum_", "Electrum ", "electrum", 4, 0xE8E070),
	PLATINUM("platinum_", "Platinum ", "platinum", 8, 0xE6E6D2),
	OSMIUM("osmium_", "Osmium ", "osmium", 16, 0x5A6EB4);

	/** Prepended to every pipe id; tin keeps the bare ids. */
	public final String idPrefix;
	/** Prepended to every display name. */
	public final String namePrefix;
	/** The material's name as an id. */
	public final String materialId;
	/** How much faster this material moves items than tin, at the same size. */
	public final int factor;
	/** The metal's colour. */
	public final int color;

	ItemPipeMaterial(String idPrefix, String namePrefix, String materialId, int factor, int color) {
		this.idPrefix = idPrefix;
		this.namePrefix = namePrefix;
		this.materialId = materialId;
		this.factor = factor;
		this.color = color;
	}

	/** The item id of a pipe of this material and size. */
	public String pipeId(PipeSize size) {
		// Worked example: brass with size suffix "small" gives "brass_item_pipe_small". Tin with
		// an empty suffix gives "item_pipe".
		return idPrefix + (size.suffix.isEmpty() ? "item_pipe" : "item_pipe_" + size.suffix);
	}

	/** The display name: size prefix, then material prefix, then "Item Pipe". */
	public String displayName(PipeSize size) {
		return size.namePrefix + namePrefix + "Item Pipe";
	}

	/** The transport rate this material gives a pipe of that size. */
	public int itemsPerSecond(PipeSize size) {
		// Worked example: a size moving 10 items per second in osmium moves 10 × 16 = 160.
		return size.itemsPerSecond * factor;
	}
}
