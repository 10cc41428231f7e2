/*
 * Crafting tool whose grid remainder is a worn copy of itself. A one-count copy is worn through
 * ToolWear.useInGrid and returned while that call reports true; otherwise the craft leaves nothing
 * behind.
 */
package com.belvatix.item;

import com.belvatix.tool.ToolWear;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;

import org.jspecify.annotations.Nullable;

/** Hand crafting tool: wears with each grid craft and leaves no remainder once worn out. */
public class CraftingToolItem extends Item {
    public CraftingToolItem(Properties properties) {
        // Turns off repairing by combining two of these tools.
        super(properties.setNoCombineRepair());
    }

    @Override
    public @Nullable ItemStackTemplate getCraftingRemainder(ItemInstance instance) {
        if (instance instanceof ItemStack stack) {
            // Wear is applied to a one-count copy, not to the input stack.
            ItemStack used = stack.copyWithCount(1);
            return ToolWear.useInGrid(used) ? ItemStackTemplate.fromNonEmptyStack(used) : null;
        }
        // A non-stack instance gets no wear; the remainder is a default template of this item.
        return new ItemStackTemplate(this);
    }
}
