package com.belvatix.tool;

import java.util.Arrays;
import java.util.List;

/**
 * Tool head parts, each made in a list of metals. {@code ingots} is the amount of metal a part takes.
 */
public enum ToolPart {
    /**
     * The metal lists are built once, when ToolPart initializes. A metal that becomes available
     * later is missing from these parts.
     */
    PICKAXE_HEAD("pickaxe_head", "Pickaxe Head", 3, ToolMetal.headMetals()),
    SHOVEL_HEAD("shovel_head", "Shovel Head", 1, ToolMetal.headMetals()),
    AXE_HEAD("axe_head", "Axe Head", 3, ToolMetal.headMetals()),
    HOE_HEAD("hoe_head", "Hoe Head", 2, ToolMetal.headMetals()),
    SWORD_BLADE("sword_blade", "Sword Blade", 2, ToolMetal.headMetals()),
    /**
     * These take every ToolHead material, with no availability filter.
     */
    HAMMER_HEAD("hammer_head", "Hammer Head", 6, toolMetals()),
    WRENCH_TIP("wrench_tip", "Wrench Tip", 4, toolMetals()),
    FILE_HEAD("file_head", "File Head", 2, toolMetals()),
    SAW_BLADE("saw_blade", "Saw Blade", 2, toolMetals()),
    SCREWDRIVER_TIP("screwdriver_tip", "Screwdriver Tip", 1, List.of("iron")),
    DRILL_HEAD("drill_head", "Drill Head", 4, toolMetals()),
    CHAINSAW_HEAD("chainsaw_head", "Chainsaw Head", 4, toolMetals()),
    BUZZSAW_BLADE("buzzsaw_blade", "Buzzsaw Blade", 4, toolMetals());

    public final String id;
    public final String displayName;
    public final int ingots;
    public final List<String> metals;

    ToolPart(String id, String displayName, int ingots, List<String> metals) {
        this.id = id;
        this.displayName = displayName;
        this.ingots = ingots;
        this.metals = metals;
    }

    /** Registry id of this part's extruder shape. */
    public String dieId() {
        return "extruder_shape_" + id;
    }

    /** Registry id of this part's casting mold. */
    public String moldId() {
        return "mold_" + id;
    }

    /** Registry id of this head in {@code metal}, used both here and by {@link ToolHeads} to match a {@link ToolHead#material} back to its part. */
    public String itemId(String metal) {
        // For example, "steel" on PICKAXE_HEAD gives "steel_pickaxe_head". ToolHeads.metalOf
        // relies on this exact format to map ids back.
        return metal + "_" + id;
    }

    private static List<String> toolMetals() {
        return Arrays.stream(ToolHead.values()).map(h -> h.material).toList();
    }
}
