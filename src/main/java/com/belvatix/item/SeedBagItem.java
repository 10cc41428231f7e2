package com.belvatix.item;

import com.belvatix.crop.Seed;
import com.belvatix.registry.MachineRegistries;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/**
 * A bag of crop stock. Empty, it is a bag; carrying a {@link Seed} it is named after the seed's
 * kind and shows the stats, but only once the seed has been analysed.
 */
public class SeedBagItem extends Item {

    public SeedBagItem(Item.Properties properties) {
        // Stacks to one so each bag carries its own seed component.
        super(properties.stacksTo(1));
    }

    @Override
    public Component getName(ItemStack stack) {
        // With no seed component, the item keeps the plain bag name.
        Seed seed = stack.get(MachineRegistries.SEED.get());
        return seed == null
                ? super.getName(stack)
                : Component.translatable("item.belvatix.seed_bag.of", seed.kind().displayName);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> builder, TooltipFlag flag) {
        Seed seed = stack.get(MachineRegistries.SEED.get());
        if (seed == null) return;
        // Stats stay hidden behind a placeholder line until the seed is analysed.
        builder.accept(seed.analyzed()
                ? Component.translatable("tooltip.belvatix.seed_stats",
                        seed.growth(), seed.gain(), seed.resistance()).withStyle(ChatFormatting.AQUA)
                : Component.translatable("tooltip.belvatix.seed_unknown").withStyle(ChatFormatting.GRAY));
    }
}
