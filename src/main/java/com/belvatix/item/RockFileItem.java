package com.belvatix.item;

import com.belvatix.tool.ToolHead;
import com.belvatix.tool.ToolKind;

import net.minecraft.core.Holder;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;

/**
 * The Rock File: an iron-headed file that cannot be repaired by combining, at the grindstone
 * or with experience, and takes no enchantments.
 */
public class RockFileItem extends TechToolItem {

    /**
     * An iron-headed file.
     */
    public RockFileItem(Item.Properties properties) {
        super(properties, ToolKind.FILE, ToolHead.IRON);
    }

    /**
     * These four overrides return fixed values, so durability only ever goes down and no
     * enchantment applies by any route.
     */
    @Override
    public boolean isCombineRepairable(ItemStack stack) {
        return false;
    }

    @Override
    public boolean canGrindstoneRepair(ItemStack stack) {
        return false;
    }

    @Override
    public boolean supportsEnchantment(ItemStack stack, Holder<Enchantment> enchantment) {
        return false;
    }

    @Override
    public float getXpRepairRatio(ItemStack stack) {
        // A ratio of 0 means experience restores no durability.
        return 0.0f;
    }
}
