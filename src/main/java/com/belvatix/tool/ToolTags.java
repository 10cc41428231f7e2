package com.belvatix.tool;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

/**
 * Item tags ({@code belvatix:tool_jobs/<job>}) for the items that can do a tool job.
 */
public final class ToolTags {
    /**
     * Each tag id takes the form belvatix:tool_jobs/<job>.
     */
    public static final TagKey<Item> WRENCHES = create("belvatix:tool_jobs/wrench");
    public static final TagKey<Item> SAWS = create("belvatix:tool_jobs/saw");
    public static final TagKey<Item> SCREWDRIVERS = create("belvatix:tool_jobs/screwdriver");
    public static final TagKey<Item> SOFT_MALLETS = create("belvatix:tool_jobs/soft_mallet");

    private static TagKey<Item> create(String id) {
        // Identifier.parse reads the namespace before the colon. A malformed id would fail when
        // the class initializes.
        return TagKey.create(Registries.ITEM, Identifier.parse(id));
    }

    private ToolTags() {}
}
