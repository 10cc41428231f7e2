package com.belvatix.item;

import com.belvatix.energy.VoltageTier;
import com.belvatix.tool.ToolHeads;
import com.belvatix.tool.ToolWear;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;

import org.jspecify.annotations.Nullable;

/// Battery-powered hand tool; the wrench and soft mallet jobs act on the clicked block.
public class ElectricHandToolItem extends BatteryItem implements ToolHeads.Headed {
    /**
     * Only WRENCH and SOFT_MALLET change block clicks; the rest use the default.
     */
    public enum Job { WRENCH, SCREWDRIVER, SAW, SOFT_MALLET, WIRE_CUTTER }

    public final Job job;
    public final int euPerUse;
    private ToolHeads.@Nullable Spec head;
    /// Attaches the tool head spec shown in the tooltip.
    public ElectricHandToolItem headed(ToolHeads.Spec spec) { head = spec; return this; }
    @Override public ToolHeads.@Nullable Spec headSpec() { return head; }

    public ElectricHandToolItem(Properties properties, Job job, VoltageTier tier, int capacity, int euPerUse) {
        // Two worn tools can't be merged by repair crafting.
        super(properties.setNoCombineRepair(), tier, capacity);
        this.job = job;
        this.euPerUse = euPerUse;
    }

    /// In a crafting grid the tool stays behind, worn by one use, unless that use breaks it.
    public @Nullable ItemStackTemplate getCraftingRemainder(ItemInstance input) {
        // Without a real stack the remainder is a fresh, unworn tool.
        if (!(input instanceof ItemStack stack)) {
            return new ItemStackTemplate(this);
        }
        // Wear goes onto a one-item copy, so the input stack is left as it was.
        ItemStack used = stack.copyWithCount(1);
        // useInGrid returning false means the use broke the tool, so nothing is left behind.
        return ToolWear.useInGrid(used)
                ? ItemStackTemplate.fromNonEmptyStack(used)
                : null;
    }

    /// Wrench and soft mallet jobs act on the clicked block; the others use the default.
    @Override
    public InteractionResult useOn(UseOnContext context) {
        return switch (job) {
            case WRENCH -> TechToolItem.wrench(context);
            case SOFT_MALLET -> SoftMalletItem.pauseOrResume(context);
            default -> super.useOn(context);
        };
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context,
                                TooltipDisplay display, Consumer<Component> builder,
                                TooltipFlag flag) {
        super.appendHoverText(stack, context, display, builder, flag);
        builder.accept(Component.translatable("tooltip.belvatix.electric_hand_tool", euPerUse)
                .withStyle(ChatFormatting.GRAY));
        // Head lines appear only after headed has attached a spec.
        if (head != null) ElectricToolItem.headLines(stack, head, builder);
    }
}
