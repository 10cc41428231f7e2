package com.belvatix.item;

import com.belvatix.machine.RotorMaterial;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/**
 * A turbine rotor. Its stats come from the material it is made of, and its durability is
 * its working life.
 */
public class TurbineRotorItem extends Item
{
    /**
     * Fixed per item; damage does not change them.
     */
    public final Stats stats;

    /** What a rotor is worth to a turbine. */
    public record Stats(double flow, double efficiency, int durability)
    {
        public static Stats of(RotorMaterial material)
        {
            return new Stats(material.flow, material.efficiency, material.durability);
        }
    }

    public TurbineRotorItem(Properties properties, RotorMaterial material)
    {
        this(properties, Stats.of(material));
    }

    public TurbineRotorItem(Properties properties, Stats stats)
    {
        // A rotor never stacks. Its item durability is the stats' durability, so damage wears out
        // the rotor's working life.
        super(properties.stacksTo(1).durability(stats.durability()));
        this.stats = stats;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> builder, TooltipFlag flag)
    {
        // Flow and efficiency are shown as rounded percentages, so an efficiency of 0.855 reads as
        // 86.
        builder.accept(Component.translatable("tooltip.belvatix.rotor",
                Math.round(stats.flow() * 100), Math.round(stats.efficiency() * 100))
                .withStyle(ChatFormatting.GRAY));
        // Remaining durability shown as hours.
        int hours = (stack.getMaxDamage() - stack.getDamageValue()) / 3600;
        // Whole hours, rounded down. 7200 points left shows 2, and anything under 3600 shows 0.
        builder.accept(Component.translatable("tooltip.belvatix.rotor_life", hours).withStyle(ChatFormatting.DARK_GRAY));
    }
}
