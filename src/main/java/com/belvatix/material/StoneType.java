package com.belvatix.material;

/**
 * A stone type generated in the world, either in blobs with a rarity and a radius range, or as a
 * layer when its rarity is {@code 0}.
 */
public enum StoneType {

	/**
	 * The arguments are minY, maxY, rarity, minRadius, maxRadius. Red granite spawns from 0 to 128
	 * at rarity 7 with radius 9 to 12.
	 */
	RED_GRANITE("red_granite", "Red Granite", OreStone.RED_GRANITE, 0, 128, 7, 9, 12),
	BLACK_GRANITE("black_granite", "Black Granite", OreStone.BLACK_GRANITE, -32, 64, 7, 9, 12),
	MARBLE("marble", "Marble", OreStone.MARBLE, 0, 100, 6, 8, 11),
	BASALT("basalt", "Basalt", OreStone.BASALT, -64, 40, 6, 9, 12),
	KOMATIITE("komatiite", "Komatiite", OreStone.KOMATIITE, -64, 0, 8, 8, 11),

	/**
	 * These use the five-argument constructor, so rarity is 0 and they are layers.
	 */
	SILTSTONE("siltstone", "Siltstone", OreStone.SILTSTONE, 60, 110),
	LIMESTONE("limestone", "Limestone", OreStone.LIMESTONE, 30, 90),
	SHALE("shale", "Shale", OreStone.SHALE, 0, 60),
	SLATE("slate", "Slate", OreStone.SLATE, -24, 24),
	GREENSCHIST("greenschist", "Greenschist", OreStone.GREENSCHIST, -44, 0),
	GNEISS("gneiss", "Gneiss", OreStone.GNEISS, -64, -16);

	/**
	 * A block variant of a stone type, built from an id pattern and a name pattern.
	 */
	public enum Variant {

		/**
		 * STONE yields the stone's own id and name unchanged. POLISHED on MARBLE gives
		 * "polished_marble" and "Polished Marble".
		 */
		STONE("%s", "%s"),
		COBBLESTONE("%s_cobblestone", "%s Cobblestone"),
		POLISHED("polished_%s", "Polished %s"),
		BRICKS("%s_bricks", "%s Bricks");

		private final String idPattern;
		private final String namePattern;

		Variant(String idPattern, String namePattern) {
			this.idPattern = idPattern;
			this.namePattern = namePattern;
		}

		public String id(StoneType stone) {
			return String.format(idPattern, stone.id);
		}

		public String displayName(StoneType stone) {
			return String.format(namePattern, stone.displayName);
		}
	}

	public final String id;
	public final String displayName;
	public final OreStone ore;
	/** The Y range this stone generates in. */
	public final int minY;
	public final int maxY;
	/** The rarity of a blob of this stone; {@code 0} is a layer. */
	public final int rarity;
	/** The radius range of a blob of this stone. */
	public final int minRadius;
	public final int maxRadius;

	StoneType(String id, String displayName, OreStone ore, int minY, int maxY, int rarity, int minRadius, int maxRadius) {
		this.id = id;
		this.displayName = displayName;
		this.ore = ore;
		this.minY = minY;
		this.maxY = maxY;
		this.rarity = rarity;
		this.minRadius = minRadius;
		this.maxRadius = maxRadius;
	}

	/** A layer, with no rarity or radius. */
	StoneType(String id, String displayName, OreStone ore, int minY, int maxY) {
		// Rarity 0 is what marks a layer, so a blob entry must never be given rarity 0.
		this(id, displayName, ore, minY, maxY, 0, 0, 0);
	}

	/** Whether this stone generates as a layer rather than in blobs. */
	public boolean strata() {
		// Blob and layer are told apart only by rarity, not by radius.
		return rarity == 0;
	}
}
