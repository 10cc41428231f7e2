/*
 * Block item for a bulk chest whose stack may carry the chest's stored contents in a bulk-items
 * component. A stack with that component is kept out of container items. Its tooltip shows amount,
 * capacity and item name when filled, and only the capacity when empty.
 */
package com.belvatix.item;

import com.belvatix.block.BulkChestBlock;
import com.belvatix.registry.ModDataComponents;
import com.belvatix.storage.BulkItemStorage;
import com.belvatix.util.Counts;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.block.Block;

/** Bulk chest block item; shows its stored contents or its capacity. */
public class BulkChestItem extends BlockItem {
    public BulkChestItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    public boolean canFitInsideContainerItems(ItemStack stack) {
        // Tests presence only, so a stack whose component holds empty contents is still refused.
        return !stack.has(ModDataComponents.BULK_ITEMS.get());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> builder, TooltipFlag flag) {
        BulkItemStorage.Contents contents = stack.getOrDefault(
                ModDataComponents.BULK_ITEMS.get(), BulkItemStorage.Contents.EMPTY);
        // The cast requires this item to have been built around a BulkChestBlock; any other block
        // throws ClassCastException here.
        int capacity = ((BulkChestBlock) getBlock()).capacity;
        // An absent component falls back to EMPTY, giving the gray capacity line. Both numbers
        // pass through Counts.grouped before display.
        builder.accept(contents.isEmpty()
                ? Component.translatable("tooltip.belvatix.chest_capacity",
                Counts.grouped(capacity)).withStyle(ChatFormatting.GRAY)
                : Component.translatable("message.belvatix.chest_contents",
                Counts.grouped(contents.amount()), Counts.grouped(capacity),
                contents.resource().getHoverName()).withStyle(ChatFormatting.AQUA));
    }
}
