package com.belvatix.toolkit;

import com.belvatix.item.CraftingToolItem;

/**
 * Several crafting tools in one: it does the jobs in {@link ToolkitBalance#POCKET_TOOLKIT_JOBS}
 * (through the job tags it sits in) and sharpens like a file.
 */
public class PocketToolkitItem extends CraftingToolItem {
    public PocketToolkitItem(Properties properties) {
        super(properties);
    }
}
