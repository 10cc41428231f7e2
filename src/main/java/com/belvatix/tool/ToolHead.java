package com.belvatix.tool;

/**
 * The metals a tool head can be made of, with their durability, mining speed, attack bonus and
 * harvest level.
 */
public enum ToolHead {
    //   material             name                    uses    speed  attack  harvest
    IRON                ("iron",                 "Iron",                  256,  6f,  2f, 2),
    BRONZE              ("bronze",               "Bronze",                384,  6.5f, 2f, 2),
    INVAR               ("invar",                "Invar",                 640,  7f,  2.5f,2),
    ALUMINIUM           ("aluminium",            "Aluminium",             512,  9f,  2f, 2),
    STEEL               ("steel",                "Steel",                1024,  8f,  3f, 3),
    STAINLESS_STEEL     ("stainless_steel",      "Stainless Steel",      1536,  9f,  3f, 3),
    TITANIUM            ("titanium",             "Titanium",             2048, 10f,  4f, 3),
    TUNGSTENSTEEL       ("tungstensteel",        "Tungstensteel",        6144, 12f,  5f, 4),
    VANADIUM_STEEL      ("vanadium_steel",       "Vanadium Steel",       3072,  9.5f,3.5f,3),
    COBALT_CHROME       ("cobalt_chrome",        "Cobalt Chrome",        4608, 11f,  4f, 4),
    WAVESTEEL           ("wavesteel",            "Wavesteel",           10240, 16f,  6f, 4),
    IRIDOSMINE          ("iridosmine",           "Iridosmine",          16384, 18f,  6.5f, 4),
    /**
     * itemId uses the material string, not the constant name, so DEGENERATE_MATTER's item ids
     * start with neutronium_.
     */
    DEGENERATE_MATTER   ("neutronium",           "Degenerate Matter",   65536, 24f,  9f, 4);

    /** The durability of a rock file. */
    public static final int ROCK_FILE_DURABILITY = 80;

    public final String material;
    public final String displayName;
    public final int durability;
    public final float speed;
    public final float attackBonus;
    /**
     * Harvest levels run from 2 (IRON through ALUMINIUM) to 4 (the five highest heads).
     */
    public final int harvest;

    ToolHead(String material, String displayName, int durability, float speed, float attackBonus, int harvest) {
        this.material = material;
        this.displayName = displayName;
        this.durability = durability;
        this.speed = speed;
        this.attackBonus = attackBonus;
        this.harvest = harvest;
    }

    /** Whether tools with this head never wear out. */
    public boolean unbreakable() {
        // Only these two heads return true here, whatever the durability: WAVESTEEL at 10240 and
        // DEGENERATE_MATTER at 65536 both return false.
        return this == TITANIUM || this == TUNGSTENSTEEL;
    }

    /** The item id of a tool of this head and kind: {@code <material>_<kind>}. */
    public String itemId(ToolKind kind) {
        // Built from material, not displayName. STEEL with a kind whose id is "pickaxe" gives
        // "steel_pickaxe".
        return material + "_" + kind.id;
    }
}
