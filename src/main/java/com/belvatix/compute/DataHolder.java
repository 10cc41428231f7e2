package com.belvatix.compute;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/**
 * Marker for machines that hold data cards on the optical network. Found by the same walk as
 * {@link ComputeProvider}.
 */
public interface DataHolder {

    /** Every data card this machine holds. */
    List<ItemStack> dataCards();
}
