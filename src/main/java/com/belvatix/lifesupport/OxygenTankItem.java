/*
 * Keeps a tank's oxygen on the stack as fluid content: oxygen reads it, treating a missing
 * component or any other fluid as 0, setOxygen writes it or removes it, and full builds a tank at
 * capacity. LifeSupport drains tanks one millibucket at a time through these two methods, and the
 * canning recipe makes filled tanks with full. The durability bar and tooltip are both derived
 * from the oxygen amount and capacity.
 */
package com.belvatix.lifesupport;

import com.belvatix.fluid.FluidKind;
import com.belvatix.fluid.ModFluids;
import com.belvatix.registry.ModDataComponents;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.SimpleFluidContent;

/**
 * A suit's air supply. The oxygen is stored in the fluid-content component as
 * oxygen fluid; the component is removed when the tank runs empty.
 */
public class OxygenTankItem extends Item {

    /** Oxygen a full tank holds, in millibuckets. */
    public final int capacity;

    public OxygenTankItem(Properties properties, int oxygenCapacity) {
        // Each tank is a stack of one, so every tank carries its own oxygen amount.
        super(properties.stacksTo(1));
        this.capacity = oxygenCapacity;
    }

    /** The oxygen in a tank, in millibuckets. */
    public static int oxygen(ItemStack stack) {
        SimpleFluidContent content = stack.getOrDefault(ModDataComponents.FLUID_CONTENT.get(), SimpleFluidContent.EMPTY);
        // A stack holding some fluid other than oxygen also reads as 0.
        return content.is(ModFluids.get(FluidKind.OXYGEN)) ? content.getAmount() : 0;
    }

    public static void setOxygen(ItemStack stack, int millibuckets) {
        // Zero or below removes the component, so a tank drained from 1 to 0 by LifeSupport ends
        // up with no fluid content at all.
        if (millibuckets <= 0) stack.remove(ModDataComponents.FLUID_CONTENT.get());
        else stack.set(ModDataComponents.FLUID_CONTENT.get(),
                SimpleFluidContent.copyOf(new FluidStack(
                        ModFluids.get(FluidKind.OXYGEN), millibuckets)));
    }

    public ItemStack full() {
        ItemStack stack = new ItemStack(this);
        setOxygen(stack, capacity);
        return stack;
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        // Shown even on an empty tank, where the width works out to 0.
        return true;
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        // Example: capacity 1000 holding 250 mB gives 13 × 0.25 = 3.25, rounded to 3 of 13 pixels.
        return Math.round(13f * oxygen(stack) / capacity);
    }

    @Override
    public int getBarColor(ItemStack stack) {
        return Mth.hsvToRgb(0.55f, 0.6f, 1f); // light blue
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> tooltip, TooltipFlag flag) {
        // Shows the current amount against capacity, both in millibuckets.
        tooltip.accept(Component.translatable("tooltip.belvatix.oxygen_tank",
                oxygen(stack), capacity).withStyle(ChatFormatting.AQUA));
    }
}
