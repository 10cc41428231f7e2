/*
 * Data orb item whose tooltip lists the research it holds and, when its pattern component names a
 * registered item, that item with its UU-matter cost. An orb with neither pattern nor research
 * shows a blank line. Any orb carrying a pattern component glints.
 */
package com.belvatix.item;

import com.belvatix.machine.UuMatter;
import com.belvatix.registry.PowerRegistry;
import com.belvatix.research.Research;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

import org.jspecify.annotations.Nullable;

/** Holds research and optionally an item pattern with its UU-matter cost. */
public class DataOrbItem extends Item {
    public DataOrbItem(Properties properties) {
        super(properties);
    }

    /** The pattern item it holds, or null for none or an unknown id. */
    public static @Nullable Item pattern(ItemStack orb) {
        String id = orb.get(PowerRegistry.PATTERN.get());
        // tryParse gives null for an id that does not parse, so a missing component and a
        // malformed string both end up as null.
        Identifier key = id == null ? null : Identifier.tryParse(id);
        // Unknown ids are rejected here before getValue, and the air check below also rejects a
        // pattern that names air.
        if (key == null || !BuiltInRegistries.ITEM.containsKey(key)) {
            return null;
        }
        Item item = BuiltInRegistries.ITEM.getValue(key);
        return item == Items.AIR ? null : item;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> builder, TooltipFlag flag) {
        Item pattern = pattern(stack);
        // Research lines come before the pattern line in every case.
        Research.describe(stack, builder);
        if (pattern == null) {
            // The blank line appears only when there is neither a usable pattern nor any research.
            if (Research.all(stack).isEmpty()) {
                builder.accept(Component.translatable("tooltip.belvatix.data_orb_blank")
                        .withStyle(ChatFormatting.GRAY));
            }
            return;
        }
        builder.accept(Component.translatable("tooltip.belvatix.data_orb_pattern",
                        pattern.getName(pattern.getDefaultInstance()),
                        UuMatter.cost(new ItemStack(pattern)))
                .withStyle(ChatFormatting.AQUA));
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // Glints whenever the component is present, even if it names an unknown item and pattern()
        // returns null.
        return stack.has(PowerRegistry.PATTERN.get());
    }
}
