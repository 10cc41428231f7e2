package com.belvatix.cover;

import net.minecraft.world.item.Item;

/** A cover, fitted on a machine or pipe face by using it there; the block does the fitting. */
public class CoverItem extends Item {
    public final CoverType type;

    public CoverItem(Properties properties, CoverType type) {
        super(properties);
        this.type = type;
    }
}
