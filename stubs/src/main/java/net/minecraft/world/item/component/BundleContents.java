// Stand-in for the host: the items a bundle holds.
package net.minecraft.world.item.component;

import java.util.List;
import net.minecraft.world.item.ItemStack;

public record BundleContents(List<ItemStack> items) {
    public boolean isEmpty() { return items.isEmpty(); }
}
