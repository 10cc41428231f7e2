/*
 * Keeps a fluid and its amount in a data component on the item stack and reports on it. The cell's
 * capacity is set per item at construction and defaults to 1,000 units; the tooltip shows it
 * beside the stored amount. holdsGas sorts contents into gas or not.
 */
package com.belvatix.item;

import com.belvatix.fluid.FluidKind;
import com.belvatix.fluid.ModFluids;
import com.belvatix.registry.ModDataComponents;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.neoforged.neoforge.fluids.SimpleFluidContent;

/**
 * A portable fluid container; its contents live in the fluid content
 * component, up to the cell's capacity.
 */
public class FluidCellItem extends Item {
    /**
     * Used by the one-argument constructor; other cells pass their own limit.
     */
    public static final int CAPACITY = 1_000;
    public final int capacity;

    /** Whether the cell holds a gas (or anything lighter than air). */
    public static boolean holdsGas(ItemStack stack) {
        // A stack without the component reads as empty content, so it counts as no gas.
        SimpleFluidContent content = stack.getOrDefault(ModDataComponents.FLUID_CONTENT.get(), SimpleFluidContent.EMPTY);
        if (content.isEmpty()) {
            return false;
        }
        // Mod fluids are judged by their kind's gas flag; any other fluid falls back to its type's
        // lighter-than-air property below.
        for (FluidKind kind : FluidKind.values()) {
            if (kind.gas && content.is(ModFluids.get(kind))) {
                return true;
            }
        }
        return content.getFluidType().isLighterThanAir();
    }

    public FluidCellItem(Item.Properties properties) {
        this(properties, CAPACITY);
    }

    public FluidCellItem(Item.Properties properties, int capacity) {
        super(properties);

        this.capacity = capacity;
    }

    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display,
            Consumer<Component> builder, TooltipFlag flag) {
        SimpleFluidContent content = stack.getOrDefault(ModDataComponents.FLUID_CONTENT.get(), SimpleFluidContent.EMPTY);

        // A default cell holding 250 units passes 250 and 1000 to the translation.
        builder.accept(content.isEmpty()
                ? Component.translatable("tooltip.belvatix.fluid_cell_empty").withStyle(ChatFormatting.GRAY)
                : Component.translatable("tooltip.belvatix.fluid_cell", content.getFluidType().getDescription(),
                        content.getAmount(), capacity).withStyle(ChatFormatting.AQUA));
    }
}
