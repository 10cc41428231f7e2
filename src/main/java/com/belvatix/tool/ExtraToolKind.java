package com.belvatix.tool;

/**
 * The extra tool heads: the tools beyond the working set. They are {@link ToolHead}s like the rest.
 */
public enum ExtraToolKind {

    /** Crafting tool — slices food and rubber. */
    KNIFE("knife", "Knife", "Crafting tool: slices food and rubber"),
    /** Increases mob drops, like Looting II, when the tool is used to kill. */
    BUTCHERY_KNIFE("butchery_knife", "Butchery Knife", "A heavy blade: mobs it kills drop more, as with Looting II"),
    /** Empties a tank: right-click a machine or tank and every fluid it holds is lost. */
    PLUNGER("plunger", "Plunger", "Right-click a machine or tank to empty its fluid tanks (the fluid is lost)"),
    /** Crafting tool — rolls soft-metal ingots into plates. */
    ROLLING_PIN(
            "rolling_pin",
            "Rolling Pin",
            "Crafting tool: rolls one soft-metal ingot (tin, lead, gold, silver, copper) into a plate"),
    /** Harvests and replants a 3x3 of ripe crops. */
    SCYTHE("scythe", "Scythe", "Right-click a crop: harvests every ripe crop in 3 x 3 and replants them"),
    /** Digs like a shovel, and prises covers off machines like a crowbar. */
    UNIVERSAL_SPADE(
            "universal_spade", "Universal Spade", "Digs like a shovel; also prises covers off machines like a crowbar"),
    /** Tills a 3x3 patch of dirt or grass. */
    PLOW("plow", "Plow", "Right-click dirt or grass: tills a 3 x 3 patch");

    /**
     * The lowercase key that both tag() and itemId() are built from, so changing it renames the
     * tag and every item id of this kind.
     */
    public final String id;
    public final String displayName;
    public final String hint;

    ExtraToolKind(String id, String displayName, String hint) {
        this.id = id;
        this.displayName = displayName;
        this.hint = hint;
    }

    /** The tag a recipe names this tool by: {@code belvatix:tools/<kind>}. */
    public String tag() {
        // For example, PLUNGER gives "belvatix:tools/plunger".
        return "belvatix:tools/" + id;
    }

    /** The item id for a head of a given material: {@code <material>_<kind>}, e.g. {@code copper_knife}. */
    public String itemId(ToolHead head) {
        // The head's material string is joined in as it stands, with a single underscore and no
        // other check.
        return head.material + "_" + id;
    }
}
