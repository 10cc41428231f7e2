// Stand-in for the host: an item with a count and components (a stack or a template).
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentGetter;

public interface ItemInstance extends DataComponentGetter {
    Holder<Item> typeHolder();

    int getCount();
}
