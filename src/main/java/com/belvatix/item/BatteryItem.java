/*
 * Defines an item that stores energy for one voltage tier up to a fixed capacity, keeping the
 * charge in a stored-energy data component on each stack. setEnergy clamps every write into
 * 0..capacity, energy reads it back with 0 for a stack that was never charged, and the durability
 * bar and the tooltip both render from that reading.
 */
package com.belvatix.item;

import com.belvatix.energy.VoltageTier;
import com.belvatix.registry.ModDataComponents;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/**
 * A storage cell holding energy up to its capacity at one voltage tier.
 */
public class BatteryItem extends Item {
    public final VoltageTier tier;
    public final long capacity;

    public BatteryItem(Properties properties, VoltageTier tier, long capacity) {
        // Stack size is forced to one, whatever the given properties say.
        super(properties.stacksTo(1));
        this.tier = tier;
        this.capacity = capacity;
    }

    /** True only for a plain BatteryItem (not a subclass) that is not equippable. */
    public static boolean storage(ItemStack stack) {
        // Compares the exact class, so any subclass of BatteryItem returns false even when it is
        // not equippable.
        return stack.getItem().getClass() == BatteryItem.class
                && !stack.has(DataComponents.EQUIPPABLE);
    }

    public long energy(ItemStack stack) {
        return stack.getOrDefault(ModDataComponents.STORED_ENERGY.get(), 0L);
    }

    public void setEnergy(ItemStack stack, long energy) {
        // Clamps into 0..capacity: with capacity 1000, setting 1500 stores 1000 and setting -5
        // stores 0.
        stack.set(ModDataComponents.STORED_ENERGY.get(), Math.clamp(energy, 0L, capacity));
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        // The bar shows even on an empty cell, at zero width.
        return true;
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        // Scales the charge to a 13-pixel bar: 400 of 1000 gives round(5.2) = 5, and a full cell
        // gives 13.
        return Math.round(13.0F * energy(stack) / capacity);
    }

    @Override
    public int getBarColor(ItemStack stack) {
        return 0x3FA8F5;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> builder, TooltipFlag flag) {
        builder.accept(Component.translatable("tooltip.belvatix.battery_charge",
                energy(stack), capacity).withStyle(ChatFormatting.AQUA));
        builder.accept(Component.translatable("tooltip.belvatix.battery_tier",
                tier.label(), tier.voltage).withStyle(ChatFormatting.GRAY));
    }
}
