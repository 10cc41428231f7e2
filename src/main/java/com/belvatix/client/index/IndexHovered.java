package com.belvatix.client.index;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;

import org.jspecify.annotations.Nullable;

/**
 * Anything that can tell the index what is under the cursor - an item, or a fluid.
 */
public interface IndexHovered {
    ItemStack indexHovered();

    /**
     * The fluid under the cursor, or null.
     */
    default @Nullable Fluid indexHoveredFluid() {
        // Item-only implementers need not override this; null means no fluid.
        return null;
    }
}
