/*
 * Data stick that carries copied machine settings and research. Using it on a block tries the
 * storage-mode handler first and falls back to machine settings only when that passes. The tooltip
 * shows the settings source if there is one, a how-to line, then the research or an empty note.
 * The stick glints while it holds research.
 */
package com.belvatix.item;

import com.belvatix.machine.MachineSettings;
import com.belvatix.qol.StorageModes;
import com.belvatix.research.Research;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;

/** Carries copied machine settings and research. */
public class DataStickItem extends Item {
    public DataStickItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) {
        // Storage modes get the first claim on the click; any result other than PASS ends the use
        // there, so MachineSettings.use runs only when storage does not act.
        InteractionResult storage = StorageModes.dataStick(stack, context);
        if (storage != InteractionResult.PASS) {
            return storage;
        }
        return MachineSettings.use(stack, context);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> builder, TooltipFlag flag) {
        var source = MachineSettings.source(stack);
        if (source != null) {
            builder.accept(Component.translatable("tooltip.belvatix.data_stick_settings", source)
                    .withStyle(ChatFormatting.GOLD));
        }
        // The how-to line appears on every stick, with or without settings.
        builder.accept(Component.translatable("tooltip.belvatix.data_stick_settings_how")
                .withStyle(ChatFormatting.DARK_GRAY));
        List<String> all = Research.all(stack);
        // The empty note is about research only: a stick with settings but no research still shows
        // it.
        if (all.isEmpty()) {
            builder.accept(Component.translatable("tooltip.belvatix.data_stick_empty")
                    .withStyle(ChatFormatting.GRAY));
            return;
        }
        Research.describe(stack, builder);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // Glint depends on research alone; copied settings do not make the stick glint.
        return !Research.all(stack).isEmpty();
    }
}
